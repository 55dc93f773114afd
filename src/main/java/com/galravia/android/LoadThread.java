/*
 * Makes sure the temp folder exists, downloads and decodes the picture into the activity's fields,
 * then wakes LoadHandler.
 */
package com.galravia.android;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/** Downloads imageUrl into the temp folder, decodes it and tells loadHandler. */
public class LoadThread extends Thread {
	private PicViewActivity activity;

	public LoadThread(PicViewActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// mkdirs returns false without throwing when the folder already exists, so running this
		// again needs no check.
		new File(Environment.getExternalStorageDirectory() + File.separator + "liba" + File.separator + "tmp_pic").mkdirs();
		activity.imagePath = PicViewActivity.downloadPic(activity.imageUrl);
		activity.bitmap = BitmapFactory.decodeFile(activity.imagePath);
		// Sent only after imagePath and bitmap are set, so the handler reads a finished result.
		activity.loadHandler.sendEmptyMessage(0);
	}
}
