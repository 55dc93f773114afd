/*
 * Position 0 is a header row built from the three strings passed in through the setters. Because
 * of that row, the count is one more than the number of posts, and a post row reads replies at its
 * position minus one. Each row is a single TextView, reused when the list passes one back.
 */
package com.galravia.android.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravia.android.b.Reply;
import com.galravia.android.service.LocalDataService;

import java.util.List;

/**
 * Rows of one topic page: a title row (title, replies, clicks), then one row per post, in the
 * font size of the old settings.
 */
public class PostListAdapter extends BaseAdapter {
	private Activity activity;
	private List replies;
	private String replyCount;
	private String topicTitle;
	private String totalCount;
	private int fontSize;

	public PostListAdapter(Activity activity, List replies) {
		this.activity = activity;
		this.replies = replies;
		// The font size is read only once, so a setting changed later shows up only in a new
		// adapter.
		fontSize = new LocalDataService(activity).getFontSize();
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public int getCount() {
		return replies.size() + 1;
	}

	public Object getItem(int position) {
		return position == 0 ? topicTitle : replies.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView == null ? new TextView(activity) : (TextView) convertView;
		text.setTextSize(fontSize);
		if (position == 0) {
			// A setter that has not been called yet shows as "null" here, because string
			// concatenation prints null that way.
			text.setText(topicTitle + "\n回复:" + replyCount + "  点击:" + totalCount);
		} else {
			Reply reply = (Reply) replies.get(position - 1);
			// When a post has a quote, the quote gets its own line between the heading line and
			// the content.
			text.setText(reply.getFloor() + "楼  " + reply.getUserName() + "  " + reply.getPostTime() + "\n"
					+ (reply.getQuote() == null ? "" : reply.getQuote() + "\n") + reply.getContent());
		}
		return text;
	}
}
