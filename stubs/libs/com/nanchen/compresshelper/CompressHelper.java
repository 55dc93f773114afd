// Stand-in for CompressHelper (com.nanchen.compresshelper.CompressHelper): writes a JPEG copy of a picture,
// scaled down (never up) to fit within the maximum width and height and turned upright per its EXIF.
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

public class CompressHelper {
    private float maxWidth = 720f;
    private float maxHeight = 960f;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private String destinationDirectoryPath;
    private String fileName;

    private CompressHelper(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath();
    }

    /** The compressed file (fileName + ".jpg" in the destination directory), or null when it failed. */
    public File compressToFile(File file) {
        try {
            int degrees = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = degrees == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : degrees == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : degrees == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            // Width and height as the picture is seen, i.e. after turning it upright.
            int width = degrees % 180 == 0 ? options.outWidth : options.outHeight;
            int height = degrees % 180 == 0 ? options.outHeight : options.outWidth;
            float scale = Math.min(1f, Math.min(maxWidth / width, maxHeight / height));
            options.inSampleSize = 1;
            while (width / (options.inSampleSize * 2) >= width * scale && height / (options.inSampleSize * 2) >= height * scale) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = bitmapConfig;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            float bitmapScale = scale * options.inSampleSize;
            Matrix matrix = new Matrix();
            matrix.postScale(bitmapScale, bitmapScale);
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File dir = new File(destinationDirectoryPath);
            dir.mkdirs();
            File out = new File(dir, (fileName != null ? fileName : String.valueOf(System.currentTimeMillis())) + ".jpg");
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            stream.close();
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static class Builder {
        private final CompressHelper helper;

        public Builder(Context context) {
            helper = new CompressHelper(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            helper.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            helper.maxHeight = maxHeight;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            helper.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder setQuality(int quality) {
            helper.quality = quality;
            return this;
        }

        public Builder setFileName(String fileName) {
            helper.fileName = fileName;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            helper.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public CompressHelper build() {
            return helper;
        }
    }
}
