/*
 * Cover screen shown at start. It records the launch with StatsTracker and goes full screen. On
 * each resume it clears the temporary picture folder and, when a network is present, starts a
 * LaunchCacheThread. downloadImageEncoded follows the same download, JPEG and encode steps as
 * InnerActivity's helper but takes a URL string.
 */
package com.galravia.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import codec.binary.util.ImageCodec;

import com.analytics.agent.StatsTracker;
import com.galravia.android.api.UserAPI;
import com.galravia.android.service.LocalDataService;
import com.galravia.android.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * @brief android—value主界面封面类
 * 
 */
public class LaunchActivity extends BaseActivity {
	private final String logTag = "Launch";
	Handler handler = null;
	private final int loginRequestCode = 1;
	LocalDataService dataService = new LocalDataService(this);
	UserAPI userApi = new UserAPI();
	
	static String downloadImageEncoded(String urlStr) {
		ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// 将得到的数据转化成InputStream
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is); 
			// A failed download or an undecodable image leaves the buffer empty.
			if (bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileContent); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(ImageCodec.encode(fileContent.toByteArray()));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		StatsTracker.onLaunch(this);
		// 强制全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		// 验证掩饰图片缓存目录，如果存在，清空缓存目录
		File pictureDir = new File(
				Environment.getExternalStorageDirectory() + File.separator
						+ "liba" + File.separator + "tmp_pic" +
						File.separator);

		// Only plain files are deleted; subfolders and the folder itself remain.
		if (pictureDir.exists()) {
			File[] files = pictureDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					File childFile = new File(files[i].getAbsolutePath());
					childFile.delete();
				}
			}
		}
		super.onResume();
		StatsTracker.onResume(this);
		// The cache thread starts only when NetworkUtil reports a non-empty network type.
		if(!NetworkUtil.getNetworkType(this).equals("")){
		LaunchCacheThread mt = new LaunchCacheThread(this);
		mt.start();
		// The retry handler is created once and reused on later resumes.
		if (handler == null)
			handler = new LaunchRetryTask(this);
		}
	}
}
