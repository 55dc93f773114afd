/*
 * Holds the shared request state for the forum API classes. Each instance keeps one params map
 * that subclass calls fill with an action and its arguments, then post to getUrl, unwrapping the
 * "return" object from the JSON reply. The constructor stamps the map with a fresh nonce, session
 * hash, signature and type. Calls that take a session hash overwrite the hash, nonce and signature
 * entries before posting.
 */
package com.galravia.android.api;

import android.util.Log;

import com.galravia.android.a.HttpHelper;
import com.galravia.android.a.Md5Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAPI {
	/**
	 * Static, so the latest hash set by any instance is the value every instance sees.
	 */
	protected static String sessionhash;
	protected String nonce;
	protected String signature;
	protected final String returnName = "return";
	protected final String codeKey = "code";
	protected final String msgKey = "message";
	protected final String dataKey = "data";
	protected String getUrl = "https://m.forum.example/iphone.php";
	/**
	 * Entries are never removed, so keys put by one call stay in the map for later calls on the
	 * same instance.
	 */
	protected HashMap params = new HashMap();

	public BaseAPI() {
		setSessionHash();
	}

	/**
	 * Same as postFunction but passes "UTF-8" to HttpHelper.post; throws JSONException if the
	 * reply is not JSON or lacks a "return" object.
	 */
	protected JSONObject multPostFunction(HashMap parames) throws JSONException {
		String response = HttpHelper.post(getUrl, parames, "UTF-8");
		Log.d("BaseApi", response);
		JSONObject rtnObject = new JSONObject(response);
		rtnObject = rtnObject.getJSONObject(returnName);
		return rtnObject;
	}

	protected JSONObject postFunction(HashMap parames) throws JSONException {
		String response = HttpHelper.post(getUrl, parames);
		Log.d("BaseApi", response);
		JSONObject rtnObject = new JSONObject(response);
		rtnObject = rtnObject.getJSONObject(returnName);
		return rtnObject;
	}



	protected void setSessionHash() {
		nonce = UUID.randomUUID().toString();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The hash is the MD5 of the current second-resolution timestamp followed by the nonce,
		// and the signature is the MD5 of that hash followed by the same nonce.
		sessionhash = Md5Utils.md5(df.format(new Date()) + nonce);
		signature = Md5Utils.md5(sessionhash + nonce);
		// 存储到params中
		params.put("sessionhash", sessionhash);
		params.put("nonce", nonce);
		params.put("signature", signature);
		params.put("type", "2");
	}
	
	/**
	 * Keeps the given hash but still draws a new nonce, so the signature differs on every call;
	 * "type" stays as the constructor set it.
	 */
	protected void setSessionHash(String sessionhash) {
		nonce = UUID.randomUUID().toString();
		BaseAPI.sessionhash = sessionhash;
		signature = Md5Utils.md5(BaseAPI.sessionhash + nonce);
		// 存储到params中
		params.put("sessionhash", BaseAPI.sessionhash);
		params.put("nonce", nonce);
		params.put("signature", signature);
	}
}
