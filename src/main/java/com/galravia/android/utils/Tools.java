/*
 * Static and instance helpers for the app's screens: they cancel running requests, tear down web
 * views, classify web view load errors, build image models for local files, assemble share links
 * and placeholder topic data, copy to the clipboard, scale bitmaps, show centred toasts and format
 * the current day as styled text. The methods share no state, so they can be called in any order;
 * the instance methods read no fields, so any instance works. Several need a Context or Activity
 * from the caller, and showSystemToast uses the application singleton instead.
 */
package com.galravia.android.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.ImageModel;
import com.galravia.android.service.CustomRequest;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	public static void cancelRequest(CustomRequest cv){
		// A request that is not marked running is left alone, so a finished or already cancelled
		// request is not cancelled twice.
		if(cv != null && cv.running){
			cv.cancel();
		}
	}

	public static void clearWebView(WebView mWebView) {
		// The view is detached from its parent before it is stopped and destroyed, so the layout
		// no longer holds it when destroy runs.
		ViewParent parentView = mWebView.getParent();
		if(parentView != null){
			((ViewGroup)parentView).removeView(mWebView);
		}
		mWebView.stopLoading();
		mWebView.getSettings().setJavaScriptEnabled(false);
		mWebView.clearHistory();
		mWebView.clearView();
		mWebView.removeAllViews();
		mWebView.destroy();
	}

	/**
	 * 			     webView error 错误代码	 *
	 * WebViewClient.ERROR_CONNECT 				= -6    	; // 连接失败
	 * WebViewClient.ERROR_TIMEOUT 				= -8    	; // 连接超时
	 * WebViewClient.ERROR_HOST_LOOKUP 			= -2 		; // 找不到服务器，一般是dns失败,出现域名的异常
	 */
	public int managerWebViewError(int errorCode , String description){
		// The result is 2 for a failure such as a DNS, connection or HTTP error, 1 for a timeout
		// or other host lookup failure, and 0 when nothing matches. For example, code -1 with
		// description "HTTP 404" falls through to the loop and returns 2.
		int result = 2;
		// A -2 code returns 2 when the description says the name did not resolve, otherwise 1.
		if(errorCode == -2){
			if(description.contains("ERR_NAME_NOT_RESOLVED")){// 域名解析错误
				return result;
			}
			result = 1;
			return result;
		} else if(errorCode == -8){
			return 1;
		} else if(errorCode == -6){
			return 2;
		}
		if(description != null){
			// These are matched as plain substrings, so any text containing "404" anywhere counts
			// as an HTTP error.
			String[] errorsCode = {"400","403","404","501","502","503","504"};
			for(String code : errorsCode){
				if(description.contains(code)){
					return result;
				}
			}
		}
		return 0;
	}

	public static ImageModel getImageModel(String imgPath){
		ImageModel imageModel = new ImageModel();
		// For a null path or a file that does not exist, the model comes back with no fields set
		// by this method.
		if(imgPath != null){
			File mFile = new File(imgPath);
			if(mFile.exists()){
				String imgUrl = imgPath;
				if(!imgPath.startsWith("file://")){
					imgUrl = "file://" + imgPath;
				}
				imageModel.setImageUrl(imgUrl);
				imageModel.setImageFile(mFile);
				if(imgUrl.substring(imgUrl.length() - 4).toLowerCase().equals(".gif")){
					imageModel.setGIF(true);
					// 819200 bytes is 800 × 1024; a GIF larger than that is flagged as beyond
					// size, and other images are never flagged.
					if(mFile.length() <= 819200L){// 0.8 M:819200
						imageModel.setBeyondSize(false);
					} else {
						imageModel.setBeyondSize(true);// 数据偏大
					}
				} else {
					imageModel.setGIF(false);
					imageModel.setBeyondSize(false);
				}
			}
		}
		return imageModel;
	}

	/** 
	 * 	设置默认话题数据
	 */
	public String widgetDefaultData(){
		// Three fixed sample topics are returned as a JSON array string; each entry has title,
		// execute_time and url.
		JSONArray jsonArr = new JSONArray();
		try{
			JSONObject oneObj = new JSONObject();
			oneObj.put("title", "Xiaoyu「手机记录」一群吃货的吃吃喝喝罪恶史2020。");
			oneObj.put("execute_time", "刚刚");
			oneObj.put("url", "https://www.boardclub.example/t_13_10201229_1.htm");
			jsonArr.put(oneObj);

			JSONObject twoObj = new JSONObject();
			twoObj.put("title", "这些年在上海喝过的下午茶和吃过的餐厅(附穿搭和旅行）…");
			twoObj.put("execute_time", "12分钟前");
			twoObj.put("url", "https://www.boardclub.example/t_13_10578990_1.htm");
			jsonArr.put(twoObj);

			JSONObject threeObj = new JSONObject();
			threeObj.put("title", "溏心2头鲍，自制高汤，鲍汁，熟醉蟹 。。。");
			threeObj.put("execute_time", "7小时前");
			threeObj.put("url", "https://www.boardclub.example/t_13_10719946_1.htm");
			jsonArr.put(threeObj);
		}catch (JSONException e) {

		}
		return jsonArr.toString();
	}

	/**
	 * 	关闭输入法
	 */
	public void closeActivityKeyboard(final Activity mActivity){
		// The Handler is bound to the calling thread's looper, so this must be called from a
		// thread that has one, such as the main thread; the hide runs 300 ms later.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				View mView = mActivity.getWindow().peekDecorView();
				InputMethodManager inputManger = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The decor view may not exist yet, so nothing is hidden in that case.
				if(null != mView && null != inputManger){
					inputManger.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				}
			}
		}, 300);
	}

	/**
	 * 	是否是本论坛域名系统
	 */
	public boolean judgeIsLiBaUrl(String url){
		// URLs of eight characters or fewer are rejected before the case-insensitive domain check.
		if(url != null && url.length() > 8){
			String urlStr = url.toLowerCase();
			if(urlStr.contains("board.example") || urlStr.contains("boardclub.example")){
				return true;
			}
		}
		return false;
	}

	/**
	 * 	拼接分享URL,Type(1：主题，其他：回复)
	 */
	public String jointShareUrl(Map<String, String> map, int type){
		String prefixStr = "https://www.boardclub.example/";
		String topicId = map.get("topicId");
		// For example, type 1 with boardId 13 and topicId 100 yields the prefix followed by
		// "t_13_100_1.htm"; any other type uses topicId and postId in the "q_" form.
		if(type == 1){// 主题
			prefixStr += "t_" + map.get("boardId") + "_" + topicId + "_1.htm";
		} else {// 回复
			prefixStr += "q_" + topicId + "_" + map.get("postId") + "_1.htm";
		}

		return prefixStr;
	}

	/**
	 * 	复制
	 */
	public String copyContent(Context context, String contentStr){
		String resultStr = "";
		// The returned string is the success or failure message for the caller to show; it does
		// not display it itself.
		ClipboardManager mClipboardManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		if(mClipboardManager != null){
			ClipData mClipData = ClipData.newPlainText("libaApp", contentStr);
			mClipboardManager.setPrimaryClip(mClipData);
			resultStr = context.getResources().getString(R.string.copySuccess);
		} else {
			resultStr = context.getResources().getString(R.string.copyFail);
		}
		return resultStr;
	}

	/**
	 * 	图片缩放
	 */
	public Bitmap getNewBitmap(Bitmap bitMap, int newWidth, int newHeight){
		int bitMapWidth = bitMap.getWidth();
		int bitMapHeight = bitMap.getHeight();
        // Width and height are scaled independently, so the aspect ratio is not kept: 200×100
        // scaled to 100×100 gives factors 0.5 and 1.0.
        float scaleWidth = (float) newWidth / bitMapWidth;
        float scaleHeight = (float) newHeight / bitMapHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitMap, 0, 0, bitMapWidth, bitMapHeight, matrix, true);
	}

	/**
	 * 	验证String字符不含有中文字符
	 */
	public static boolean noContainChinese(String str){
		// This range covers the CJK unified ideographs; find stops at the first match anywhere in
		// the string.
		String re = "[\u4e00-\u9fa5]";
        Pattern pattern = Pattern.compile(re);
        Matcher matcher = pattern.matcher(str);
        if(matcher.find()){
        	return false;
        }
		return true;
	}

	/**
	 * 	弹出Android系统吐丝
	 */
	public void showSystemToast(String msgStr){
		CustomApplication mApplication = CustomApplication.getInstance();
		// The toast is built with empty text so its default text view can be resized before the
		// real message is set.
		Toast mToast = Toast.makeText(mApplication, "", Toast.LENGTH_SHORT);
		LinearLayout layout = (LinearLayout)mToast.getView();
		View mView = layout.getChildAt(0);
		if (mView instanceof TextView){
			// The dimension comes back in pixels and is passed through px2dip before setTextSize.
			float textSize = mApplication.getResources().getDimension(R.dimen.textSize_middle);
			textSize = SystemConfiguration.px2dip(mApplication, textSize);
			((TextView)mView).setTextSize(textSize);
		}
		mToast.setText(msgStr);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	/** 
	 * 	获取系统时间：19/周日
	 */
	public static SpannableString getSystemDate(Context context) {
		SpannableString spannableStr;
		Calendar mCalendar = Calendar.getInstance();

		// Despite its name, monthStr holds the day of the month.
		String monthStr = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
		String weekStr = String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK));
		// Calendar numbers the week from 1 for Sunday to 7 for Saturday.
		if ("1".equals(weekStr)) {
			weekStr = "周日";
		} else if ("2".equals(weekStr)) {
			weekStr = "周一";
		} else if ("3".equals(weekStr)) {
			weekStr = "周二";
		} else if ("4".equals(weekStr)) {
			weekStr = "周三";
		} else if ("5".equals(weekStr)) {
			weekStr = "周四";
		} else if ("6".equals(weekStr)) {
			weekStr = "周五";
		} else if ("7".equals(weekStr)) {
			weekStr = "周六";
		} else {
			weekStr = "";
		}

		int mFlag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
		// For example, day 19 on a Sunday gives "19/周日", length 5: monthLen is 2, the size span
		// covers 3 to 5, and bold covers 0 to 2 and 3 to 5, skipping the slash.
		spannableStr = new SpannableString(monthStr + "/" + weekStr);
		int monthLen = monthStr.length();
		int weekLen = spannableStr.length();
		int mFont = (int)context.getResources().getDimension(R.dimen.textSize_middle);
		spannableStr.setSpan(new AbsoluteSizeSpan(mFont), monthLen + 1, weekLen, mFlag);// 设置最后一部分字体大小
		spannableStr.setSpan(new StyleSpan(Typeface.BOLD), 0, monthLen, mFlag);// 字体加粗
		spannableStr.setSpan(new StyleSpan(Typeface.BOLD), monthLen + 1, weekLen, mFlag);// 字体加粗
		return spannableStr;
	}

	/**
	 * 	相机拍照的临时文件，重建时沿用 savedInstanceState 中的 "tempFile"
	 */
	public static File createCameraTempFile(Bundle savedInstanceState) {
		// Reusing the file saved under "tempFile" keeps a recreated activity pointing at the same
		// photo file.
		if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
			return (File) savedInstanceState.getSerializable("tempFile");
		}
		// A new file is named by the current time in milliseconds in the external storage root.
		return new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 	相册文件夹的显示名称
	 */
	public static String photoFoldName(String folderName) {
		// Only a folder named exactly "Camera" is renamed for display; every other name, including
		// null, is returned unchanged.
		return "Camera".equals(folderName) ? "相机胶卷" : folderName;
	}
}
