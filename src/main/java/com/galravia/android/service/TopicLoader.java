package com.galravia.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galravia.android.api.ReplyAPI;
import com.galravia.android.b.ApiResponse;
import com.galravia.android.b.Reply;

import org.json.JSONException;

/**
 * Loads topic pages with ReplyAPI on a thread of its own. Each load ends with one message to the
 * handler: what 1 with arg1 = the page when the page is cached, what 0 with the server message
 * (or null) as obj when it failed.
 */
public class TopicLoader extends TopicService {
	private Handler handler;
	private int topicId;
	private int boardId;
	private int pageSize;
	/** Poster of floor 1, known once the first page of all posts is loaded. */
	private int authorId;

	public TopicLoader(Context context, Handler handler, int topicId, int boardId, int pageSize) {
		this.handler = handler;
		this.topicId = topicId;
		this.boardId = boardId;
		this.pageSize = pageSize;
	}

	public void load() {
		loadPage(1);
	}

	public void loadPage(final int page) {
		// Mode is read once before the thread starts. A later setMode cannot move this result to
		// the other page-count key.
		final int loadMode = mode;
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage(0);
				try {
					// In mode 0 the id sent is 0. Otherwise it is the author found on page 1 of
					// all posts, which stays 0 until that page has loaded.
					ApiResponse response = new ReplyAPI().getReplyList(boardId, topicId, loadMode == 0 ? 0 : authorId,
							pageSize, page);
					if (response.getCode() == 1 && response.getItems() != null) {
						// This rounds up with at least one page. For example, 45 replies at 20 per
						// page gives 3 pages, and 0 replies gives 1.
						int pageCount = Math.max(1, (response.getReplyCount() + pageSize - 1) / pageSize);
						pageInfo.put(loadMode == 0 ? "pageCountAll" : "pageCountAuthorOnly", String.valueOf(pageCount));
						pageInfo.put("replyCount", String.valueOf(response.getReplyCount()));
						pageInfo.put("topicTitle", response.getTopicTitle());
						pageInfo.put("totleCount", String.valueOf(response.getClickTimes()));
						if (loadMode == 0 && page == 1 && response.getItems().size() > 0)
							authorId = ((Reply) response.getItems().get(0)).getUserId();
						pageCache.put(page, response.getItems());
						msg.what = 1;
						msg.arg1 = page;
					} else {
						msg.obj = response.getMessage();
					}
				} catch (JSONException e) {
					// A JSONException still sends the message, with what 0 and a null obj.
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
