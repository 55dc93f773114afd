// Stand-in for PictureSelector 2.x (com.luck.picture.lib.PictureSelector): picking is done by the system
// gallery / camera; the result is turned into LocalMedia with file paths.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    /** The options of the pick that was started last; the system picker hands back only Uris. */
    static PictureSelectionModel pending;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    /**
     * The files picked before (selectionMedia) followed by the new picks, up to maxSelectNum. Null when no
     * pick was started in this process (it was restarted while the picker was open).
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // PictureSelector itself reads the picked list from the extras of the returned Intent,
        // while this stub builds the list from the static pending model and the Uris that the
        // system picker hands back.
        PictureSelectionModel model = pending;
        if (model == null) {
            return null;
        }
        Context context = model.context;
        List<LocalMedia> result = new ArrayList<>(model.selection);
        List<String> paths = new ArrayList<>();
        try {
            if (data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        paths.add(path(context, clipData.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    paths.add(path(context, data.getData()));
                } else if (model.camera && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    // Without EXTRA_OUTPUT the camera app returns a reduced picture in the "data" extra.
                    File file = new File(PictureFileUtils.getCacheDir(context), System.currentTimeMillis() + ".jpg");
                    // PictureSelector's own camera writes the full-size photo to a file it passes
                    // as EXTRA_OUTPUT, while this stub keeps only the small bitmap the camera app
                    // returns.
                    save((Bitmap) data.getExtras().get("data"), file, 100);
                    paths.add(file.getPath());
                }
            }
            for (String path : paths) {
                if (result.size() >= model.maxSelectNum) {
                    break;
                }
                LocalMedia media = new LocalMedia();
                media.setPath(path);
                // PictureSelector opens a uCrop screen where the user frames each crop, while this
                // stub cuts the centre with no screen shown.
                media.setCutPath(model.enableCrop ? crop(model, path) : path);
                result.add(media);
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /** The file behind a Uri: its own path when readable, else a copy in the app's cache. */
    private static String path(Context context, Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // Document providers need not know the DATA column; the content is copied instead.
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File dir = new File(context.getCacheDir(), "picture_selected");
        dir.mkdirs();
        File file = new File(dir, System.nanoTime() + (extension == null ? "" : "." + extension));
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        return file.getPath();
    }

    /** A centred cut of the picture scaled to cropWH, saved as a JPEG in the picker cache. */
    private static String crop(PictureSelectionModel model, String path) throws Exception {
        int width = model.cropWidth, height = model.cropHeight;
        if (width <= 0 || height <= 0) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        Matrix matrix = new Matrix();
        int degrees = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        degrees = degrees == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : degrees == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : degrees == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        matrix.postRotate(degrees, source.getWidth() / 2f, source.getHeight() / 2f);
        int sourceWidth = degrees % 180 == 0 ? source.getWidth() : source.getHeight();
        int sourceHeight = degrees % 180 == 0 ? source.getHeight() : source.getWidth();
        float scale = Math.max((float) width / sourceWidth, (float) height / sourceHeight);
        matrix.postScale(scale, scale, source.getWidth() / 2f, source.getHeight() / 2f);
        matrix.postTranslate(width / 2f - source.getWidth() / 2f, height / 2f - source.getHeight() / 2f);
        Bitmap cut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        File file = new File(PictureFileUtils.getCacheDir(model.context), "crop_" + System.currentTimeMillis() + ".jpg");
        save(cut, file, model.cropQuality);
        return file.getPath();
    }

    private static void save(Bitmap bitmap, File file, int quality) throws Exception {
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        out.close();
    }
}
