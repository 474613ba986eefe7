/*
 * Paints its own background under the text: a circle for one character, a rectangle with 2 dp
 * corners for longer text, and nothing for empty text. The fill color comes from
 * setBackgroundColor, and its alpha comes from the first styled attribute, forced opaque in dark
 * mode. setText changes typeface and padding by length, and onMeasure keeps the view at least as
 * wide as tall so the circle fits.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.FontUtility;
import com.calvalio.droid.shared.util.ThemeHelper;

import com.calvalio.CAL.R;

public class RoundedTextView extends AppCompatTextView {
	private RectF bounds;
	private Paint paint;
	/**
	 * Alpha from the layout attribute, 0–255 with a default of 255, applied again outside dark
	 * mode whenever the color changes.
	 */
	private int alpha;

	public RoundedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attributeSet) {
		setTextAlignment(TEXT_ALIGNMENT_CENTER);
		setGravity(Gravity.CENTER);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		alpha = 255;
		if (attributeSet != null) {
			TypedArray typedAttrs = getContext().obtainStyledAttributes(attributeSet, R.styleable.ROUNDED_TEXT_VIEW);
			alpha = typedAttrs.getInt(0, 255);
			paint.setAlpha(alpha);
			typedAttrs.recycle();
		}

		bounds = new RectF();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int textLength = getText().length();

		if (textLength == 1) {
			// The radius is half the height, and onMeasure guarantees the width is at least that,
			// so the circle fits sideways.
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2f, paint);
		} else if (textLength > 1) {
			bounds.set(0, 0, getWidth(), getHeight());
			float cornerRadius = DimensionUtils.dpToPixels(2, getContext());
			canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Never narrower than tall, so a single character gets a round background
		if (getMeasuredWidth() < getMeasuredHeight()) {
			setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
			setMinWidth(getMeasuredHeight());
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		// setColor also replaces the paint's alpha with the color's own, which is why the alpha is
		// set again right after.
		paint.setColor(color);

		if (ThemeHelper.isDarkMode()) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Two or more characters get the regular typeface and 4 dp side padding, exactly one gets
		// bold and 1 dp, and empty text keeps the previous style.
		if (text.length() > 1) {
			setTypeface(FontUtility.getRegularTypeface(getContext()));
			setPadding(DimensionUtils.dpToPixelsInt(4, getContext()), DimensionUtils.dpToPixelsInt(0, getContext()), DimensionUtils.dpToPixelsInt(4, getContext()), DimensionUtils.dpToPixelsInt(0, getContext()));
		} else if (text.length() == 1) {
			setTypeface(FontUtility.getBoldTypeface(getContext()));
			setPadding(DimensionUtils.dpToPixelsInt(1, getContext()), 0, DimensionUtils.dpToPixelsInt(1, getContext()), 0);
		}
		super.setText(text, type);
	}
}
