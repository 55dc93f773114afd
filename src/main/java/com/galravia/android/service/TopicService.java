package com.galravia.android.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages of one topic for the old topic screen: loaded pages are kept by page number, and the page
 * info holds the counts and the title as strings ("pageCountAll", "pageCountAuthorOnly",
 * "replyCount", "topicTitle", "totleCount"). Mode 0 lists all posts, mode 1 the author's only.
 */
public abstract class TopicService {
	/**
	 * Keys are Integer page numbers. getPage boxes its int the same way, so lookups match.
	 */
	protected Map pageCache = new HashMap();
	protected Map pageInfo = new HashMap();
	protected int mode = 0;

	/** The cached page, or null when it is not loaded yet. */
	public List getPage(int page) {
		return (List) pageCache.get(page);
	}

	public Map getPageCache() {
		return pageCache;
	}

	public Map getPageInfo() {
		return pageInfo;
	}

	/**
	 * Only loads started after this call use the new mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Back to all posts. */
	public void resetMode() {
		mode = 0;
	}

	public abstract void load();

	public abstract void loadPage(int page);
}
