/*
 * Groups static helpers used across the app: network state checks, input format checks, relative
 * and absolute date text, WiFi IP formatting, JSONArray to list conversion, topic Bundle building,
 * width-limited string cutting and image URL checks. Loading the class also loads a native library
 * that backs the three native signing methods. The date helpers take timestamps in seconds, and
 * formatGrabDate relies on formatDate for its older cases.
 */
package com.galravia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	static {
		// Runs when the class first loads, so calling any method here, native or not, needs this
		// library. If loading fails, the class does not initialize.
		System.loadLibrary("libajni");
	}
	/**
	 * Declared native, so the implementation is bound at runtime from the library loaded above.
	 */
	public native static String SignURL(String link);
	public native static String SignURLPro(Context context, String link);
	public native static String SignCode(String link);

	/**
	 * 是否有网络连接
	 */
	public static boolean IsHaveInternet(Context context) {
		// Any exception, such as a missing service, is reported as no connection instead of being
		// thrown.
		try {
			ConnectivityManager manger = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manger.getActiveNetworkInfo();
			return (info != null && info.isConnected());
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean IsWiFiConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
		// Counts any available network that is not the mobile type as WiFi, so other non-mobile
		// types also return true.
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()
				&& mNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}
	
	public static boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	public static boolean isMobileNO(String mobiles) {
		// Accepts only a string built from one of the listed prefix groups followed by exactly
		// eight digits; matches() requires the whole string to fit the pattern.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	public static boolean isVerifyCode(String verify_code) {
        // Exactly six ASCII digits, with nothing before or after them.
        Pattern p = Pattern.compile("^\\d{6}$");
        Matcher m = p.matcher(verify_code);
        return m.matches();
    }

    /**
     * Takes a Unix time in seconds. Recent times become relative text, and anything 10 days old or
     * more falls through to formatDate. Example: 90 seconds ago gives 90 / 60 = 1 minute, and 3
     * days 5 hours ago gives 3 days.
     */
    public static String formatGrabDate(long grabDate) {
        grabDate = grabDate * 1000;
        long pTimeDiffSeconds = (System.currentTimeMillis() - grabDate) / 1000;
        String date;
        // A time in the future gives a negative difference, so it also lands in this bucket.
        if (pTimeDiffSeconds < 60) {
            date = "刚刚";
        } else if (pTimeDiffSeconds < 60 * 60) {
            long _MinNum = pTimeDiffSeconds / 60;
            date = _MinNum + "分钟前";
        } else if (pTimeDiffSeconds < 24 * 60 * 60) {
            long _HourNum = pTimeDiffSeconds / (60 * 60);
            date = _HourNum + "小时前";
        } else if (pTimeDiffSeconds < 10 * 24 * 60 * 60) {
            long _DayNum = pTimeDiffSeconds / (24 * 60 * 60);
            date = _DayNum + "天前";
        } else if (formatDate("yyyy", System.currentTimeMillis() / 1000).equals(formatDate("yyyy", grabDate / 1000))) {
            date = formatDate("M月d日", grabDate / 1000);
        } else {
            date = formatDate("yyyy年M月d日", grabDate / 1000);
        }
        return date;
    }

    /**
     * Takes seconds, not milliseconds, and formats in the device's default time zone with a
     * Chinese locale.
     */
    public static String formatDate(String dataFormat, long timeStamp) {
        // Zero is treated as no date and gives an empty string instead of the 1970 epoch.
        if (timeStamp == 0) {
            return "";
        }
        timeStamp = timeStamp * 1000;
        String date = new SimpleDateFormat(dataFormat, Locale.CHINA).format(new Date(timeStamp));
        return date;
    }
    
    public static String getIpAddress (Context context) {
    	//获取wifi服务
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	int ipAddress = wifiInfo.getIpAddress();
    	String ip = intToIp(ipAddress);
    	return ip;
    }

    private static String intToIp(int i) {
    	return (i & 0xFF ) + "." +
    	((i >> 8 ) & 0xFF) + "." +
    	((i >> 16 ) & 0xFF) + "." +
    	( i >> 24 & 0xFF) ;
    }

    /**
     * Never returns null: a null or empty array gives an empty list, and entries that are not JSON
     * objects are skipped.
     */
    public static ArrayList<JSONObject> buildList(JSONArray jsonArray) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (null != jsonArray && jsonArray.length() >= 1) {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (null != jsonArray.optJSONObject(i)) {
                    list.add(jsonArray.optJSONObject(i));
                }
            }
        }
        return list;
    }
    
    public static ArrayList<JSONObject> buildForumList(JSONArray jsonArray) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject recommend_forum = null;
        try {
        	// A fixed forum entry is always placed first; its product_id is the string "13", which
        	// matches the number the loop below filters on.
        	recommend_forum = new JSONObject("{\"product_id\":\"13\",\"category_id\":\"9\",\"product_name\":\"老干部闲聊\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if (null != recommend_forum) {
        	list.add(recommend_forum);
        }
        if (null != jsonArray && jsonArray.length() >= 1) {
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject forum = jsonArray.optJSONObject(i); 
                // optInt also converts a string "13" to 13, so server entries with that id are
                // dropped and the fixed entry does not appear twice.
                if (null != forum
                		&& forum.optInt("product_id") != 13) {
                    list.add(forum);
                }
            }
        }
        return list;
    }
    
    public static ArrayList<JSONObject> buildListReverse(JSONArray jsonArray) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (null != jsonArray && jsonArray.length() >= 1) {
            // Walks from the last index down to 0, so the list comes out in reverse order, still
            // skipping entries that are not objects.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                if (null != jsonArray.optJSONObject(i)) {
                    list.add(jsonArray.optJSONObject(i));
                }
            }
        }
        return list;
    }

    public static Bundle getTopicBundle(JSONObject jsonTopic) {
        Bundle bundle = new Bundle();
        // Handles two key naming styles. A positive "id" selects the camel-case keys, otherwise
        // the snake-case keys are used; missing keys give 0, and a missing title gives an empty
        // string.
        if (jsonTopic.optInt("id") > 0) {
            bundle.putInt("topic_id", jsonTopic.optInt("id"));
            bundle.putInt("poster_id", jsonTopic.optInt("posterId"));
            bundle.putInt("forum_id", jsonTopic.optInt("forumId"));
        } else {
            bundle.putInt("topic_id", jsonTopic.optInt("topic_id"));
            bundle.putInt("poster_id", jsonTopic.optInt("poster_id"));
            bundle.putInt("forum_id", jsonTopic.optInt("forum_id"));
        }
        bundle.putString("title", jsonTopic.optString("title"));
        return bundle;
    }

    public static String CutString(String str, int length) {
        String result = "";
        // Counts each character outside 0x00–0xFF as width 2 and every other character as width 1;
        // for example, "ab中文" has width 6.
        int width = str.replaceAll("[^\\x00-\\xff]", "aa").length();
        // Example with length 4 and "ab中文": the running widths are 1, 2, 4 and 6, so "ab中" is kept
        // and the last character is dropped.
        if (width > length) {
            int usedWidth = 0, charWidth = 0;
            String[] chars = str.split("");
            for (String s : chars) {
                charWidth = s.replaceAll("[^\\x00-\\xff]", "aa").length();
                usedWidth = usedWidth + charWidth;
                // Once the running width passes the limit no later character is added, because
                // usedWidth only grows, so the result is a prefix.
                if (usedWidth <= length) {
                    result = result + s;
                }
            }
        } else {
            result = str;
        }
        return result;
    }
    
    /**
     * 
     * 判断这个链接是否是图片地址
     */
    public static boolean isImageForURL(String url) {
    	// The whole URL must be free of whitespace and end in one of these extensions, matched
    	// case-insensitively. A query string after the extension makes it fail.
    	return Pattern.matches("([^\\s]+(\\.(?i)(jpg|png|gif|bmp|jpeg))$)", url);
    }
    
	public static boolean isGif(String url) {
    	return Pattern.matches("([^\\s]+(\\.(?i)gif)$)", url);
    }
}
