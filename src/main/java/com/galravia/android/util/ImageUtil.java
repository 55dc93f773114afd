package com.galravia.android.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picked or shot picture to a width, keeping its aspect ratio, and writes the result as
 * the JPEG file that the old post forms upload.
 */
public class ImageUtil {
	static String tmpPicDir = Environment.getExternalStorageDirectory() + File.separator + "liba"
			+ File.separator + "tmp_pic" + File.separator;

	/** Writes the scaled picture to liba/tmp_pic/picName. */
	public static Bitmap scaleBitmap(Bitmap bitmap, String picName, int width) {
		// tmpPicDir is built once, when the class loads.
		return scale(bitmap, new File(tmpPicDir, picName), width);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, String picName, int width) {
		return scaleBitmap(bitmap, picName, width);
	}

	/** Writes the scaled picture over the file at picPath. */
	public Bitmap scaleToWidth(Bitmap bitmap, String picPath, int width) {
		return scale(bitmap, new File(picPath), width);
	}

	private static Bitmap scale(Bitmap bitmap, File file, int width) {
		// Height keeps the aspect ratio, using integer division. For example, 3000×4000 scaled to
		// width 600 gives 600×800. A bitmap of width 0 throws ArithmeticException.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
		try {
			// This creates liba/tmp_pic on first use. FileOutputStream fails if the folder is
			// missing.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the least lossy JPEG setting.
			scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return scaled;
	}
}
