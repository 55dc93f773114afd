/*
 * Starts the camera as soon as the activity is created and asks it to write the photo to a
 * timestamped file under liba/tmp_pic on external storage. When the camera returns, the activity
 * passes the camera's result code back to its own caller with that file's Uri and closes.
 */
package com.galravia.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a photo with the camera into liba/tmp_pic and returns the camera's result, with the
 * photo's Uri as data.
 */
public class CameraTestActivity extends BaseActivity {
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "liba" + File.separator
				+ "tmp_pic", "Img_" + System.currentTimeMillis() + ".jpg");
		// The folder is created on first use, so the camera has a place to write the file.
		file.getParentFile().mkdirs();
		photoUri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Uri is attached whatever the result code, so only the code tells whether a photo was
		// taken.
		setResult(resultCode, new Intent().setData(photoUri));
		finish();
	}
}
