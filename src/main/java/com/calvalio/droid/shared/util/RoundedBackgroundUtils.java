/*
 * Sets the rounded background drawable on a view and tints it with SRC_ATOP, so the colour fills
 * only the drawable's visible shape.
 */
package com.calvalio.droid.shared.util;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvalio.CAL.R;

public final class RoundedBackgroundUtils {
    public static void tintRoundedBackground(View view, int color) {
        Resources res = view.getResources();
        Drawable background = androidx.core.content.res.ResourcesCompat.getDrawable(res, R.drawable.rounded_background, null);
        if (background != null) {
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            androidx.core.view.ViewCompat.setBackground(view, background);
        }
    };
}
