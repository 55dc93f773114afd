/*
 * Persists login state, social-account tokens and display settings in one private
 * SharedPreferences file named "setting_infostest", opened afresh through the stored context on
 * every call. Readers return a fixed default when a key is absent, and the clear methods write
 * values that match those defaults, so a cleared store and an empty store read alike. Writers
 * batch their puts in one editor and call commit, which writes before returning. The "status" flag
 * is shared: saveUserInfo sets it true, clearUserInfo and markLoggedOut set it false, and
 * isLoggedIn and getUserInfo read it.
 */
package com.galravia.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.galravia.android.model.UserInfo;

public class LocalDataService extends Activity{
	/**
	 * Every preferences lookup goes through this context, so it must not be null.
	 */
	private Context _ctx;

	/**
	 * Built directly with a context rather than started as an activity; MODE_PRIVATE comes from
	 * the inherited Context constants.
	 */
	public LocalDataService(Context ctx) {
		this._ctx = ctx;
	}

	public final boolean isLoggedIn() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest", MODE_PRIVATE);
		Log.v("login", String.valueOf(prefs.getBoolean("status", false)));
		return prefs.getBoolean("status", false);
	}

	public final boolean isHeadEnabled() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest", MODE_PRIVATE);
		return prefs.getBoolean("ishead", false);
	}

	public final boolean isPicEnabled() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest", MODE_PRIVATE);
		return prefs.getBoolean("ispic", false);
	}

	/**
	 * The page size is stored as a string and parsed here; a missing key gives 20, while a stored
	 * value that is not a decimal integer, such as "abc", makes parseInt throw
	 * NumberFormatException.
	 */
	public final int getPageSize() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		String size = prefs.getString("pagesize", "20");
		return Integer.parseInt(size);
	}

	/**
	 * Parsed the same way as getPageSize, with its own key and a default of 20.
	 */
	public final int getReversionPageSize() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		String size = prefs.getString("reversionpage", "20");
		return Integer.parseInt(size);
	}

	/**
	 * Parsed the same way, with a default of 15.
	 */
	public final int getFontSize() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		String size = prefs.getString("fontsize", "15");
		return Integer.parseInt(size);
	}
	
	public final String getToken() {
		
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		return prefs.getString("token", "");
	}
	
	public final String getTokenSecret() {
		
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		return prefs.getString("tokensecret", "");
	}
	
	public final String getSinaName() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		return prefs.getString("namesina", "");
	}
	
	public final String getSinaImage() {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		return prefs.getString("imagesina", "");
	}
	
	/**
	 * Writes all four token fields in one commit, so a reader never sees a new token paired with
	 * an old secret from a different save.
	 */
	public final void saveTokens(String token, String tokenSecret,String namesina, String image) {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", token);
		editor.putString("tokensecret",tokenSecret);
		editor.putString("namesina", namesina);
		editor.putString("imagesina", image);
		editor.commit();
	}
	
	/**
	 * 清除微博的token
	 */
	public final void clearTokens(){
		// Writes empty strings rather than removing keys; the getters also default to empty
		// strings, so both cases read the same.
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",	MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", "");
		editor.putString("tokensecret","");
		editor.putString("namesina", "");
		editor.putString("imagesina", "");
		editor.commit();
	}

	/**
	 * The logged-in flag is set in the same commit as the user fields, so isLoggedIn turns true
	 * only once those fields are stored.
	 */
	public final void saveUserInfo(UserInfo userinfo) {
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("name", userinfo.getName());
		editor.putString("password", userinfo.getPassword());
		editor.putBoolean("status", true);
		editor.putString("session", userinfo.getSession());
		editor.putInt("userid", userinfo.getUserId());
		editor.putString("avatar", userinfo.getAvatar());
		editor.commit();
	}

	/**
	 * 清除用户数据
	 */
	public final void clearUserInfo() {
		// Resets every field saveUserInfo writes, using -1 for userid and false for status, the
		// same values getUserInfo falls back to.
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("name", "");
		editor.putString("password", "");
		editor.putBoolean("status", false);
		editor.putString("session", "");
		editor.putInt("userid", -1);
		editor.putString("avatar", "");
		editor.commit();
	}

	/**
	 * 标记用户为未登录状态
	 */
	public final void markLoggedOut() {
		// Changes only "status"; name, password, session, userid and avatar stay stored, so
		// getUserInfo still returns them with loggedIn false.
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("status", false);
		editor.commit();
	}

	/**
	 * 查询用户登录信息
	 */
	public final UserInfo getUserInfo() {
		// Builds a new UserInfo on each call; with nothing saved it holds empty strings, userid -1
		// and loggedIn false.
		final SharedPreferences prefs = _ctx.getSharedPreferences("setting_infostest",
				MODE_PRIVATE);
		UserInfo user = new UserInfo();
		user.setName(prefs.getString("name", ""));
		user.setPassword(prefs.getString("password", ""));
		user.setSession(prefs.getString("session", ""));
		user.setUserId(prefs.getInt("userid", -1));
		user.setLoggedIn(Boolean.valueOf(prefs.getBoolean("status", false)));
		user.setAvatar(prefs.getString("avatar", ""));
		return user;
	}

}
