package com.galravia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * Takes a photo for a reply: the camera writes it to picPath at imageUri, and onActivityResult
 * (request 2) opens the reply form with it.
 */
public class CameraClickListener implements View.OnClickListener {
	private PostActivity activity;

	public CameraClickListener(PostActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The millisecond timestamp gives each photo its own file name in liba/tmp_pic.
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "liba" + File.separator
				+ "tmp_pic", "Img_" + System.currentTimeMillis() + ".jpg");
		// The folder is created first so the camera has somewhere to write.
		file.getParentFile().mkdirs();
		// With EXTRA_OUTPUT the capture result need not carry the path, so request 2 reads it from
		// here.
		activity.picPath = file.getPath();
		activity.imageUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
		activity.startActivityForResult(intent, 2);
	}
}
