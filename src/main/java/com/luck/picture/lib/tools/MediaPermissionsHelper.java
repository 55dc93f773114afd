/*
 * Picks which storage or media permissions to request for the running Android version and returns
 * the Observable from RxPermissions for the caller to subscribe to. It also keeps per-key flags in
 * a private preferences file that record whether a permission toast should still be shown.
 */
package com.luck.picture.lib.tools;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MediaPermissionsHelper {
    private MediaPermissionsHelper() {}

    /**
     * Check For READ_MEDIA_VISUAL_USER_SELECTED Permissions
     */
    public static boolean checkAccessAlbum34(Context mContext) {
        return ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request the album permissions that fit the running Android version
     */
    public static Observable<Boolean> requestAccessAlbum(RxPermissions rxPermissions, MediaType type, Context mContext) {
        // From API 34, partial photo access and both media permissions are requested together,
        // whatever the type.
        if (Build.VERSION.SDK_INT >= 34) {
            return rxPermissions.request(
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO);
        } else if (Build.VERSION.SDK_INT == 33) {
            // On API 33 only the permissions matching the media type are requested.
            String[] permissions = getPermissionsStrings(type);
            return rxPermissions.request(permissions);
        } else  {
            return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Defaults to true, so a toast is shown for any key until setPermissionToastDisable has stored
     * false under that same key.
     */
    public static boolean permissionToastShow(final Context context, final String toastName) {
        return context.getSharedPreferences("libaLife", Context.MODE_PRIVATE).getBoolean(toastName, true);
    }
    public static void setPermissionToastDisable(final Context context, final String toastName) {
        SharedPreferences prefs = context.getSharedPreferences( "libaLife", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(toastName,false);
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        editor.apply();
    }
    public static Observable<Boolean> requestAccessSdcard(RxPermissions rxPermissions) {
        // From API 30 no request is made, and the Observable emits true at once.
        if (Build.VERSION.SDK_INT >= 30) {
            return Observable.just(true);
        } else {
            return rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @NonNull
    private static String[] getPermissionsStrings(MediaType type) {
        List<String> permissions = new ArrayList<>();

        if (type == MediaType.VIDEO) {
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else if (type == MediaType.IMAGE) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        String[] permissionsStrings = permissions.toArray(new String[0]);
        return permissionsStrings;
    }

    public enum MediaType {
        VIDEO, IMAGE, ALL
    }
}
