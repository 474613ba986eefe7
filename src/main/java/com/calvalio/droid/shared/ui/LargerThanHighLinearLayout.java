/*
 * Keeps a LinearLayout from being taller than wide by squaring it after the normal measure pass.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LargerThanHighLinearLayout extends LinearLayout {
    public LargerThanHighLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width grows: a measured 40x60 becomes 60x60, and the new width is not checked
        // against widthMeasureSpec.
        if (getMeasuredWidth() < getMeasuredHeight())
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
