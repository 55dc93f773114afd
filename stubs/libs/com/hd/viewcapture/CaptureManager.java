// Stand-in for ViewCapture (com.hd.viewcapture.CaptureManager): draws the view (its visible size) into a
// bitmap, saves it as a JPEG in the app's Pictures/<directory name> folder, adds it to the gallery and
// reports the file path and gallery Uri (null if the gallery refused it) on the calling thread.
package com.hd.viewcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class CaptureManager {
    private final View view;
    private String directoryName = "";
    private OnSaveResultListener listener;

    CaptureManager(View view) {
        this.view = view;
    }

    /** Pictures are always saved as JPEG. */
    public CaptureManager asJPG() {
        return this;
    }

    public CaptureManager setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public CaptureManager setOnSaveResultListener(OnSaveResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void save() {
        Context context = view.getContext();
        String path = null;
        Uri uri = null;
        try {
            // a view without a frame of its own (a WebView on a host without a web engine) is drawn
            // in the box its parent gives it
            View box = view.getWidth() == 0 && view.getParent() instanceof View ? (View) view.getParent() : view;
            Bitmap bitmap = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            view.draw(canvas);
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), directoryName);
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            path = file.getPath();
            String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, file.getName(), null);
            uri = inserted != null ? Uri.parse(inserted) : null;
        } catch (Exception ignored) {
            // A failed save reports false; a gallery refusal after the file was written only leaves uri null.
        }
        if (listener != null) {
            listener.onSaveResult(path != null, path, uri);
        }
    }

    public interface OnSaveResultListener {
        void onSaveResult(boolean isSaved, String path, Uri uri);
    }
}
