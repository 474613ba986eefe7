package graphics;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/** Colour arithmetic on packed ARGB ints. */
public final class ColorMath {
    private ColorMath() {
    }

    /** The colour with its alpha replaced, alpha 0-255. */
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int setAlphaComponent(int color, int alpha) {
        return withAlpha(color, alpha);
    }

    public static int mix(int color, int alpha) {
        return withAlpha(color, alpha);
    }

    /** Hue, saturation and value of the colour into hsv[0..2]. */
    public static void colorToComponents(int color, float[] hsv) {
        Color.colorToHSV(color, hsv);
    }

    public static int componentsToColor(float[] hsv) {
        return Color.HSVToColor(hsv);
    }
}
