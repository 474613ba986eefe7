/*
 * Converts dp and sp sizes to pixels using the display metrics of a Context or Resources, and
 * measures the pixel width of a string at a text size taken from a dimension resource. The float
 * converters delegate to TypedValue.applyDimension, and the int variants truncate toward zero.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;

public final class DimensionUtils {
    public static int dpToPixelsInt(int dp, Context context) {
        // With no context there are no display metrics, so the input is returned unscaled, as if
        // the density were 1.
        if (context == null) {
            return dp;
        }

        // The cast truncates. For example, 3dp at density 2.625 gives 7.875, which becomes 7.
        return (int) dpToPixels(dp, context);
    }

    public static int spToPixelsInt(int sp, Context context) {
        if (context == null) {
            return sp;
        }

        // This uses scaledDensity, which includes the user's font scale, and truncates. For
        // example, 14sp at 2.0 gives 28.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Returns the width of the tight bounds around the drawn glyphs, not the advance width. Null
     * or empty text returns 0 without touching the context.
     */
    public static int measureTextWidth(Context context, int textSizeResourceId, String wayNameString) {
        if (!TextUtils.isEmpty(wayNameString)) {
            Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            Rect textBounds = new Rect();
            tempPaint.setTextSize(context.getResources().getDimension(textSizeResourceId));
            tempPaint.getTextBounds(wayNameString, 0, wayNameString.length(), textBounds);
            return textBounds.width();
        } else {
            return 0;
        }
    }

    /**
     * Converts dp into a pixel value taking care of screen densities
     *
     * @param dp      dp
     * @param context context
     * @return dimension in pixels
     */
    public static float dpToPixels(float dp, Context context) {
        return dpToPixelsRes(dp, context.getResources());
    }

    /**
     * Multiplies dp by the display density. For example, 16dp at density 3.0 gives 48.0.
     */
    public static float dpToPixelsRes(float dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float spToPixels(float sp, Context context) {
        return spToPixelsRes(sp, context.getResources());
    }

    /**
     * Multiplies sp by the scaled density, so the result follows the user's font-size setting as
     * well as screen density.
     */
    public static float spToPixelsRes(float sp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }
}
