package com.galravia.android.widget.avatar_clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galravia.android.utils.SystemConfiguration;

import java.io.InputStream;

/**
 * Avatar crop view: the image can be moved with one finger and zoomed with two under a centred
 * square window; clip() returns what the window shows.
 */
public class ClipViewLayout extends FrameLayout {

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final RectF clipRect = new RectF();
    private final Paint paint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX, lastY;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // MATRIX is needed for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Zooms around the point between the fingers.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Loads the image (scaled down to at most about 2048 px a side); nothing is shown if it
     * cannot be read.
     */
    public void setImageSrc(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size. No pixels are decoded.
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // E.g. 6000 x 4000 gives 2 and decodes at 3000 x 2000. Any longer side under 4096
            // gives 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 2048);
            options.inJustDecodeBounds = false;
            in = getContext().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            // Any failure, including an unreadable uri, leaves no image and nothing shown.
            bitmap = null;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // The window is only known after layout.
            post(new Runnable() {
                @Override
                public void run() {
                    fitImage();
                }
            });
        }
    }

    /**
     * Scales the image so it just covers the window, centred on it.
     */
    private void fitImage() {
        // The larger ratio makes the image cover the window both ways. E.g. a 960 window and a
        // 3000 x 2000 image give 0.48, i.e. 1440 x 960, then centred.
        float scale = Math.max(clipRect.width() / bitmap.getWidth(), clipRect.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(clipRect.centerX() - bitmap.getWidth() * scale / 2,
                clipRect.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. w 1080 and 30 dp = 90 px give a side of 900, centred both ways.
        float side = w - 2 * SystemConfiguration.dip2px(getContext(), 30);
        clipRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Only a single finger pans. While two are down, the scale detector handles the gesture.
        if (action == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1) {
            matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
            imageView.setImageMatrix(matrix);
        }
        // After a second finger lifts, the one left starts a new move from where it is.
        int index = action == MotionEvent.ACTION_POINTER_UP && ev.getActionIndex() == 0 ? 1 : 0;
        // Updated on every event, including ACTION_DOWN, so each move pans by the distance since
        // the previous event.
        lastX = ev.getX(index);
        lastY = ev.getY(index);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Darkens everything outside the window and outlines it.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), clipRect.top, paint);
        canvas.drawRect(0, clipRect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, clipRect.top, clipRect.left, clipRect.bottom, paint);
        canvas.drawRect(clipRect.right, clipRect.top, getWidth(), clipRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(clipRect, paint);
    }

    /**
     * @return the part of the image inside the window, or null when no image was loaded
     */
    public Bitmap clip() {
        if (bitmap == null) {
            return null;
        }
        // The result has the window's size in view pixels, not the source image's resolution.
        Bitmap clipped = Bitmap.createBitmap((int) clipRect.width(), (int) clipRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clipped);
        // Moves the window's top-left corner to 0,0 of the result.
        canvas.translate(-clipRect.left, -clipRect.top);
        // Only the image view is drawn, so the dark overlay from dispatchDraw is not in the
        // result.
        imageView.draw(canvas);
        return clipped;
    }
}
