/*
 * Sends a Volley POST whose reply is parsed into a JSONObject. The body comes from one of three
 * sources: the JSON text of a params map, a given byte array, or a file's bytes read fully at
 * construction. getBody returns the raw bytes when present and otherwise the string body kept by
 * JsonRequest. The public running flag starts true and turns false on delivery of a response or
 * error, or on cancel, so callers can poll whether the request is still outstanding.
 */
package com.galravia.android.service;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJSONRequest extends JsonRequest<JSONObject> {
    public boolean running = true;

    public CustomJSONRequest(String url, Map<String, Object> params,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // new JSONObject(params) serialises the map, and JsonRequest keeps the resulting string as
        // the request body.
        super(Method.POST, url, new JSONObject(params).toString(),
                listener, errorListener);
    }

    private byte[] fileByte;
    private Exception readError;

    public CustomJSONRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, byte[] data){
        // The string body is null, so getBody must supply fileByte instead.
        super(Method.POST,url,null,listener,errorListener);
        fileByte = data;
    }

    /**
     * Reads the entire file into memory before sending it. A length over Integer.MAX_VALUE
     * overflows the int cast. A failed read makes the request fail with that error.
     */
    public CustomJSONRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, File data){
        super(Method.POST,url,null,listener,errorListener);
        RandomAccessFile rf = null;
        try {
            rf = new RandomAccessFile(data,"r");
            fileByte = new byte[(int) rf.length()];
            rf.readFully(fileByte);
            rf.close();
        }catch (Exception e){
            // The constructor cannot report the failure itself, so the exception is kept and
            // raised from getBody when Volley builds the body.
            readError = e;
            try {
                rf.close();
            }catch (Exception ee){
            }
        }finally {
            try {
                rf.close();
            }catch (Exception e){
            }
        }
    }

    @Override
    public byte[] getBody() {
        if (readError != null) {
            // Wrapping in an unchecked exception lets the stored exception escape getBody,
            // whatever its checked type.
            throw new IllegalStateException(readError);
        }
        return fileByte == null ? super.getBody() : fileByte;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, and HttpHeaderParser
            // supplies a default when the header names none.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONObject jsonObject;
            try {
                // A body that is not a JSON object, such as an array or plain text, becomes a
                // ParseError rather than an exception.
                jsonObject = new JSONObject(jsonString);
            }catch (JSONException e){
                return Response.error(new ParseError(e));
            }
            // The cache entry is built from the response headers, so Volley's cache follows the
            // server's caching headers.
            return Response.success(jsonObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The flag is cleared before the listener runs, so the listener already sees running as
        // false.
        running = false;
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        running = false;
        super.deliverError(error);
    }

    @Override
    public void cancel() {
        // A cancelled request has no response delivered, so only this override clears the flag in
        // that case.
        super.cancel();
        running = false;
    }
}
