/*
 * Turns emotion codes into asset bitmaps, image spans and HTML tags. getEmotionSrc maps a (sort,
 * page, position) triple to an asset path, and the bitmap helpers load that path. addEmotion draws
 * the loaded image over a text, and getExpressionString rewrites "[sort,page,position]" tokens
 * into img tags for every non-empty entry in Constants.EMOTIONS.
 */
package com.galravia.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.galravia.android.Constants;

import java.io.IOException;
import java.io.InputStream;

public class EmotionUtils {
	/** * 从asset路径下获取图片 */
	public static Bitmap getBitmapFromAsset(Context mContext, String filePath) {
		AssetManager assetManager = mContext.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream inputStream = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/** * 从asset路径下获取表情 */
	public static Bitmap getEmotionBitmapFromAsset(Context mContext, int sort, int page, int position) {
		String filePath = getEmotionSrc(sort, page, position);
		return getBitmapFromAsset(mContext, filePath);
	}
	
	/**
	 * @param sort 表情分类，例如0
	 * @param page 表情分页，例如0
	 * @param position 表情在分页中的位置，例如1
	 * @return 表情的路径，例如public/js/ueditor/dialogs/emotion/images/（分类目录）/002.gif
	 */
	public static String getEmotionSrc(int sort, int page, int position) {
		// Assumes twenty emotions per page and one-based file numbers: page 2, position 5 gives
		// 2*20+5+1 = 46, so name is "0046".
		String name = "00" + Integer.toString(page * 20 + position + 1);
		// Keeps the last three characters, so "0046" becomes "046" and "002" stays "002".
		name = name.substring(name.length() - 3, name.length());
		
		return "public/js/ueditor/dialogs/emotion/images/" + Constants.EMOTION_FOLDER[sort] + "/" + name + ".gif";
	}
	
	public static String getEmotionSrc(String[] arr) {
		// Expects at least three numeric strings; parseInt throws on anything else.
		return getEmotionSrc(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
	}

	/** * 添加表情 */
	public static SpannableString addEmotion(Context mContext, int sort, int page, int position, SpannableString spannableString) {
		SpannableString spannable = null;
		// Empty or null text returns null, since there is nothing for the image to cover.
		if (TextUtils.isEmpty(spannableString)) {
			return spannable;
		}
		
		Bitmap bitmap = getEmotionBitmapFromAsset(mContext, sort, page, position);
		// The image is scaled to a 30 dp square in pixels for the current screen density.
		bitmap = Bitmap.createScaledBitmap(bitmap, dip2px(mContext, 30), dip2px(mContext, 30), true);
		ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
		
		spannable = new SpannableString(spannableString);
		// The span covers the whole text, so all of it is shown as the one image.
		spannable.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannable;
	}
	
	public static int dip2px(Context ctx, float dip) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds half up: 31 dp at density 1.5 is 46.5, plus 0.5
		// gives 47.
		return (int) (dip * scale + 0.5f);
	}
	
	public static String getExpressionString(String str) {
		String src = str;
		for (int sort = 0; sort < Constants.EMOTIONS.length; sort++) {
			for (int page = 0; page < Constants.EMOTIONS[sort].length; page++) {
				for (int position = 0; position < Constants.EMOTIONS[sort][page].length; position++) {
					if (TextUtils.isEmpty(Constants.EMOTIONS[sort][page][position])) {
						continue;
					}
					
					// For example "[0,0,1]" becomes an img tag whose src is "/" plus the path
					// ending in 002.gif; codes whose entry is empty stay as text.
					src = src.replace("[" + sort + "," + page + "," + position + "]", "<img src=/" + getEmotionSrc(sort, page, position) + " />");
				}
			}
		}
		return src;
	}
}
