package com.galravia.android.appupdate;

import android.app.Activity;

import com.galravia.android.appupdate.service.DownloadService;
import com.galravia.android.utils.SystemConfiguration;

import java.util.Map;

/**
 * 版本更新管理：检测新版本（checkNewApp）和下载安装包（download）。由 Builder 创建。
 */
public class UpdateAppManager {

    private Activity mActivity;
    private String mUpdateUrl;
    private HttpManager mHttpManager;
    private boolean isPost;
    private Map<String, String> mParams;
    private String mTargetPath;
    private boolean isOnlyWifi;
    /**
     * Set by every checkNewApp answer and read by download, so download must follow a successful
     * check; before any check it is null.
     */
    private UpdateAppBean mUpdateApp;

    /**
     * Copies the builder's values; later changes to the Builder do not reach this manager.
     */
    private UpdateAppManager(Builder builder) {
        mActivity = builder.mActivity;
        mUpdateUrl = builder.mUpdateUrl;
        mHttpManager = builder.mHttpManager;
        isPost = builder.isPost;
        mParams = builder.mParams;
        mTargetPath = builder.mTargetPath;
        isOnlyWifi = builder.isOnlyWifi;
    }

    /**
     * Asks the server for the latest version. The callback's parseJson decides whether there is
     * an update (UpdateAppBean.isUpdate); a failed request counts as no update. With setOnlyWifi
     * nothing is checked unless Wi-Fi is connected.
     */
    public void checkNewApp(final UpdateCallback callback) {
        // Returns without any callback, so neither hasNewApp nor noNewApp runs.
        if (isOnlyWifi && !SystemConfiguration.isWifiAvailable(mActivity)) {
            return;
        }
        HttpManager.Callback httpCallback = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                // A null from parseJson counts as no new version.
                mUpdateApp = callback.parseJson(result);
                if (mUpdateApp != null && mUpdateApp.isUpdate()) {
                    callback.hasNewApp(mUpdateApp, UpdateAppManager.this);
                } else {
                    callback.noNewApp("没有新版本");
                }
            }

            @Override
            public void onError(String error) {
                callback.noNewApp(error);
            }
        };
        // The same params go into the form body for POST and into the query string for GET.
        if (isPost) {
            mHttpManager.asyncPost(mUpdateUrl, mParams, httpCallback);
        } else {
            mHttpManager.asyncGet(mUpdateUrl, mParams, httpCallback);
        }
    }

    /**
     * Downloads the package of the version found by checkNewApp into the target path.
     */
    public void download(DownloadService.DownloadCallback callback) {
        // The file is written to mTargetPath under getAppFile's name, while appIsDownloaded looks
        // in the bean's targetPath; both must name the same directory for a finished download to
        // be found.
        DownloadService.download(mActivity, mUpdateApp, mHttpManager, mTargetPath, callback);
    }

    /**
     * Values left unset stay null or false; isPost false means GET.
     */
    public static class Builder {
        private Activity mActivity;
        private String mUpdateUrl;
        private HttpManager mHttpManager;
        private boolean isPost;
        private Map<String, String> mParams;
        private String mTargetPath;
        private boolean isOnlyWifi;

        public Builder setActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            mUpdateUrl = updateUrl;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            mHttpManager = httpManager;
            return this;
        }

        public Builder setPost(boolean post) {
            isPost = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            mParams = params;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            mTargetPath = targetPath;
            return this;
        }

        /**
         * Cannot be turned off again; without it the check runs on any network.
         */
        public Builder setOnlyWifi() {
            isOnlyWifi = true;
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
