/*
 * Shows one picture full-screen and lets it be saved. onCreate reads the image URL and topic data
 * from the launching intent, wires the return and save buttons, and ends by calling loadPic.
 * loadPic shows a cancelable progress dialog and starts LoadThread. downloadPic fetches a URL into
 * a file cache under external storage and returns the local path. saveToCamera writes a bitmap as
 * JPEG into a Camera folder and sets saved.
 */
package com.galravia.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galravia.android.service.LocalDataService;
import com.galravia.android.util.AuthConfig;
import com.galravia.android.view.PhotoView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicViewActivity extends BaseActivity {

	private Button btnReturn;
	private Button btnSave;
	String imageUrl;
	int topicId;
	int boardId;
	PhotoView photoView;
	ProgressDialog progressDialog;
	int screenWidth;
	int extraD;
	int extraE;
	int screenHeight;
	Bitmap bitmap;
	LinearLayout picLayout;

	/**
	 * progressDialog is assigned before LoadThread starts. The dialog can be cancelled, and
	 * cancelling it calls LoadCancelListener.
	 */
	final void loadPic() {
		progressDialog = ProgressDialog.show(this, "请稍候", "正在加载图片...", true,
				true, new LoadCancelListener(this));
		progressDialog.setCancelable(true);
		new LoadThread(this).start();
	}

	/**
	 * Copies the whole stream into memory in 4 KB chunks; for example, 10,000 bytes arrive as
	 * reads of 4096, 4096 and 1808. It also closes the input stream, so the caller must not use it
	 * afterwards.
	 */
	private static byte[] readStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024 * 4];
		int len;
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			outstr.write(buffer, 0, len);
		}
		outstr.close();
		inputStream.close();
		return outstr.toByteArray();
	}

	static String downloadPic(String path) {
		URL url = null;
		InputStream inStream = null;
		HttpURLConnection conn;
		// The file name is the text after the last slash, so a path ending in /a/b.jpg gives
		// b.jpg, and two URLs with the same last segment share one cached file.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		String filestr = Environment.getExternalStorageDirectory() + File.separator + "liba" + File.separator
				+ "tmp_pic" + File.separator;
		String fullPicPath = filestr + fileName;
		File file = new File(filestr, fileName);
		// An existing file counts as already cached, and its path is returned without any network
		// request.
		if (!file.exists()) {
			try {
				Log.v("file", "null");
				url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5 * 1000);
				// For any code other than 200, inStream stays null, so readStream throws and the
				// catch below handles it.
				if (conn.getResponseCode() == 200) {
					inStream = conn.getInputStream();
				}
				byte[] bytePic = readStream(inStream);
				Bitmap sourcepic = BitmapFactory.decodeByteArray(bytePic, 0,
						bytePic.length);
				// The decoded image is re-encoded as JPEG at quality 100, whatever format the
				// server sent.
				sourcepic.compress(Bitmap.CompressFormat.JPEG, 100,
						new FileOutputStream(file));

				// On any failure null is returned and a partly written file is removed, so callers
				// can tell success from failure by the return value.
				fullPicPath = file.getAbsolutePath();
			} catch (Exception e) {
				Log.e("file", "download failed", e);
				file.delete();
				fullPicPath = null;
			}
		}
		return fullPicPath;
	}

	final String[] shareItems = { "分享到新浪微博", "保存" };
	private String cameraDir = Environment.getExternalStorageDirectory()
			+ File.separator + "Camera" + File.separator;
	Handler handler = new Handler();
	String imagePath;
	/**
	 * The timestamp is taken once when the activity is constructed, so every save from one
	 * instance writes to the same file name.
	 */
	private String picName = "Img_"
			+ String.valueOf(System.currentTimeMillis()) + ".jpg";
	String topicTitle = "";
	LocalDataService dataService = new LocalDataService(this);
	boolean saved = false;

	/**
	 * Creates the Camera folder if it is missing. saved becomes true only after the stream closes
	 * without an exception.
	 */
	public final void saveToCamera(Bitmap bitmap) throws IOException {
		File outDir = new File(cameraDir);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		final File switchPIC = new File(cameraDir + picName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
				switchPIC));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
		saved = true;
	}

	DialogInterface.OnClickListener saveListener = new SaveDialogListener(this);
	Runnable downloadRunnable = new DownloadRunnable(this);
	Handler loadHandler = new LoadHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView below, as Android
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		System.setProperty("weibo4j.oauth.consumerKey", AuthConfig.consumerKey);
		System.setProperty("weibo4j.oauth.consumerSecret", AuthConfig.consumerSecret);
		// getExtras() must be non-null and should carry imageUrl, topictitle, topicid and boardid;
		// a missing int reads as 0.
		imageUrl = intent.getExtras().getString("imageUrl");
		topicTitle = intent.getExtras().getString("topictitle");
		topicId = intent.getExtras().getInt("topicid");
		boardId = intent.getExtras().getInt("boardid");
		setContentView(R.layout.picview);

		btnReturn = (Button) findViewById(R.id.btn_return);

		btnReturn.setOnClickListener(new ReturnClickListener(this));

		btnSave = (Button) findViewById(R.id.btn_save);
		android.view.Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight() - 100;
		picLayout = (LinearLayout) findViewById(R.id.ll_view);
		loadPic();
		btnSave.setOnClickListener(new SaveClickListener(this));
	}
}
