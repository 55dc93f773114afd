package com.galravia.android.appupdate.service;

import android.app.Activity;

import com.galravia.android.appupdate.HttpManager;
import com.galravia.android.appupdate.UpdateAppBean;
import com.galravia.android.appupdate.utils.AppUpdateUtils;

import java.io.File;

/**
 * 安装包下载：runs the download through the HttpManager and reports to a DownloadCallback on the
 * main thread. Not an Android Service; the download runs while the app is open.
 */
public class DownloadService {

    public static void download(final Activity activity, UpdateAppBean updateApp, HttpManager httpManager,
                                String targetPath, final DownloadCallback callback) {
        // Only the file name comes from the bean; the directory is targetPath.
        String fileName = AppUpdateUtils.getAppFile(updateApp).getName();
        httpManager.download(updateApp.getApkFileUrl(), targetPath, fileName, new HttpManager.FileCallback() {
            // Starts at -1 like an unknown total, so with no Content-Length setMax is never
            // called; otherwise it is called on the first progress and whenever the total changes.
            private long max = -1;

            @Override
            public void onBefore() {
                callback.onStart();
            }

            @Override
            public void onProgress(float progress, long total) {
                if (total != max) {
                    max = total;
                    callback.setMax(total);
                }
                callback.onProgress(progress, total);
            }

            @Override
            public void onResponse(File file) {
                // onFinish true asks for the install; onInstallAppAndAppOnForeground true means
                // the caller installs it itself.
                if (callback.onFinish(file) && !callback.onInstallAppAndAppOnForeground(file)) {
                    AppUpdateUtils.installApp(activity, file);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * With OkGoUpdateHttpUtil every call arrives on the main thread except onStart, which runs on
     * the thread that started the download.
     */
    public interface DownloadCallback {
        void onStart();

        /**
         * @param progress  0-1
         * @param totalSize 总大小（字节），未知时为 -1
         */
        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /**
         * @return true 继续（安装）
         */
        boolean onFinish(File file);

        void onError(String msg);

        /**
         * @return true 调用方自己处理安装
         */
        boolean onInstallAppAndAppOnForeground(File file);
    }
}
