/*
 * Sends a POST whose form parameters come from the map passed in, parses the reply body into a
 * JSONObject and hands it to the success listener. The public running flag starts true and is
 * cleared when a response or an error is delivered or the request is cancelled, so callers can
 * poll it to see whether the request is still outstanding. Each overridden method first asks
 * PatchProxy.proxy for a replacement and, when the result reports isSupported, returns that result
 * instead of running its own body.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义request， 可以backgroud running 的request
 * 
 */
public class CustomRequest extends Request<JSONObject> {
    /**
     * Shared by every PatchProxy.proxy call in the class; each call passes its own integer index
     * alongside it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mMap;

    /**
     * Set at construction and cleared by deliverResponse, deliverError and cancel, whichever runs
     * first.
     */
    public boolean running = true; // 是否正在后台执行

    public CustomRequest(String url, Response.Listener<JSONObject> listener,
                         Response.ErrorListener errorListener, Map<String, String> map) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mMap = map;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Returned as given; Volley encodes a non-empty map into the POST body, and a null or
        // empty map sends no body.
        return mMap;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 270, new Class[]{NetworkResponse.class}, Response.class);
        if (proxyResult.isSupported) {
            return (Response<JSONObject>) proxyResult.result;
        }
        Response<JSONObject> res = null;
        try {
            // The charset comes from the Content-Type header through HttpHeaderParser, which falls
            // back to a default when none is named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jso = null;
            try {
                jso = new JSONObject(jsonString);
            } catch (JSONException je) {
                // A body that is not valid JSON, such as an HTML error page, becomes a ParseError,
                // which Volley routes to deliverError rather than to the listener.
                res = Response.error(new ParseError(je));
                return res;
            }

            // Cache metadata for the result is taken from the response headers.
            res = Response.success(jso,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));

        }
        return res;
    }

    @Override
    public void deliverResponse(JSONObject object) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 271, new Class[]{JSONObject.class}, Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        // Cleared before the listener runs, so code inside onResponse already sees the request as
        // finished.
        running = false;
        mListener.onResponse(object);
    }

    @Override
    public void deliverError(VolleyError error) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 272, new Class[]{VolleyError.class}, Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        running = false;
        super.deliverError(error);
    }

    @Override
    public void cancel() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 273, new Class[0], Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        // After cancel, Volley delivers neither a response nor an error, so running is cleared
        // here.
        super.cancel();
        running = false;
    }

}
