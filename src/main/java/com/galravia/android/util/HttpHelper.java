/*
 * Sends signed GET and POST requests to one fixed interface address through a single shared
 * AsyncHttpClient. Each call fills in empty params and asks getSignCode for a signature over the
 * relative query plus the params, then adds it as "sign". It then sets the timeout and dispatches
 * the request with the relative query appended to the address. getParamString builds the sorted
 * string that Utils.SignCode signs.
 */
package com.galravia.android.util;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;

/**
 *	网络请求的Helper类 
 */
public class HttpHelper {
	
	private static final String TAG = "HttpHelper";

	/**
	 * Static and shared by every request, so its user agent, timeout and cancelAllRequests affect
	 * all callers.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setUserAgent("android-bbs");
	}

	/**
	 * 取消所有正在加载的请求
	 * 
	 * @param mayInterruptIfRunning
	 *            是否中断线程
	 */
	public static void cancelAllRequests(boolean mayInterruptIfRunning) {
		client.cancelAllRequests(mayInterruptIfRunning);
	}

	/**
	 * 通过查询字符串获取绝对的url<br>
	 * 例如：getAbsoluteUrl("act=ru") 返回
	 * "http://m.forum.example/newService/interface.php?act=ru"
	 * 
	 * @param relativeUrl 查询字符串
	 * @return 接口地址加上查询字符串
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return "http://m.forum.example/newService/interface.php?" + relativeUrl;
	}
	
	/**
	 * The relative query and the params are joined with "&", so "act=ru" with params a=1 gives
	 * "act=ru&a=1" before sorting and filtering; the text passed to Utils.SignCode is the full
	 * address with that string appended.
	 */
	private static String getSignCode(String url, RequestParams params){
		if(TextUtils.isEmpty(url)){
			url = params.toString();
		}else{
			url = url+"&"+params.toString();
		}
		url = getParamString(url);
		return Utils.SignCode(getAbsoluteUrl(url));
	}
	
	/**
	 * 
	 * GET请求
	 * 
	 * @param url
	 *            相对的url
	 * @param params
	 *            请求的参数
	 * @param responseHandler
	 *            响应后的回调函数
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if(params == null){
			params = new RequestParams();
		}
		// The signature is computed before sign is added, and getParamString drops any sign=
		// entry, so a sign already in params is left out of it.
		params.put("sign", getSignCode(url, params));
		Log.d(TAG, "GET-->"+getAbsoluteUrl(params.toString()));
		// Sets the timeout on the shared client, so it stays in force for later requests until
		// another call changes it; the overloads without a timeout use 20000 ms.
		client.setTimeout(20000);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int timeout) {
		if(params == null){
			params = new RequestParams();
		}
		params.put("sign", getSignCode(url, params));
		Log.d(TAG, "GET-->"+getAbsoluteUrl(params.toString()));
		client.setTimeout(timeout);
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * POST请求
	 * 
	 * @param url
	 *            相对的url
	 * @param params
	 *            请求的参数
	 * @param responseHandler
	 *            响应后的回调函数
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if(params == null){
			params = new RequestParams();
		}
		params.put("sign", getSignCode(url, params));
		Log.d(TAG, "POST-->"+getAbsoluteUrl(params.toString()));
		client.setTimeout(20000);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler, int timeout) {
		if(params == null){
			params = new RequestParams();
		}
		params.put("sign", getSignCode(url, params));
		Log.d(TAG, "POST-->"+getAbsoluteUrl(params.toString()));
		client.setTimeout(timeout);
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	/**
	 * 	由参数拼出用于签名的字符串（排序，去掉sign和STREAM参数）
	 * @param str &分隔的参数
	 */
	public static String getParamString(String str){
		String signParamStr = "";
		if(null==str){
			return signParamStr;
		}
		String[] splitKV = str.split("&");
		
		if (splitKV.length>0){
			// parameters are sorted
			Arrays.sort(splitKV);
			for (int i = 0; i < splitKV.length; i++) {
				if(splitKV[i].indexOf("sign=")==0){
					continue;
				}
				String[] parts = splitKV[i].split("=");
				
				// Entries whose value is exactly STREAM are left out; an entry with a second '='
				// splits into more than two parts and is kept.
				if (parts.length == 2 && "STREAM".equals(parts[1])){
					continue;
				}
				// For "b=2&sign=x&a=1&f=STREAM" the sorted list is a=1, b=2, f=STREAM, sign=x, and
				// the result is "a=1&b=2".
				if(TextUtils.isEmpty(signParamStr)){
					signParamStr = splitKV[i];
				}else{
					signParamStr += "&" + splitKV[i];
				}
			}
		}
		
		return signParamStr;
	}

}
