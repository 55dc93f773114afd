/*
 * Hex MD5 of a string. Both checked exceptions are rethrown as RuntimeException, since MD5 and
 * UTF-8 are standard on the platform.
 */
package com.galravia.android.a;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

	/** 32 lowercase hex digits of the MD5 of the UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff maps a negative byte into 0..255, so -1 prints as ff. %02x pads 0x0a to
				// 0a.
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
