package com.fentevia.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that opens each image fitted to the view and centred, as fitCenter shows it. The user
 * zooms it with two fingers (from that fit to 4x, around the fingers) and moves it with one. A tap is
 * passed on as a click.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float fScale = 1f;
	private float fLastX, fLastY;
	private boolean isMoved;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean isChanged = super.setFrame(l, t, r, b);
		if (isChanged) fitImage();
		return isChanged;
	}

	/** Fits the whole image in the view, centred, at scale 1. */
	private void fitImage() {
		Drawable d = getDrawable();
		// The super constructor can set an image before mMatrix exists.
		if (mMatrix == null || d == null) return;
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()),
				Matrix.ScaleToFit.CENTER);
		fScale = 1f;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fLastX = event.getX();
			fLastY = event.getY();
			isMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - fLastX, event.getY() - fLastY);
				setImageMatrix(mMatrix);
				isMoved = isMoved || Math.abs(event.getX() - fLastX) + Math.abs(event.getY() - fLastY) > 0;
			}
			fLastX = event.getX();
			fLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			isMoved = true;
			break;
		case MotionEvent.ACTION_UP:
			if (!isMoved)
				performClick();
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float fNext = Math.max(1f, Math.min(MAX_SCALE, fScale * detector.getScaleFactor()));
		if (fNext == 1f) {
			// Back at scale 1 the image is fitted and centred again.
			fitImage();
			return true;
		}
		float fFactor = fNext / fScale;
		fScale = fNext;
		mMatrix.postScale(fFactor, fFactor, detector.getFocusX(), detector.getFocusY());
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
