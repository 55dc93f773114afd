/*
 * Sets up a web view with JavaScript, zoom controls, saved form data and no caching. It then
 * starts a ShareWorkerThread that is given this activity. A Handler created on the main thread is
 * kept in a field, and the screen finishes itself whenever it stops.
 */
package com.galravia.android;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import sina.AuthConfig;
import sina.client.ShareHelper;

public class SharetosinaActivity extends BaseActivity {
	
	AuthConfig config = new AuthConfig(); 
    private Button returnButton;
    WebView webView;
    ShareHelper helper;
    String shareText;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android rejects it afterwards.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.sharetosina);
		returnButton = (Button)findViewById(R.id.btn_return);
		webView = (WebView) findViewById(R.id.web);
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setSaveFormData(true);
		s.setSavePassword(false);
		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
		returnButton.setOnClickListener(new WebReturnClickListener(this));
		webView.setOnTouchListener(new WebTouchListener(this));
		Thread t = new ShareWorkerThread(this);
		t.start();

	}
	
	@Override
	protected void onStop() {
		// Finishing here means that leaving the screen for any reason ends it instead of keeping
		// it in the back stack.
		this.finish();
		super.onStop();
		
	}

	


}
