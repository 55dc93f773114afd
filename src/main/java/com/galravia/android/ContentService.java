package com.galravia.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import codec.binary.util.ImageCodec;

import com.galravia.android.api.TopicAPI;
import com.galravia.android.model.ApiResponse;
import com.galravia.android.service.LocalDataService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Sends a new topic ("sendMsg") or a reply ("replyMsg") of the old forms with the stored session,
 * the picture at "picpath" as ImageCodec text, and the location when there is one. The answer goes
 * to the "resultReceiver" as code and "dataHolder"; a failed request sends code 0 and no
 * dataHolder.
 */
public class ContentService extends IntentService {

	public ContentService() {
		super("ContentService");
	}

	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("resultReceiver");
		HashMap params = new HashMap();
		params.put("sessionHash", new LocalDataService(this).getUserInfo().getSession());
		// A missing boardId gives forum_id "0".
		params.put("forum_id", String.valueOf(intent.getIntExtra("boardId", 0)));
		params.put("content", intent.getStringExtra("content"));
		// Stays "0" unless the picture below is read and encoded.
		params.put("has_image", "0");
		String picPath = intent.getStringExtra("picpath");
		Bundle result = new Bundle();
		int code = 0;
		try {
			// A missing path, or one that is not a file, sends the message without a picture.
			if (picPath != null && new File(picPath).isFile()) {
				params.put("image", new String(ImageCodec.encode(Files.readAllBytes(new File(picPath).toPath()))));
				params.put("has_image", "1");
			}
			String latitude = intent.getStringExtra("gps_latitude");
			String longitude = intent.getStringExtra("gps_longitude");
			// Both coordinates must be non-empty; one alone is not sent.
			if (latitude != null && !latitude.equals("") && longitude != null && !longitude.equals("")) {
				params.put("latitude", latitude);
				params.put("longitude", longitude);
			}
			ApiResponse response;
			// Any other type, including none, is sent as a reply to topicId.
			if ("sendMsg".equals(intent.getStringExtra("type"))) {
				params.put("title", intent.getStringExtra("title"));
				response = new TopicAPI().sendTopic(params);
			} else {
				params.put("topic_id", String.valueOf(intent.getIntExtra("topicId", 0)));
				response = new TopicAPI().replyTopic(params);
			}
			code = response.getCode();
			result.putSerializable("dataHolder", response);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached after an exception, then with code 0 and an empty bundle.
		receiver.send(code, result);
	}
}
