package com.galravia.android;

import android.widget.Toast;

import java.io.IOException;

/** Saves the shown picture to the Camera folder and says whether it worked. */
public class DownloadRunnable implements Runnable {
	private PicViewActivity activity;

	public DownloadRunnable(PicViewActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			activity.saveToCamera(activity.bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Posted even after an IOException; the toast reports activity.saved, not the exception.
		activity.handler.post(new Runnable() {
			public void run() {
				Toast.makeText(activity, activity.saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
