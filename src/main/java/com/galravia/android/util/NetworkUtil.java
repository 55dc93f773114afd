package com.galravia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** Type name of the connected network (e.g. "WIFI", "MOBILE"), or "" with no connection. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting also gives "". Callers get "" rather than null, so
		// they can compare without a check.
		if (info == null || !info.isConnected())
			return "";
		return info.getTypeName();
	}
}
