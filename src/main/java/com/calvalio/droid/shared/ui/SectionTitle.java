/*
 * A section header: a title text and a separator line inflated from cell_section_title. Styled
 * attributes give the title, its color (secondary text by default) and the separator color. The
 * separator is colored at once, while the title and its color are stored and applied in
 * onFinishInflate. setTitle(String) changes the title later, and setTitle(ScheduleItemSection)
 * restyles the header with a date, smaller text, set padding and inset separator.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleItemSection;
import com.calvalio.droid.shared.util.SmartStringFormatter;
import androidx.core.content.ContextCompat;


public class SectionTitle extends FrameLayout {
	@BindView(R.id.title) protected TextView titleText;
	@BindView(R.id.separator) protected View separator;

	private String title;
	private int textColor;

	public SectionTitle(@NonNull Context context) {
		this(context, null);
	}

	public SectionTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectionTitle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * Attributes are read by index into SECTION_TITLE: 0 separator color, 1 title, 2 text color.
	 * Without attributes the separator keeps its layout color and the title stays null.
	 */
	private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
		inflate(getContext(), R.layout.cell_section_title, this);
		ButterKnife.bind(this);

		textColor = ContextCompat.getColor(getContext(), R.color.secondary_text);
		int separatorColor = ContextCompat.getColor(getContext(), R.color.separator);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SECTION_TITLE);

			title = typedArray.getString(1);
			textColor = typedArray.getColor(2, textColor);
			separatorColor = typedArray.getColor(0, separatorColor);

			typedArray.recycle();

			separator.setBackgroundColor(separatorColor);
		}
	}

	public TextView getTitleText() {
		return titleText;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleText.setTextColor(textColor);
		titleText.setText(title);
	}

	public void setTitle(String title) {
		this.title = title;
		titleText.setTextColor(textColor);
		titleText.setText(title);
	}

	/**
	 * All caps applies only on API 28 and later, and setTitle(String) undoes none of these
	 * changes, resetting only text and color.
	 */
	public void setTitle(ScheduleItemSection section) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			this.titleText.setAllCaps(true);
		}

		SmartStringFormatter.setSmartTextWithFlags(
				section.getHeaderDate(), this.titleText, false, false);

		titleText.setTextColor(ContextCompat.getColor(titleText.getContext(), R.color.secondary_text));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		int paddingStart = titleText.getResources().getDimensionPixelSize(R.dimen.section_title_text_padding_left_top);
		int paddingEnd = titleText.getResources().getDimensionPixelSize(R.dimen.section_title_text_padding_right);
		int paddingBottom = titleText.getResources().getDimensionPixelSize(R.dimen.section_title_text_padding_bottom);
		titleText.setPadding(paddingStart, paddingStart, paddingEnd, paddingBottom);

		int separatorMargin = titleText.getResources().getDimensionPixelSize(R.dimen.section_title_separator_margin);
		// Requires the separator's layout params to be FrameLayout.LayoutParams; any other type
		// makes the cast throw ClassCastException.
		LayoutParams layoutParams = (LayoutParams) separator.getLayoutParams();
		layoutParams.leftMargin = separatorMargin;
		layoutParams.rightMargin = separatorMargin;
		separator.setLayoutParams(layoutParams);
	}
}
