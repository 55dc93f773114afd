/*
 * Sends params as a URL-encoded form POST to the URL returned by CustomApplication.rewriteUrl, and
 * returns the whole reply decoded in the same charset. Any IOException is printed and "" is
 * returned instead. That includes an HTTP error status, which getInputStream reports as an
 * IOException.
 */
package com.galravia.android.a;

import com.galravia.android.CustomApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Synchronous form POST of the old API. A failed request answers "", which the callers' JSON
 * parsing turns into a JSONException.
 */
public class HttpHelper {

	public static String post(String url, HashMap params) {
		return post(url, params, "UTF-8");
	}

	public static String post(String url, HashMap params, String charset) {
		try {
			StringBuilder body = new StringBuilder();
			for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// The separator goes before every pair but the first. For example, {a=1, b=x y}
				// gives a=1&b=x+y, in the map's iteration order.
				if (body.length() > 0)
					body.append('&');
				// String.valueOf turns a null value into the text null before encoding.
				body.append(URLEncoder.encode(String.valueOf(entry.getKey()), charset)).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(CustomApplication.rewriteUrl(url)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(charset));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads 4096-byte chunks until -1 and decodes only at the end, so a multi-byte
			// character split across two chunks stays intact.
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			return data.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
