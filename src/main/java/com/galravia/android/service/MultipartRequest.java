/*
 * Builds a multipart POST that uploads image files together with string fields, and parses the
 * JSON reply into a JSONObject for the success listener. Both constructors store their inputs and
 * then call buildMultipartEntity once, so the entity, its boundary and its content type are fixed
 * before Volley asks for getBodyContentType and getBody. getBody serializes that same entity into
 * a byte array. The running flag is cleared on delivery, error or cancellation. Each overridden
 * method first lets PatchProxy return a supported replacement result.
 */
package com.galravia.android.service;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多媒体请求 可以上传image
 * 
 */

public class MultipartRequest extends Request<JSONObject> {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Filled once by buildMultipartEntity; getBodyContentType and getBody both read it, so the
     * boundary named in the header matches the body.
     */
    private MultipartEntity entity = new MultipartEntity(); // http请求体

    private final Response.Listener<JSONObject> mListener;
    private List<File> mFileParts;
    private Map<String, String> mParams;

    /**
     * A Boolean object rather than a primitive; only the single-file constructor sets it to true,
     * so with the list constructor it stays false throughout.
     */
    public Boolean running = false;//是否正在后台进行

    /**
     * The list constructor never sets this, so files passed as a list are always labelled
     * image/jpeg.
     */
    private boolean isGIF; //上传的文件是否为GIF图片

    /**
     * The single-file constructor keeps this default; the list constructor replaces it with its
     * filePartName argument.
     */
    private String mFilePartName = "image"; // 文件部分的名称

    // 只有一个文件
    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<JSONObject> listener, boolean isGIF, File file,
                            Map<String, String> params) {
        super(Method.POST, url, errorListener);
        running = true;

        this.isGIF = isGIF;
        mFileParts = new ArrayList<File>(); 

        // A null file yields a request that carries only the string fields.
        if (file != null) {
            mFileParts.add(file);
        }

        mListener = listener;
        mParams = params;
        buildMultipartEntity();
    }

    // 有多个文件
    public MultipartRequest(String url, Response.ErrorListener errorListener,
                            Response.Listener<JSONObject> listener, String filePartName,
                            List<File> files, Map<String, String> params) {
        super(Method.POST, url, errorListener);

        mListener = listener;
        // The caller's list itself is kept and read once by buildMultipartEntity; a null or empty
        // list adds no file parts.
        mFileParts = files;
        mParams = params;
        mFilePartName = filePartName;
        buildMultipartEntity();
    }

    private void buildMultipartEntity() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 280, new Class[0], Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        // Each file is sent with the MIME type image/jpeg, or image/gif when isGIF is set; the
        // type is chosen per request, not per file, so every file in one request gets the same
        // label.
        if (mFileParts != null && mFileParts.size() > 0) {
            for (File file : mFileParts) {
                String fileName = "image/jpeg";
                if (isGIF) {
                    fileName = "image/gif";
                }
                FileBody fb = new FileBody(file, fileName);
                // Every file is added under the same part name, so several files arrive as
                // repeated parts with that name.
                entity.addPart(mFilePartName, fb);
            }
        }

        // Each value is encoded as UTF-8 text. The catch wraps the whole loop, so if it fires,
        // fields after the failing one are not added.
        try {
            if (mParams != null && mParams.size() > 0) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    entity.addPart(entry.getKey(),
                            new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                }
            }
        } catch (UnsupportedEncodingException e) {
            VolleyLog.e("UnsupportedEncodingException");

        }
    }

    @Override
    public String getBodyContentType() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 281, new Class[0], String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        // The value is the multipart type together with the boundary the entity places between
        // parts.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 282, new Class[0], byte[].class);
        if (proxyResult.isSupported) {
            return (byte[]) proxyResult.result;
        }
        // The whole body, files included, is buffered in memory, so this array is as large as the
        // full upload.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            // On a write failure only a log line is produced, and whatever bytes were written
            // before it are returned.
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 283, new Class[]{NetworkResponse.class}, Response.class);
        if (proxyResult.isSupported) {
            return (Response<JSONObject>) proxyResult.result;
        }
        Response<JSONObject> res = null;
        try {
            // Parses the same way as CustomRequest: charset from the headers, ParseError for bad
            // JSON or an unknown charset, otherwise success with cache data from the headers.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            JSONObject jso = null;
            try {
                jso = new JSONObject(jsonString);
            } catch (JSONException je) {
                res = Response.error(new ParseError(je));
                return res;
            }
            res = Response.success(jso,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            res = Response.error(new ParseError(e));
        }
        return res;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 284, new Class[0], Map.class);
        if (proxyResult.isSupported) {
            return (Map) proxyResult.result;
        }
        Map<String, String> headers = super.getHeaders();

        // The base implementation can return an immutable empty map, so it is replaced with a
        // HashMap that callers or subclasses can add to; a non-empty map is returned unchanged.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        return headers;
    }

    @Override
    public void deliverResponse(JSONObject response) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 285, new Class[]{JSONObject.class}, Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        // Cleared before the listener runs, so onResponse sees the upload as finished.
        running = false;

        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{error}, this, changeQuickRedirect, false, 286, new Class[]{VolleyError.class}, Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        running = false;
        super.deliverError(error);
    }

    @Override
    public void cancel() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 287, new Class[0], Void.TYPE);
        if (proxyResult.isSupported) {
            return;
        }
        // Once cancelled, Volley runs neither deliverResponse nor deliverError, so running is
        // cleared here instead.
        super.cancel();
        running = false;

    }

}
