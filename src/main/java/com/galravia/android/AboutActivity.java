/*
 * Shows the about layout and hooks its back button to a listener built with this activity, while
 * BaseActivity supplies stats tracking.
 */
package com.galravia.android;

import android.os.Bundle;
import android.widget.Button;

public class AboutActivity extends BaseActivity {

	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new AboutBackListener(this));

	}
}
