/*
 * Builds the context a view should inflate with. It resolves materialThemeOverlay from the view's
 * attributes, falling back to the given style attribute and default style resource. When an
 * overlay is found, the context is wrapped in a ContextThemeWrapper with it, and any android:theme
 * or app:theme value is then applied over that wrapper. When no overlay resolves, or the context
 * already wraps that same overlay, the input context is returned unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.calvalio.CAL.R;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Wraps a context in a theme overlay chosen from the view's attributes or style, then layers any
 * android:theme or app:theme on top.
 */
public class ThemeOverlays {
    private static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    private static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    private static int resolveThemeOverlayId(Context context, AttributeSet attrs) {
        // Index 0 is android:theme and index 1 is app:theme, following the order in themeAttrs;
        // android:theme wins when both are set, and 0 means neither is.
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int androidTheme = a.getResourceId(0, 0);
        int customTheme = a.getResourceId(1, 0);
        a.recycle();
        return androidTheme == 0 ? customTheme : androidTheme;
    }

    private static int resolveOverlayStyleId(Context context, AttributeSet attrs, int styleId, int defStyleRes) {
        // The style attribute and default style resource are consulted only when the attributes
        // themselves do not set materialThemeOverlay; 0 means no overlay was found anywhere.
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, styleId, defStyleRes);
        int overlayId = a.getResourceId(0, 0);
        a.recycle();
        return overlayId;
    }

    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int styleId, int defStyleRes) {
        int overlayId = resolveOverlayStyleId(context, attrs, styleId, defStyleRes);
        // True when the context is already a ContextThemeWrapper built from this same overlay id,
        // in which case the context is returned as is rather than wrapped again.
        boolean shouldApplyOverlay = context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlayId;

        if (overlayId != 0 && !shouldApplyOverlay) {
            Context wrapper = new ContextThemeWrapper(context, overlayId);

            int themeOverlayId = resolveThemeOverlayId(context, attrs);
            if (themeOverlayId != 0) {
                // force set to true lets the view's own theme attribute override values the
                // overlay has just set.
                wrapper.getTheme().applyStyle(themeOverlayId, true);
            }

            return wrapper;
        }

        return context;
    }
}
