package com.galravia.android.util;

/**
 * Weibo OAuth keys of the old screens. No app key is held here, so both are empty.
 */
public class AuthConfig {
	/**
	 * These are public and not final, so any code can replace them at run time.
	 */
	public static String consumerKey = "";
	public static String consumerSecret = "";
}
