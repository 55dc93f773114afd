/*
 * Fetches the document at the activity's dataUri on this background thread and decodes it as UTF-8
 * into content. Then, on the main thread, it replaces the screen with a new WebView that shows it.
 */
package com.galravia.android;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Downloads the page at dataUri into content and shows it in a WebView. */
public class H5LoadThread extends Thread {
	private InnerActivity activity;

	public H5LoadThread(InnerActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			InputStream in = new URL(activity.dataUri.toString()).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			activity.content = out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error nothing is posted, so the screen keeps its current view.
			return;
		}
		activity.handler.post(new Runnable() {
			public void run() {
				WebView webView = new WebView(activity);
				activity.setContentView(webView);
				// Because dataUri is the base URL, relative links and images in the page resolve
				// against the address it came from.
				webView.loadDataWithBaseURL(activity.dataUri.toString(), activity.content, "text/html", "UTF-8", null);
			}
		});
	}
}
