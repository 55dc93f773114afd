/*
 * Checks and requests Android runtime permissions for an Activity, a framework Fragment or a plain
 * Context, and shows the dialogs around those requests. The constructor used decides which host
 * field is set, and each method reads only one host. Most methods need the Activity,
 * contextCheckReadPhoneStatePermissions needs the Context, and
 * fragmentRequestWriteSDCardPermissions needs the Fragment. Requests are asynchronous: a method
 * that starts one returns at once, and the outcome arrives later in the host's
 * onRequestPermissionsResult under the request code used. The two static dialog helpers need no
 * instance and take the Activity as an argument.
 */
package com.galravia.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galravia.android.R;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限
 */
public class PermissionUtils {
    /**
     * Hot-patch hook; methods that consult it return the patched result when PatchProxy reports
     * isSupported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Only the field matching the constructor used is non-null; the other two stay null for the
     * life of the instance.
     */
    private Context mContext;
    private Activity mActivity;
    private android.app.Fragment mFragment;

    public PermissionUtils(Context mContext) {
        this.mContext = mContext;
    }

    public PermissionUtils(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public PermissionUtils(android.app.Fragment mFragment) {
        this.mFragment = mFragment;
    }

    /**
     * 主Activity获取权限
     */
    public void mainActivityRequestPermissions() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1937, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 记录要申请的权限
        List<String> permissionList = new ArrayList<>();
        // 检查权限
        if (!checkWriteSDCardPermissions()) {
            // Each permission not yet granted is queued, so one system request covers all the
            // missing ones.
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!checkReadPhoneStatePermissions()) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!checkReceiveBootCompletedPermission()) {
            // RECEIVE_BOOT_COMPLETED and REORDER_TASKS are normal-level permissions, granted at
            // install when the manifest declares them, so these two checks usually pass.
            permissionList.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }
        if (!checkReorderTasksPermission()) {
            permissionList.add(Manifest.permission.REORDER_TASKS);
        }
        // 判断是否有权限需要申请
        if (!permissionList.isEmpty()) {
            // When all four permissions are already granted, the list is empty and no request or
            // system prompt happens.
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // Code 200 is also used by the storage requests below, so a result handler cannot tell
            // this batch from a single storage request by code alone; it must inspect the
            // permissions array.
            ActivityCompat.requestPermissions(mActivity, permissions, 200);
        }

    }

    /**
     * 申请sdcard写权限
     *
     * @return 是否有权限
     */
    public boolean activityRequestWriteSDCardPermissions() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1938, new Class[]{}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // Returns true only when the permission is already granted. Otherwise it starts a request
        // with code 200 and returns false, so the caller must wait for the result callback before
        // writing.
        int mPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isOk = true;
        if (mPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            isOk = false;
        }
        return isOk;
    }

    /**
     * 申请sdcard写权限
     *
     * @return 是否有权限
     */
    public boolean fragmentRequestWriteSDCardPermissions(Activity activity) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1939, new Class[]{Activity.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // The check runs against the given activity, but the request goes through mFragment, so
        // the result is delivered to that fragment's onRequestPermissionsResult. The instance must
        // therefore come from the Fragment constructor.
        int mPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isOk = true;
        if (mPermission != PackageManager.PERMISSION_GRANTED) {
            mFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            isOk = false;
        }
        return isOk;
    }

    /**
     * 读取设备标示权限
     *
     * @return 是否有权限
     */
    private boolean checkReadPhoneStatePermissions() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1940, new Class[]{}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // Checks only and never requests; used solely to build the batch in
        // mainActivityRequestPermissions.
        int mPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE);
        boolean isOk = false;
        if (mPermission == PackageManager.PERMISSION_GRANTED) {
            isOk = true;
        }
        return isOk;
    }

    public boolean contextCheckReadPhoneStatePermissions() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1941, new Class[]{}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // The same check against the Context host, for callers without an Activity; it never
        // prompts the user.
        int mPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        boolean isOk = false;
        if (mPermission == PackageManager.PERMISSION_GRANTED) {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 检查sdcard读写权限
     *
     * @return 是否有权限
     */
    public boolean checkWriteSDCardPermissions() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1942, new Class[]{}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        // Unlike activityRequestWriteSDCardPermissions, this only reports the current state and
        // never prompts.
        int mPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isOk = false;
        if (mPermission == PackageManager.PERMISSION_GRANTED) {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 检查开机广播权限
     *
     * @return 是否有权限
     */
    private boolean checkReceiveBootCompletedPermission() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1943, new Class[]{}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        int mPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        boolean isOk = false;
        if (mPermission == PackageManager.PERMISSION_GRANTED) {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 检查任务重排权限
     *
     * @return 是否有权限
     */
    private boolean checkReorderTasksPermission() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1944, new Class[]{}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return (boolean) proxyResult.result;
        }
        int mPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.REORDER_TASKS);
        boolean isOk = false;
        if (mPermission == PackageManager.PERMISSION_GRANTED) {
            isOk = true;
        }
        return isOk;

    }

    /**
     * 申请相机权限
     *
     * @return 是否有权限
     */
    public boolean requestCameraPermissions(int requestCode) {
        // The caller supplies the request code, so camera results can be told apart from the
        // code-200 requests. True means the permission is granted now; false means a request was
        // started.
        int mPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
        boolean isOk = true;
        if (mPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, requestCode);
            isOk = false;
        }
        return isOk;
    }

    /**
     * 权限被拒绝后，提示去系统设置中开启 (isStorage: 存储权限，否则相机权限)
     */
    public static void openSetPermDialog(final Activity activity, boolean isStorage) {
        // isStorage picks which message is shown. The positive button opens this app's system
        // details page through a package: URI, where the user can grant a permission the system no
        // longer prompts for. The negative button does nothing.
        String message = activity.getString(isStorage ? R.string.openReadSDCard : R.string.openCamera);
        CustomDialog mDialog = new CustomDialog(activity, 2, message, null);
        mDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
            @Override
            public void positiveListener() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }

            @Override
            public void negativeListener() {}
        });
        mDialog.show();
    }

    /**
     * 申请存储权限前说明用途，确定后执行 request (callers only ask for storage, isStorage true)
     */
    public static void openPrePermDialog(Activity activity, boolean isStorage, final Runnable request) {
        // Shows the storage title and purpose text. The request runs only when the user confirms,
        // so after a negative answer no system prompt is shown.
        CustomDialog mDialog = new CustomDialog(activity, 100, activity.getString(R.string.storageTitle), activity.getString(R.string.storagePurpose));
        mDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
            @Override
            public void positiveListener() {
                // Runs the caller's request directly inside the button callback.
                request.run();
            }

            @Override
            public void negativeListener() {}
        });
        mDialog.show();
    }
}
