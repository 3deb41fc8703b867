/*
 * Switches the view to matrix scaling on the first touch that finds an image, taking over the
 * matrix its scale type produced so the image does not jump. Pinches then scale mMatrix between
 * that starting scale and five times it, and moves of one or more fingers translate it by the
 * change in their centre.
 */
package com.cymeto.imageutil;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed with a pinch and moved by dragging. The image starts in the
 * view's own scale type; the first gesture switches to a matrix, and a new image resets it.
 */
public class SubsamplingScaleImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;

	private Matrix mMatrix = new Matrix();
	private float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private ScaleType mFitType;
	private float mBaseScale, mLastX, mLastY;

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Clamp example: base 0.5, current 2.0, factor 1.5 gives 3.0, cut to 2.5;
				// postScale then multiplies by 2.5 / 2.0 = 1.25 about the focus point.
				float target = Math.max(mBaseScale, Math.min(mBaseScale * MAX_ZOOM, scale * detector.getScaleFactor()));
				mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mFitType != null && getScaleType() == ScaleType.MATRIX)
			setScaleType(mFitType);
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return super.onTouchEvent(event);
		// Also runs after setImageDrawable has restored the fit type, so each new image starts its
		// zoom range from its own fitted scale.
		if (getScaleType() != ScaleType.MATRIX) {
			mFitType = getScaleType();
			mMatrix.set(getImageMatrix());
			mBaseScale = getScale();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(mMatrix);
		}
		mScaleDetector.onTouchEvent(event);

		// drag follows the centre of the fingers still down
		int action = event.getActionMasked();
		// The finger lifting on ACTION_POINTER_UP is still listed in the event; leaving it out
		// keeps the centre from jumping on the next move.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip)
				continue;
			x += event.getX(i);
			y += event.getY(i);
			count++;
		}
		x /= count;
		y /= count;
		// Only moves translate; down and up events just reset the last centre, so adding or
		// lifting a finger does not shift the image.
		if (action == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			setImageMatrix(mMatrix);
		}
		mLastX = x;
		mLastY = y;
		return true;
	}
}
