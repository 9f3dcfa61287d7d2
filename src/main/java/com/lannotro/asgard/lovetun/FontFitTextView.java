/*
 * Keeps a TextView's lines within its width by lowering the text size one pixel at a time,
 * starting from the size it had at construction. It stops once the widest line fits inside the
 * padding, or at 8 px. Both a resize and a text change redo the fit, and each fit starts again
 * from the full size, so text that gets shorter can grow back.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, from the size it was given, until the longest line fits
 * its width.
 */
public class FontFitTextView extends TextView {
	private static final float MIN_TEXT_SIZE = 8f;
	private float max_text_size;

	public FontFitTextView(Context context) {
		this(context, null);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		max_text_size = getTextSize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit_text(w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit_text(getWidth());
	}

	private void fit_text(int view_width) {
		int width = view_width - getPaddingLeft() - getPaddingRight();
		// Called from TextView's constructor before max_text_size is set, and before layout.
		if (width <= 0 || max_text_size <= 0) {
			return;
		}
		// Trial sizes are measured on a copy, so the view's own paint changes only once, when the
		// final size is set below.
		Paint paint = new Paint(getPaint());
		float size = max_text_size;
		paint.setTextSize(size);
		// Example: a full size of 40 px with a line of 500 px in a 400 px width steps down until
		// measureText fits, roughly 32 px for text that scales linearly.
		while (size > MIN_TEXT_SIZE && widest_line(paint) > width) {
			size -= 1f;
			paint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private float widest_line(Paint paint) {
		float widest = 0;
		for (String line : getText().toString().split("\n")) {
			widest = Math.max(widest, paint.measureText(line));
		}
		return widest;
	}
}
