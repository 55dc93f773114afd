/*
 * Listener with one callback that receives an UpdateAppBean when the update notice dialog is
 * cancelled.
 */
package com.galravia.android.appupdate.listener;

import com.galravia.android.appupdate.UpdateAppBean;

/**
 * 更新提示弹窗回调
 */
public interface IUpdateDialogFragmentListener {

    void onUpdateNotifyDialogCancel(UpdateAppBean updateAppBean);
}
