/*
 * Used by TextAppearance to read its colours and to choose a font-family attribute index. The
 * other helpers resolve drawables, dimensions that point at theme attributes, text appearance
 * styles and font-scale thresholds. Each reads one index of an array the caller owns and leaves
 * recycling it to the caller. The exception is resolveDimensionPixelSize, which recycles the theme
 * array it obtains itself.
 */
package appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Static helpers that read styled attributes, preferring to load a referenced resource through
 * AppCompatResources over the array's own value.
 */
public class ThemeAttributes {

    /**
     * A resource reference is loaded through AppCompatResources first. If the index is absent, holds
     * no reference, or the loader returns null, the array's own value is used.
     */
    public static ColorStateList resolveColorStateList(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null)
                    return colorStateList;
            }
        }
        // On API 15 and below, the plain colour is tried first and wrapped as a single-colour
        // list. Because -1 doubles as the not-found marker, an opaque white value, which equals
        // -1, skips this branch and falls through to getColorStateList.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = typedArray.getColor(index, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }
        return typedArray.getColorStateList(index);
    }

    public static ColorStateList resolveCompatColorStateList(
            Context context,
            TintTypedArray typedArray,
            int index
    ) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int color = typedArray.getColor(index, -1);
            if (color != -1) {
                return ColorStateList.valueOf(color);
            }
        }
        return typedArray.getColorStateList(index);
    }

    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int index, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        // Only a value of TYPE_ATTRIBUTE, a reference to a theme attribute, is resolved through
        // the theme. A missing index or any other type uses the array's own dimension or
        // defaultValue.
        if (!typedArray.getValue(index, typedValue) || typedValue.type != TypedValue.TYPE_ATTRIBUTE) {
            return typedArray.getDimensionPixelSize(index, defaultValue);
        }
        // A one-element array holding the referenced attribute ID, so index 0 of the result is
        // that attribute's value in the current theme. The array is recycled before returning.
        TypedArray refDimenArray = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
        int result = refDimenArray.getDimensionPixelSize(0, defaultValue);
        refDimenArray.recycle();
        return result;
    }

    public static Drawable resolveDrawable(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    static int getIndexIfPresent(TypedArray typedArray, int lid, int deprecatedId) {
        // Returns lid when the array sets it and otherwise deprecatedId, without checking whether
        // deprecatedId is set.
        return (!typedArray.hasValue(lid)) ? deprecatedId : lid;
    }

    public static TextAppearance createTextAppearance(Context context, TypedArray array, int index) {
        // Returns null when the index is unset or is not a resource reference; otherwise it builds
        // a new TextAppearance on each call.
        if (array.hasValue(index)) {
            int textAppearanceId = array.getResourceId(index, 0);
            if (textAppearanceId != 0) {
                return new TextAppearance(context, textAppearanceId);
            }
        }
        return null;
    }

    public static boolean isLargeFontScale(Context context) {
        // Both thresholds are inclusive: a fontScale of exactly 1.3 counts as large, and 2.0
        // counts as extra large, which is also large.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        return context.getResources().getConfiguration().fontScale >= 2f;
    }
}
