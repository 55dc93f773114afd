package com.galravia.android.service;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;

import java.io.File;

import org.json.JSONObject;

/**
 * Uploads one video file to the video host with the access token stored by the video status
 * check (SpecificRequest.sendVideoStatusService). The id in the answer is the one a post embeds as
 * "http://player.youku.com/embed/<id>". Results come back on the main thread through the
 * UploadVideoListener.
 */
public class YOUKUVideoService {

    private Activity mActivity;
    private UploadVideoListener uploadVideoListener;
    private CustomJSONRequest uploadRequest;

    public interface UploadVideoListener {
        // The stored access token was refused; the caller checks the video status again, which
        // stores a new token.
        void uploadUpdateToken();

        void uploadSuccess(String videoId);

        void uploadFail(String msg);
    }

    public YOUKUVideoService(Activity activity) {
        mActivity = activity;
    }

    public void setUploadVideoListener(UploadVideoListener listener) {
        uploadVideoListener = listener;
    }

    /**
     * Sends the file as the raw request body; the host answers {"video_id": "..."}. A refused
     * token (HTTP 401/403) asks the caller to refresh it and fails this upload, so the user can add
     * the video again.
     */
    public void uploadVideo(String videoPath) {
        // Any running upload is cancelled first, so only one upload runs at a time. Volley then
        // delivers nothing for the cancelled one.
        cancelUploadVideo();
        ConfigurationManager cManager = new ConfigurationManager(mActivity);
        String url = "https://api.youku.com/uploads/upload.json?client_id=YOUR_YOUKU_CLIENT_ID&access_token="
                + cManager.manageYouKuAccessToken(null);
        // The listener must be set before uploading. Every callback calls it without a null check.
        uploadRequest = new CustomJSONRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString gives "" when the key is missing. An answer without an id therefore
                // counts as a failure with the service error text.
                String videoId = response.optString("video_id");
                if (videoId.length() != 0) {
                    uploadVideoListener.uploadSuccess(videoId);
                } else {
                    uploadVideoListener.uploadFail(mActivity.getString(R.string.volley_error_service));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports HTTP 401 and 403 as AuthFailureError. The token refresh is asked
                // for first, and then the upload still fails.
                if (error instanceof AuthFailureError) {
                    uploadVideoListener.uploadUpdateToken();
                }
                uploadVideoListener.uploadFail(VolleyErrorHelper.failMessage(mActivity, error));
            }
        }, new File(videoPath));
        // A video takes longer to send than a form, so the upload gets 60 s instead of Volley's
        // default timeout.
        CustomApplication.getInstance().addRequestQueueWithTimeOut(uploadRequest, "videoUploadRequest", 60);
    }

    public void cancelUploadVideo() {
        // This does nothing when no upload was started or the last one has already finished.
        if (uploadRequest != null && uploadRequest.running) {
            uploadRequest.cancel();
        }
    }
}
