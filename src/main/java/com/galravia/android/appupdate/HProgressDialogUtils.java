package com.galravia.android.appupdate;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 水平进度条对话框（下载进度，0-100）
 */
public class HProgressDialogUtils {

    /**
     * One dialog at a time; it holds its Activity until cancel.
     */
    private static ProgressDialog sHorizontalProgressDialog;

    /**
     * @param isShowSize false hides the "progress/max" numbers under the bar
     */
    public static void showHorizontalProgressDialog(Activity context, String msg, boolean isShowSize) {
        // Dismisses a dialog left open by an earlier call so it is not leaked.
        cancel();
        sHorizontalProgressDialog = new ProgressDialog(context);
        sHorizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sHorizontalProgressDialog.setCanceledOnTouchOutside(false);
        sHorizontalProgressDialog.setMax(100);
        sHorizontalProgressDialog.setMessage(msg);
        if (!isShowSize) {
            // A null format hides the numbers.
            sHorizontalProgressDialog.setProgressNumberFormat(null);
        }
        sHorizontalProgressDialog.show();
    }

    /**
     * Ignored when no dialog is shown; values are on the 0-100 scale set above, so 0.42 of a
     * download is 42.
     */
    public static void setProgress(int current) {
        if (sHorizontalProgressDialog != null) {
            sHorizontalProgressDialog.setProgress(current);
        }
    }

    public static void cancel() {
        if (sHorizontalProgressDialog != null) {
            sHorizontalProgressDialog.dismiss();
            sHorizontalProgressDialog = null;
        }
    }
}
