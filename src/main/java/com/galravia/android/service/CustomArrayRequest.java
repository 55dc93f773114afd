/*
 * Sends a Volley POST with the caller's map as form parameters and delivers the body parsed as a
 * JSON array to the listener. The public running flag is true from construction until a response,
 * an error or a cancel, and each of those paths clears it.
 */
package com.galravia.android.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomArrayRequest extends Request<JSONArray> {
	public static ChangeQuickRedirect changeQuickRedirect;

	private Response.Listener<JSONArray> mListener;
	private Map<String, String> mMap;
	public boolean running = false;
	
	public CustomArrayRequest(String url, Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		running = true;
		mListener = listener;
		mMap = map;
	}
	
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes this map as the form body; a null or empty map sends no body.
		return mMap;
	}
	
	@Override
	public Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		PatchProxyResult result = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 266, new Class[]{NetworkResponse.class}, Response.class);
		if(result.isSupported) {
			return (Response)result.result;
		}
		try {
			// Charset comes from the Content-Type header, with Volley's ISO-8859-1 default when
			// none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JSONArray jsonArr;
			try {
				 jsonArr = new JSONArray(jsonString);
			} catch (JSONException e) {
				// A body whose top level is a JSON object rather than an array fails here as a
				// ParseError.
				return Response.error(new ParseError(e));
			}
            return Response.success(jsonArr, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public void deliverResponse(JSONArray response) {
		if(PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 267, new Class[]{JSONArray.class}, Void.TYPE).isSupported) {
			return;
		}
		// Cleared before the listener runs, so the listener already sees the request as finished.
		running = false;
		mListener.onResponse(response);
	}
	
	@Override
	public void deliverError(VolleyError volleyError) {
		if(PatchProxy.proxy(new Object[]{volleyError}, this, changeQuickRedirect, false, 268, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
			return;
		}
		running = false;
		super.deliverError(volleyError);
	}
	
	@Override
	public void cancel() {
		if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 269, new Class[0], Void.TYPE).isSupported) {
			return;
		}
		// Volley does not deliver responses or errors for cancelled requests, so this is the only
		// place running is cleared for them.
		super.cancel();
		running = false;
	}
}
