/*
 * Returns an Observable that does its work only when subscribed. It emits the source file
 * unchanged when its size is at most 600 KB. Otherwise it emits a JPEG copy re-encoded at falling
 * quality, written beside the source with a "temp_" prefix, then completes.
 */
package com.galravia.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompreHelper {

	// 最大的图片大小，单位KB
	private static final int MAX_IMAGE_SIZE = 600;

	private ImageCompreHelper() {
	}

	public static Observable<File> build(final File srcFile) {
		return Observable.create(new ObservableOnSubscribe<File>() {
			@Override
			public void subscribe(ObservableEmitter<File> emitter) throws Exception {
				// Integer KB, so a file of 615,423 bytes counts as 600 and passes through
				// unchanged.
				long fileSize = srcFile.length() / 1024;
				if (fileSize > MAX_IMAGE_SIZE) {
					Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					// 压缩的大小范围是10-100
					int quality = 100;
					// Quality goes 100, 90, … down to 10. The loop stops at the first result of
					// 600 KB or less, or after trying quality 10. Example: if 90 yields 550 KB,
					// the bytes encoded at 90 are kept.
					do {
						// Clears the previous attempt so only the latest encoding remains.
						outputStream.reset();
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
						quality -= 10;
					} while (outputStream.toByteArray().length / 1024 > MAX_IMAGE_SIZE && quality > 0);
					String filename = srcFile.getName();
					emitter.onNext(saveImageToFile(srcFile.getAbsolutePath().replace(filename, "temp_" + filename), outputStream.toByteArray()));
				} else {
					emitter.onNext(srcFile);
				}
				emitter.onComplete();
			}
		});
	}

	/**
	 * On an IOException the trace is printed and the File is still returned.
	 */
	private static File saveImageToFile(String filePath, byte[] datas) {
		File result = new File(filePath);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(result);
			outputStream.write(datas);
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
