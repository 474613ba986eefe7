/*
 * Swaps in a given typeface for both measuring and drawing text. Any bold or italic style that the
 * paint's old typeface had, and the new one lacks, is faked with fake-bold text or a skew.
 */
package com.calvalio.droid.shared.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    private void applyTypeface(Paint ds) {
        // These are the style bits the old paint asked for that the new typeface lacks. A null
        // typeface counts as NORMAL. For example, a BOLD_ITALIC paint given a BOLD typeface leaves
        // only ITALIC, so only the skew is applied.
        int fakeStyle = (ds.getTypeface() == null ? Typeface.NORMAL : ds.getTypeface().getStyle()) & ~typeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            ds.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            ds.setTextSkewX(-0.25f);
        }

        ds.setTypeface(typeface);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint);
    }
}
