/*
 * Opens the inner layout and, when launched with a data Uri, stores it and starts an H5LoadThread
 * with this activity. fetchImageEncoded is a static helper that downloads an image and returns it
 * as ImageCodec text.
 */
package com.galravia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cache.CachedImage;
import codec.binary.util.ImageCodec;

import com.galravia.android.service.LocalDataService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InnerActivity extends BaseActivity {
	Uri dataUri;
	String content;
	LocalDataService dataService = new LocalDataService(this);
	Handler handler = new Handler();

	CachedImage imageData;

	static String fetchImageEncoded(URL url) {
		ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
		try {
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// 将得到的数据转化成InputStream	
			InputStream is = conn.getInputStream();
			// The image is decoded and recompressed as JPEG at quality 100 before encoding; a
			// failed download or an undecodable image leaves the buffer empty, so the encoding of
			// zero bytes is returned.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileContent);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(ImageCodec.encode(fileContent.toByteArray()));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inner);
		if (getIntent().getData() != null) {
			dataUri = getIntent().getData();
			H5LoadThread ht = new H5LoadThread(this);
			ht.start();
		}
	}
}
