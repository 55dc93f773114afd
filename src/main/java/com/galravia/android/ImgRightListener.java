package com.galravia.android;

import android.view.View;

/** Turns the picture a quarter clockwise and saves it under its name in the temp folder. */
public class ImgRightListener implements View.OnClickListener {
	private ImgViewActivity activity;

	public ImgRightListener(ImgViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// 90 degrees; four turns bring the picture back to where it started.
		activity.bitmap = ImgViewActivity.rotateBitmap(activity.bitmap, 90);
		activity.imageView.setImageBitmap(activity.bitmap);
		// Saved after each turn, so the file matches what is shown.
		ImgViewActivity.saveBitmap(activity.bitmap, activity.picName);
	}
}
