/*
 * Sends every touch to a pinch detector that multiplies one kept matrix by each step's scale
 * factor around the fingers' midpoint, so zoom steps add up across gestures.
 */
package com.galravia.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture can be zoomed with two fingers.
 */
public class PhotoView extends ImageView {
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, ImageView works out its own matrix and setImageMatrix has
		// no effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Returning true keeps the moves of the gesture coming to this view.
		return true;
	}
}
