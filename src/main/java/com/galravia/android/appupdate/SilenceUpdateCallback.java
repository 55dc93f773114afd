package com.galravia.android.appupdate;

import com.galravia.android.appupdate.service.DownloadService;
import com.galravia.android.appupdate.utils.AppUpdateUtils;

import java.io.File;

/**
 * 静默下载：有新版本时先在后台下载安装包，下载完成（或已下载过）后才调用 showDialog。
 */
public abstract class SilenceUpdateCallback extends UpdateCallback {

    @Override
    public void hasNewApp(final UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        // A package already on disk with a matching MD5 skips the download.
        if (AppUpdateUtils.appIsDownloaded(updateApp)) {
            showDialog(updateApp, updateAppManager, AppUpdateUtils.getAppFile(updateApp));
            return;
        }
        // Start, progress and error are ignored: nothing shows while downloading, and a failed
        // download shows no dialog.
        updateAppManager.download(new DownloadService.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress, long totalSize) {
            }

            @Override
            public void setMax(long totalSize) {
            }

            @Override
            public boolean onFinish(File file) {
                showDialog(updateApp, updateAppManager, file);
                // false: the dialog shown above decides about installing
                return false;
            }

            @Override
            public void onError(String msg) {
            }

            // Not reached, because onFinish returns false and the install step is skipped.
            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                return false;
            }
        });
    }

    @Override
    public void noNewApp(String error) {
    }

    /**
     * 用于展示进度，或者弹窗提示
     *
     * @param updateApp        主要信息
     * @param updateAppManager 用于下载或各种信息
     * @param appFile          已下载的安装包
     */
    public abstract void showDialog(UpdateAppBean updateApp, UpdateAppManager updateAppManager, File appFile);
}
