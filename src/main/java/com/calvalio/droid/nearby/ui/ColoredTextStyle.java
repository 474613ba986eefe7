/*
 * A character span that sets the text paint's color at draw time, resolving the Colors value
 * against the stored context on every updateDrawState call; as an UpdateAppearance span it changes
 * appearance, not layout metrics.
 */
package com.calvalio.droid.nearby.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.calvalio.droid.shared.model.cpp.Colors;

public class ColoredTextStyle extends CharacterStyle implements UpdateAppearance {
    private Context context;
    private final Colors colors;

    public ColoredTextStyle(Context context, Colors colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(colors.get(context));
    }
}
