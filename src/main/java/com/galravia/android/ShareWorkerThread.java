/*
 * Builds the weibo share URL on this background thread and posts the actual loadUrl to the
 * activity's handler, so the web view is driven from the handler's thread.
 */
package com.galravia.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Loads the Sina share page with the "sharetext" extra into the web view. */
public class ShareWorkerThread extends Thread {
	private SharetosinaActivity activity;

	public ShareWorkerThread(SharetosinaActivity activity) {
		this.activity = activity;
	}

	public void run() {
		String text = activity.getIntent().getStringExtra("sharetext");
		// A missing extra becomes "", because URLEncoder.encode fails on null. The page then opens
		// with an empty title.
		activity.shareText = text == null ? "" : text;
		try {
			final String url = "https://service.weibo.com/share/share.php?title="
					+ URLEncoder.encode(activity.shareText, "UTF-8");
			activity.handler.post(new Runnable() {
				public void run() {
					activity.webView.loadUrl(url);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
