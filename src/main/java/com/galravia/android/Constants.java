package com.galravia.android;

/**
 * Emotions of the web editor (see util.EmotionUtils): the image of EMOTIONS[sort][page][position]
 * is number page * 20 + position + 1 in the folder EMOTION_FOLDER[sort]; an empty name is a free
 * cell.
 */
public class Constants {
	public static final String[] EMOTION_FOLDER = { "face" };

	/**
	 * One sort, one page, eight names; position 7 is image number 0 * 20 + 7 + 1 = 8.
	 */
	public static final String[][][] EMOTIONS = {
			{ { "微笑", "大笑", "害羞", "流泪", "生气", "惊讶", "再见", "赞" } } };
}
