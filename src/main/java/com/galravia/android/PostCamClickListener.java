package com.galravia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * Takes a photo for a new topic: the camera writes it to liba/tmp_pic/picName at imageUri, and
 * onActivityResult (request 2) opens the topic form with it.
 */
public class PostCamClickListener implements View.OnClickListener {
	private BoardActivity activity;

	public PostCamClickListener(BoardActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The millisecond timestamp keeps names apart, giving Img_<millis>.jpg.
		activity.picName = "Img_" + System.currentTimeMillis() + ".jpg";
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "liba" + File.separator
				+ "tmp_pic", activity.picName);
		// Creates liba/tmp_pic so the camera has a folder to write the photo into.
		file.getParentFile().mkdirs();
		// Kept on the activity so onActivityResult can find the photo after the camera returns.
		activity.imageUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
		activity.startActivityForResult(intent, 2);
	}
}
