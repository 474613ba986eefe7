/*
 * Does colour arithmetic on packed ARGB ints: HSV darkening and shifting, alpha replacement,
 * linear blending, brightness checks, theme attribute lookup and hex parsing. Most helpers unpack
 * channels with android.graphics.Color, clamp them and repack.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

public final class ColorUtils {
    public static int darken(int color, float amount) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Value is scaled by 1 - amount, so amount 0.2 turns V 0.5 into 0.4. The result is opaque,
        // because HSVToColor(float[]) sets alpha to 255.
        hsv[2] -= hsv[2] * amount;
        if (hsv[2] < 0) hsv[2] = 0;
        return Color.HSVToColor(hsv);
    }

    public static int adjustHsv(int color, float dh, float ds, float dv) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] += dh;
        hsv[1] += ds;
        hsv[2] += dv;
        // Components are clamped, not wrapped, so a hue of 350 + 20 ends at 360 instead of 10.
        hsv[0] = Math.max(Math.min(hsv[0], 360), 0);
        hsv[1] = Math.max(Math.min(hsv[1], 1), 0);
        hsv[2] = Math.max(Math.min(hsv[2], 1), 0);
        return Color.HSVToColor(hsv);
    }

    public static int withAlpha(int alpha, int color) {
        if (alpha < 0)
            alpha = 0;
        if (alpha > 255)
            alpha = 255;
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int withAlphaPercent(int percent, int color) {
        if (percent < 0)
            percent = 0;
        if (percent > 100)
            percent = 100;
        // Integer division truncates, so 50 percent gives 255 * 50 / 100 = 127.
        return Color.argb(255 * percent / 100, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int blendColors(int color1, int color2, float ratio1) {
        // ratio1 weights color1 and the remainder weights color2. For example, 0.25 with reds 200
        // and 100 gives 50 + 75 = 125. Alpha is dropped.
        float ratio2 = 1 - ratio1;

        return Color.rgb(
                (int) (Color.red(color1) * ratio1 + Color.red(color2) * ratio2),
                (int) (Color.green(color1) * ratio1 + Color.green(color2) * ratio2),
                (int) (Color.blue(color1) * ratio1 + Color.blue(color2) * ratio2)
        );
    }

    public static boolean isLight(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Compares HSV value only: white (V 1.0) gives false and mid grey 0x808080 (V about 0.5)
        // gives true.
        return hsv[2] < 0.9;
    }

    public static boolean isDark(int color) {
        // This one exact colour is reported dark before the brightness test runs.
        if (color == 0xFF10CC69)
            return true;

        // Pure green gives 0.7152 * 255, about 182, and is not dark. Brightness of 128 or below
        // counts as dark.
        double brightness = (0.2126 * Color.red(color)) + (0.7152 * Color.green(color)) + (0.0722 * Color.blue(color));

        return !(128 < brightness);
    }

    public static int resolveThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * States are matched in order. Disabled, and enabled but neither pressed nor focused, both
     * take the theme's colorControlNormal. The empty set catches pressed or focused and takes
     * defaultColor.
     */
    public static ColorStateList createColorStateList(Context context, int defaultColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused},
                        new int[]{}
                },
                new int[]{
                        resolveAttrColor(context, androidx.appcompat.R.attr.colorControlNormal),
                        resolveAttrColor(context, androidx.appcompat.R.attr.colorControlNormal),
                        defaultColor
                }
        );
    }

    private static int resolveAttrColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static int parseHexColor(String hexColor) {
        // A nine-character "#RRGGBBAA" is reordered for Color.parseColor, so "#11223344" becomes
        // "#44112233". Bad input throws IllegalArgumentException.
        if (hexColor.length() == 9) {
            hexColor = "#" + hexColor.substring(7) + hexColor.substring(1, 7);
        }
        return Color.parseColor(hexColor);
    }

    public static int pickContrastIndex(int first, int second) {
        return ColorUtils.isLight(first) ? 0 : (ColorUtils.isLight(second) ? 1 : 2);
    }
}
