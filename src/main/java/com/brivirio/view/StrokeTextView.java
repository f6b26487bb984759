/*
 * Outlines the text by drawing the layout twice. The first pass uses a black stroke one eighth of
 * the text size wide, and super.onDraw then fills the text on top. The shared TextPaint is
 * switched back to fill with its own colour first, because super.onDraw draws with that same
 * paint.
 */
package com.brivirio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text has a dark outline, so it stays readable over any picture.
 */
public class StrokeTextView extends TextView {

	public StrokeTextView(Context context) {
		super(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			TextPaint paint = getPaint();
			int nColor = paint.getColor();
			paint.setStyle(Paint.Style.STROKE);
			// For 32px text the stroke is 4px wide, and half of it lies outside each glyph edge.
			paint.setStrokeWidth(getTextSize() / 8);
			paint.setColor(Color.BLACK);
			canvas.save();
			// Moves to where TextView places its text, so the outline lines up with the fill.
			canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
			layout.draw(canvas);
			canvas.restore();
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(nColor);
		}
		super.onDraw(canvas);
	}
}
