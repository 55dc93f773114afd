package com.galravia.android.appupdate;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.utils.Constant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the update library's OkGo-based HttpManager (OkGo is not available here): the form
 * POST goes through the app's Volley queue (CustomRequest), GET and the package download use
 * HttpURLConnection on a background thread. Every URL goes through CustomApplication.rewriteUrl
 * (the Volley queue does that itself). Callbacks arrive on the main thread.
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callback) {
        final StringBuilder urlBuilder = new StringBuilder(url);
        // Extends a query the URL already has, e.g. "a?x=1" with {v=2} gives "a?x=1&v=2".
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are URL-encoded; keys are appended as they are.
                urlBuilder.append(separator).append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, but if this is reached the callback runs on the calling
            // thread, not via the Handler.
            callback.onError(e.toString());
            return;
        }
        // Made here so both callbacks run on the main thread, whichever thread called.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An HTTP error status of 400 and up makes getInputStream throw an
                    // IOException, which goes to onError.
                    HttpURLConnection conn = (HttpURLConnection) new URL(CustomApplication.rewriteUrl(urlBuilder.toString())).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = conn.getInputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    conn.disconnect();
                    // The whole body is kept in memory and decoded as UTF-8 whatever charset the
                    // server names.
                    final String result = out.toString("UTF-8");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (final IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final Callback callback) {
        // Volley delivers these listeners on the main thread, so no Handler is needed; the JSON is
        // turned back into text for parseJson.
        CustomRequest mRequest = new CustomRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                callback.onResponse(jsonObject.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error.toString());
            }
        }, params);
        // The queue rewrites the URL itself, so rewriteUrl is not applied here.
        CustomApplication.getInstance().addRequestQueue(mRequest, Constant.IGNORE_QUEUE);
    }

    @Override
    public void download(@NonNull final String url, @NonNull final String path, @NonNull final String fileName, @NonNull final FileCallback callback) {
        // Runs on the caller's thread, before the download thread starts.
        callback.onBefore();
        final Handler mHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(CustomApplication.rewriteUrl(url)).openConnection();
                    // -1 when the server sends no Content-Length, and also when the length is over
                    // Integer.MAX_VALUE.
                    final long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    final File file = new File(path, fileName);
                    // Creates the target directory if needed; an existing file of that name is
                    // overwritten.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        // With an unknown length (-1) the progress stays 0 until the end.
                        final float progress = total > 0 ? (float) current / total : 0f;
                        // One post per buffer read; progress is a new final each pass, so every
                        // message keeps its own value.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(progress, total);
                            }
                        });
                    }
                    // The file is complete only once closed, which must happen before onResponse
                    // hands it on.
                    out.close();
                    in.close();
                    conn.disconnect();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file);
                        }
                    });
                } catch (final IOException e) {
                    // A partly written file stays on disk; appIsDownloaded rejects it by its MD5.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
