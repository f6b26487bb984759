/*
 * Clips every draw of the image to a rectangle the size of the view with rounded corners. The
 * radius is read once from the view's XML attributes.
 */
package com.fentevia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentevia.R;

/**
 * An ImageView clipped to a rectangle with rounded corners. The radius comes from the
 * corner_radius attribute (RoundedImageView styleable).
 */
public class RoundImageView extends ImageView {

	/**
	 * Radius in pixels; it is 0 when the attribute is absent, which leaves square corners.
	 */
	private float fRadius;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		fRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt from the current size on each draw, so it follows resizes; the
		// reused Path and RectF avoid allocating while drawing.
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, fRadius, fRadius, Path.Direction.CW);
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
