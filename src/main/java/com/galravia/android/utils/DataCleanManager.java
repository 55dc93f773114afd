/*
 * Adds up the byte sizes of the internal and external cache directories by walking their trees,
 * reports the total in K, M or G, and empties both trees by deleting the children of each
 * directory before the directory itself.
 */
package com.galravia.android.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Measures and clears the app's cache directories (internal and external).
 */
public class DataCleanManager {

    /**
     * Total size of both cache directories, e.g. "0K", "512K", "3.25M", "1.02G".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Integer division truncates, so 1536 bytes gives 1K and anything under 1024 bytes gives
        // 0K.
        long kb = size / 1024;
        if (kb < 1024) {
            return kb + "K";
        }
        // Built from whole kilobytes, so 1536 K gives 1.50M and any bytes under a full kilobyte
        // are dropped.
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fM", mb);
        }
        return String.format(Locale.US, "%.2fG", mb / 1024);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        long size = 0;
        // A null directory, such as an external cache that is not available, or an unlistable one
        // counts as 0.
        File[] files = file == null ? null : file.listFiles();
        if (files != null) {
            for (File item : files) {
                size += item.isDirectory() ? getFolderSize(item) : item.length();
            }
        }
        return size;
    }

    // Empties the directory; the directory itself stays.
    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File item : files) {
                // Children go first, because File.delete does not remove a directory that still
                // has entries.
                deleteDir(item);
                item.delete();
            }
        }
    }
}
