package com.galravia.android.appupdate.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.galravia.android.appupdate.UpdateAppBean;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for locating, checking and installing the package file.
 */
public class AppUpdateUtils {

    /**
     * The package is stored in the bean's target path, named after the bean's newVersion, e.g.
     * "<app name>.apk".
     */
    public static File getAppFile(UpdateAppBean updateApp) {
        // A null targetPath makes the path relative to the working directory; a null newVersion
        // gives "null.apk".
        return new File(updateApp.getTargetPath(), updateApp.getNewVersion() + ".apk");
    }

    /**
     * True when the package file exists and its MD5 equals the one the server sent.
     */
    public static boolean appIsDownloaded(UpdateAppBean updateApp) {
        File appFile = getAppFile(updateApp);
        if (!appFile.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(appFile)) {
            // md5Hex gives lowercase hex, so ignoring case also accepts an uppercase server value;
            // a file that cannot be read counts as not downloaded.
            return DigestUtils.md5Hex(in).equalsIgnoreCase(updateApp.getNewMd5());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the system installer; the file is shared through UpdateFileProvider (authority
     * "<package>.fileProvider").
     */
    public static void installApp(Activity activity, File appFile) {
        // Throws IllegalArgumentException when the file lies outside the provider's configured
        // paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", appFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts it as its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
