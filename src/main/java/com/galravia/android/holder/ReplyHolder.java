/*
 * Plain holder for one reply row: three TextViews and a WebView for the content.
 */
package com.galravia.android.holder;

import android.webkit.WebView;
import android.widget.TextView;

public class ReplyHolder {
	public TextView mReplyPoster;
	public TextView mReplyPostTime;
	public TextView mReplyLandlord;
	public WebView mReplyContent;
}
