/*
 * Checks a server for a newer app version and offers it in two ways: a manual check that toasts
 * when nothing newer is found or opens a dialog that installs or downloads the package, and a
 * Wi-Fi-restricted silent check whose callback hands over an already downloaded package to
 * install. Both paths build an UpdateAppManager with the same POST endpoint, request parameters
 * from RequestService and the public Downloads directory as target, and both parse the reply
 * through ParseJsonData. The static isMainActivityShow flag is raised while the silent dialog is
 * open and lowered by either of its buttons.
 */
package com.galravia.android.appupdate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;

import com.galravia.android.R;
import com.galravia.android.appupdate.service.DownloadService;
import com.galravia.android.appupdate.utils.AppUpdateUtils;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.UpdateAppDialog;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.util.Map;

public class UpdateManager {

    //主页内是否已展示更新弹窗
    public static boolean isMainActivityShow = false;
    /**
     * Used for dialogs, string lookups, the network check and the request service.
     */
    private Activity mActivity;
    private CustomToast mToast;

    /**
     * Both references are kept for later calls; mToast is only read in the manual path's noNewApp.
     */
    public UpdateManager(Activity mActivity, CustomToast mToast) {
        this.mActivity = mActivity;
        this.mToast = mToast;
    }

    /**
     * 关于页提示更新
     */
    public void aboutViewUpdate() {
        // Cancels pending OkGo requests tagged 100 before starting a new version check.
        OkGo.getInstance().cancelTag(100);
        final RequestService mService = new RequestService(mActivity);
        //获取最新版本请求参数
        Map<String, String> paramsMap = mService.latestAppVersionParams();

        //默认的下载路径
        final String mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Unlike mainSilenceUpdateApp, this builder does not call setOnlyWifi.
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(mActivity)
                .setUpdateUrl("https://m.appserver.example/newService/interface.php?")
                .setHttpManager(new OkGoUpdateHttpUtil())
                .setPost(true)
                .setParams(paramsMap)
                .setTargetPath(mPath) //设置文件路径
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     * 有网络返回数据时
                     * @param json 服务器返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    public UpdateAppBean parseJson(String json) {
                        // The same Downloads path given to setTargetPath is passed to the parser.
                        return ParseJsonData.parseAppInfo(mActivity, json, mPath); //自定义的方法
                    }

                    /**
                     * 有新版本
                     *
                     * @param updateApp        新版本实体类
                     * @param updateAppManager 版本更新类，用于开始更新
                     */
                    @Override
                    public void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        showDownDialog(updateApp, updateAppManager);
                    }

                    /**
                     * 没有新版本
                     *
                     * @param error 错误信息
                     */
                    @Override
                    public void noNewApp(String error) {
                        String failTips = mActivity.getString(R.string.latestVersion);
                        // Offline wins over the up-to-date message, so with no network the toast
                        // shows the internet error instead of latestVersion.
                        if (!SystemConfiguration.isNetworkAvailable(mActivity)) {
                            failTips = mActivity.getString(R.string.volley_error_internet);
                        }
                        mToast.setToastTitle(failTips);
                    }
                });
    }

    /**
     * 选择性手动更新APP对话框(弹出让用户选择)
     *
     * @param updateApp
     * @param updateAppManager
     */
    private void showDownDialog(final UpdateAppBean updateApp, final UpdateAppManager updateAppManager) {
        // The dialog shows the update log and receives the bean's constraint flag.
        UpdateAppDialog mDialog = new UpdateAppDialog(mActivity, updateApp.getUpdateLog(), updateApp.isConstraint());
        mDialog.setUpdateAppDialogListener(new UpdateAppDialog.UpdateAppDialogListener() {
            @Override
            public void positiveListener() {
                // If the package is already downloaded it is installed at once and no new download
                // starts.
                if (AppUpdateUtils.appIsDownloaded(updateApp)) {
                    AppUpdateUtils.installApp(mActivity, AppUpdateUtils.getAppFile(updateApp));
                    return;
                }
                updateAppManager.download(new DownloadService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        HProgressDialogUtils.showHorizontalProgressDialog(mActivity, "下载进度", false);
                    }

                    @Override
                    public void onProgress(float progress, long totalSize) {
                        // Progress is treated as a fraction and scaled to a whole percent, e.g.
                        // 0.456 becomes 46.
                        HProgressDialogUtils.setProgress(Math.round(progress * 100));
                    }

                    @Override
                    public void setMax(long totalSize) {

                    }

                    @Override
                    public boolean onFinish(File file) {
                        // The progress dialog is closed on success; the method returns true.
                        HProgressDialogUtils.cancel();
                        return true;
                    }

                    @Override
                    public void onError(String msg) {
                        // Closing here keeps the progress dialog from staying open after a failed
                        // download.
                        HProgressDialogUtils.cancel();
                    }

                    @Override
                    public boolean onInstallAppAndAppOnForeground(File file) {
                        // Returns false.
                        return false;
                    }
                });
            }

            @Override
            public void negativeListener() {
            }
        });
        mDialog.show();
    }

    /**
     * 主页内静默更新
     */
    public void mainSilenceUpdateApp() {
        //默认的下载路径
        final String mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        final RequestService mService = new RequestService(mActivity);
        //获取最新版本请求参数
        Map<String, String> paramsMap = mService.latestAppVersionParams();
        // Same request as aboutViewUpdate, plus setOnlyWifi.
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(mActivity)
                .setUpdateUrl("https://m.appserver.example/newService/interface.php?")
                .setHttpManager(new OkGoUpdateHttpUtil())
                .setPost(true)
                .setParams(paramsMap)
                .setOnlyWifi()
                .setTargetPath(mPath) //设置文件路径
                .build()
                .checkNewApp(new SilenceUpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     * 有网络返回数据时
                     * @param json 服务器返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    public UpdateAppBean parseJson(String json) {
                        return ParseJsonData.parseAppInfo(mActivity, json, mPath); //自定义的方法
                    }

                    /**
                     * 用于展示进度，或者弹窗提示
                     * @param updateApp 主要信息
                     * @param updateAppManager 用于下载或各种信息
                     * @param appFile 已下载的安装包
                     */
                    @Override
                    public void showDialog(UpdateAppBean updateApp, UpdateAppManager updateAppManager, File appFile) {
                        // Only the bean and the downloaded file are used; updateAppManager is
                        // ignored.
                        showSilenceDiyDialog(updateApp, appFile);
                    }
                });
    }

    /**
     * 隐式后台更新APP对话框
     *
     * @param updateApp 新版本实体类
     * @param appFile   安装包文件
     */
    private void showSilenceDiyDialog(UpdateAppBean updateApp, final File appFile) {
        // Raised before show so other code can see the dialog is up.
        isMainActivityShow = true;
        UpdateAppDialog mDialog = new UpdateAppDialog(mActivity, updateApp.getUpdateLog(), updateApp.isConstraint());
        mDialog.setUpdateAppDialogListener(new UpdateAppDialog.UpdateAppDialogListener() {
            @Override
            public void positiveListener() {
                isMainActivityShow = false;
                AppUpdateUtils.installApp(mActivity, appFile);
            }

            @Override
            public void negativeListener() {
                isMainActivityShow = false;
            }
        });
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // The back key is consumed so it does not close the dialog; every other key
                // returns false and is handled normally.
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        mDialog.show();
    }
}
