/*
 * Plain holder of five TextView references for one topic row, without behaviour.
 */
package com.galravia.android.holder;

import android.widget.TextView;

public class TopicHolder {
	public TextView mForumName;
	public TextView mTitle;
	public TextView mLastPoster;
	public TextView mReplyTimes;
	public TextView mLastPostTime;
}
