/*
 * Returns the permission name that guards reading images or videos on the running API level. Below
 * Android 13 both methods return the same storage permission, so a caller checking both will check
 * it twice.
 */
package com.luck.picture.lib.tools;

import android.Manifest;
import android.os.Build;

public class PermissionNameUtils {
    // storage permission used below Android 13
    private static String storageName = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public static String imageStorageName(){
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            name = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            name = storageName;
        }

        return name;
    }
    public static String videoStorageName(){
        String name;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            name = Manifest.permission.READ_MEDIA_VIDEO;
        } else {
            name = storageName;
        }

        return name;
    }
}
