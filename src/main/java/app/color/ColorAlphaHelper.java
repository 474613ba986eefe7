/*
 * Blends an overlay color into the theme's surface color by a factor that grows with an amount
 * argument. The constructor reads the overlay flag, overlay color, surface color and screen
 * density once. applyTint changes a color only when the overlay flag is on and the color matches
 * the surface color (alpha ignored); blendColor then layers the overlay color at a logarithmic
 * factor and puts the caller's alpha back.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.color.MaterialColors;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.R;

public class ColorAlphaHelper {
    private final boolean tintEnabled;
    private final int alphaLevel;
    /**
     * Surface color from colorSurface, the only color applyTint will change.
     */
    private final int targetColor;
    private final float density;

    public ColorAlphaHelper(Context context) {
        this.tintEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.alphaLevel = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.targetColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private boolean isTargetColor(int color) {
        // Forcing full opacity lets a translucent surface color still match targetColor.
        return ColorUtils.setAlphaComponent(color, 255) == targetColor;
    }

    public float computeBlendFactor(float meter) {
        // A non-positive density or amount gives factor 0, so the color comes back unblended.
        if (density <= 0 || meter <= 0) return 0;
        // With meter equal to density, log1p(1) is about 0.693, so the factor is (4.5 * 0.693 + 2)
        // / 100, about 0.051; the min caps it at 1.
        return Math.min((4.5f * (float) Math.log1p(meter / density) + 2) / 100, 1);
    }

    public int blendColor(int color, float meter) {
        float blendFactor = computeBlendFactor(meter);
        int alpha = Color.alpha(color);
        // Layers alphaLevel over the opaque color and then restores the original alpha, so
        // transparency survives the blend.
        return ColorUtils.setAlphaComponent(MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), alphaLevel, blendFactor), alpha);
    }

    public int applyTint(int color, float amount) {
        if (!tintEnabled) return color;
        if (!isTargetColor(color)) return color;
        return blendColor(color, amount);
    }

    public int tintTarget(float amount) {
        return applyTint(targetColor, amount);
    }

    public boolean isEnabled() {
        return this.tintEnabled;
    }
}
