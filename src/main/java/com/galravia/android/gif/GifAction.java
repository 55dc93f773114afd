/*
 * Callback contract for a decoder: parseReturn receives one of the RETURN_ codes, whose values are
 * not in name order, and loopEnd reports a finished loop.
 */
package com.galravia.android.gif;

public interface GifAction {
	
	/**
	 * 加载完第一针数据后第回掉（已经ok显示）
	 */
	static final int RETURN_FIRST = 0x1;
	
	/**
	 * 缓存解析完成
	 */
	static final int RETURN_CACHE_FINISH = 0x3;
	
	/**
	 * 解析成功
	 */
	static final int RETURN_FINISH = 0x2;
	
	/**
	 * 解析失败
	 */
	static final int RETURN_ERROR = 0x4;
	
	void parseReturn(int ret);

	/**
	 * 完成一次循环播放（只针对非syncDecode）
	 */
	void loopEnd();

}
