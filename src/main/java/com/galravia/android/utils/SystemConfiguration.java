package com.galravia.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import com.galravia.android.CustomApplication;

/**
 * Device, network and cookie helpers: sizes in px from the display metrics, the app version, and
 * the cookies the web pages read the user's settings from.
 */
public class SystemConfiguration {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 14 dp at density 3 gives 42 px.
        return (int) (dpValue * scale + 0.5f);
    }

    // TextView.setTextSize(float) takes sp, so callers turn a px dimension back with this.
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 42 px at density 3 gives 14.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The height left to the app's views: the screen height less the status bar.
     */
    public static int getViewHeight(Context context) {
        Resources resources = context.getResources();
        int statusId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, so nothing is
        // subtracted.
        int statusHeight = statusId > 0 ? resources.getDimensionPixelSize(statusId) : 0;
        return getScreenHeight(context) - statusHeight;
    }

    /**
     * The versionName of the installed app, e.g. "2.3.1"; "" if it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Any failure, including an unknown package, gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Writes the session and the display settings as cookies of the web host, so the pages
     * follow them: sessionhash, uuid, nightModel (0|1), fontSize (1|2|3) and autoLoadImage (0|1).
     * On Wi-Fi images always load, which is why a change of that setting is only synced off Wi-Fi.
     */
    public static void syncCookie(Context context) {
        ConfigurationManager cManager = new ConfigurationManager(context);
        String webUrl = CustomApplication.rewriteUrl(Constant.PREFIX_WEB_URL);
        // The cookie says "load images" on Wi-Fi whatever the setting is. The setting decides only
        // off Wi-Fi.
        boolean autoLoadImage = cManager.autoLoadImage() || isWifiAvailable(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // setCookie is ignored while the CookieManager refuses cookies, so this must come first.
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(webUrl, "sessionhash=" + cManager.getUserSessionHash());
        cookieManager.setCookie(webUrl, "uuid=" + cManager.manageUUId(false));
        cookieManager.setCookie(webUrl, "nightModel=" + (cManager.nightModel() ? 1 : 0));
        cookieManager.setCookie(webUrl, "fontSize=" + cManager.fontSize());
        cookieManager.setCookie(webUrl, "autoLoadImage=" + (autoLoadImage ? 1 : 0));
        // flush writes the cookies to storage, so they outlive the process.
        cookieManager.flush();
    }
}
