package com.galravia.android;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows the attached picture at "picPath"; back returns without a result. */
public class ShowPicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		// decodeFile returns null for a missing or unreadable path, which leaves the view blank.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("picPath")));
		setContentView(imageView);
	}
}
