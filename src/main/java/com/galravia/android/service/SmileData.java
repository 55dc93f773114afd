package com.galravia.android.service;

import com.galravia.android.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Smileys of the old post forms: the text put into the post, mapped to its icon, in grid order.
 */
public class SmileData {
	/**
	 * A LinkedHashMap keeps insertion order, and that order is the grid order. Each key is the
	 * exact text put into the post.
	 */
	public static Map smileMap = new LinkedHashMap();

	static {
		smileMap.put("[微笑]", R.drawable.smile_01);
		smileMap.put("[大笑]", R.drawable.smile_02);
		smileMap.put("[害羞]", R.drawable.smile_03);
		smileMap.put("[流泪]", R.drawable.smile_04);
		smileMap.put("[生气]", R.drawable.smile_05);
		smileMap.put("[惊讶]", R.drawable.smile_06);
		smileMap.put("[再见]", R.drawable.smile_07);
		smileMap.put("[赞]", R.drawable.smile_08);
	}
}
