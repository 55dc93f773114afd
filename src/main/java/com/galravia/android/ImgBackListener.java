package com.galravia.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/** Back button of the image view: hands the (maybe rotated) picture back as "image". */
public class ImgBackListener implements View.OnClickListener {
	private ImgViewActivity activity;

	public ImgBackListener(ImgViewActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent data = new Intent();
		// The Bitmap object itself goes into the result Intent, not the path of the saved file.
		data.putExtra("image", activity.bitmap);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
