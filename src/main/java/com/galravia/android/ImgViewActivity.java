/*
 * Full-screen viewer for a bitmap passed in the "image" extra, with return, left and right buttons
 * whose listeners are built with this activity. Static helpers rotate a bitmap and save one as
 * JPEG in the liba/tmp_pic folder on external storage.
 */
package com.galravia.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImgViewActivity extends BaseActivity {
	private Button returnButton;
	private ImageView rightButton;
	private ImageView leftButton;
	ImageView imageView;
	String picName;
	Bitmap bitmap;
	float offsetX = 0;
	float offsetY = 0;
	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm 需要旋转的图片
	 * @param orientationDegree 旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bm, final int orientationDegree) {
		// A zero angle or a null bitmap is returned as it is.
		if (orientationDegree == 0 || null == bm) {
			return bm;
		}
		Matrix m = new Matrix();
		// Rotates around the bitmap's centre.
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		try {
			Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			// createBitmap may return the same object, and only a new copy causes the original to
			// be recycled, so callers must go on with the returned bitmap rather than bm.
			if (bm != bm1)
				bm.recycle();
			return bm1;
		} catch (OutOfMemoryError ex) {
		}
		// After an out-of-memory error the original bitmap, still unrecycled, is returned.
		return bm;
	}

	public static boolean saveBitmap(Bitmap bitmap,String picName){
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		 FileOutputStream outputStream = null;
		// Returns false when the file cannot be opened, for example when the folder does not
		// exist.
		try {
			outputStream = new FileOutputStream(
					Environment.getExternalStorageDirectory() + File.separator + "liba" +
					File.separator + "tmp_pic" + File.separator +
					picName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Quality 60 on a 0 to 100 scale; the result is compress's own success flag.
		int quality = 60;
		 return bitmap.compress(format, quality, outputStream); 
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageview);
		returnButton = (Button)findViewById(R.id.btn_return);
		leftButton = (ImageView)findViewById(R.id.image_leftBtn) ;
		rightButton = (ImageView)findViewById(R.id.image_rightBtn) ;
		imageView = (ImageView)findViewById(R.id.image_view) ;
		returnButton.setOnClickListener(new ImgBackListener(this));
		rightButton.setOnClickListener(new ImgRightListener(this));
		leftButton.setOnClickListener(new ImgLeftListener(this));
		if(getIntent()!= null){
			bitmap = (Bitmap) getIntent().getParcelableExtra("image");
			picName = getIntent().getStringExtra("picname");
			imageView.setImageBitmap(bitmap);
		}
	}
}
