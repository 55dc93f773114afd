/*
 * Maps a Volley error to a localized message: network and timeout errors give the internet-error
 * string, and any other object, null included, gives the service-error string.
 */
package com.galravia.android.service;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.galravia.android.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class VolleyErrorHelper {
	public static ChangeQuickRedirect changeQuickRedirect;
	
	public static String failMessage(Context context,Object volleyError){
		// PatchProxy.proxy is asked first with the arguments and return type; when it reports
		// isSupported, its result is returned and the mapping below is skipped.
		PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{context,volleyError},null, changeQuickRedirect,true,403,new Class[]{Context.class,Object.class},String.class);
        if (patchProxyResult.isSupported) {
            return (String) patchProxyResult.result;
        }
        String failMsg;
        if (volleyError instanceof NetworkError || volleyError instanceof TimeoutError) {
			failMsg = context.getString(R.string.volley_error_internet);
		}else{
			failMsg = context.getString(R.string.volley_error_service);
		}
        return failMsg;
	}

}
