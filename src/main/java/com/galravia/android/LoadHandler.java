/*
 * Runs after LoadThread has filled activity.bitmap. It first closes the progress dialog, then
 * either shows a failure toast or adds a new PhotoView sized to the stored screen width and
 * height.
 */
package com.galravia.android;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galravia.android.view.PhotoView;

/** Shows the loaded picture in a PhotoView of screen size, or says that loading failed. */
public class LoadHandler extends Handler {
	private PicViewActivity activity;

	public LoadHandler(PicViewActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		// The message carries no data. A null bitmap means the download or the decoding failed.
		if (activity.bitmap == null) {
			Toast.makeText(activity, "图片加载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.photoView = new PhotoView(activity);
		activity.photoView.setImageBitmap(activity.bitmap);
		activity.picLayout.addView(activity.photoView,
				new LinearLayout.LayoutParams(activity.screenWidth, activity.screenHeight));
	}
}
