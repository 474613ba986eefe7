/*
 * Draws a rounded rectangle in one fill colour, then repaints its lower half only with the same
 * rounded shape under a vertical gradient between two gloss colours. Both setColors and a bounds
 * change rebuild the gradient shader, and draw uses the RectF copied on each bounds change.
 */
package com.calvalio.droid.shared.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.calvalio.droid.shared.util.DimensionUtils;

/**
 * A cell's rounded background: its fill colour, with a gloss that runs from the first gloss colour
 * to the second across the lower half.
 */
public class CellBackground extends Drawable {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;
    private final RectF bounds = new RectF();
    /**
     * The gloss colours are kept because the gradient fixes its colours when built, so each bounds
     * change must rebuild it from these.
     */
    private int glossTop;
    private int glossBottom;

    public CellBackground(Context context) {
        cornerRadius = DimensionUtils.dpToPixels(8f, context);
    }

    public void setColors(int background, int glossTop, int glossBottom) {
        fillPaint.setColor(background);
        this.glossTop = glossTop;
        this.glossBottom = glossBottom;
        // getBounds() is the current size, so a colour change keeps the gradient placed on the
        // cell already laid out.
        updateGloss(getBounds());
        invalidateSelf();
    }

    private void updateGloss(Rect rect) {
        // x stays 0 at both ends, so the gradient runs only vertically: for bounds 0..100 tall it
        // goes from y=50 to y=100, and CLAMP keeps the end colours beyond them.
        glossPaint.setShader(new LinearGradient(0, rect.exactCenterY(), 0, rect.bottom, glossTop, glossBottom, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
        updateGloss(rect);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.save();
        // Clipping to the lower half lets the second round rect cover only that half while keeping
        // the bottom corners rounded.
        canvas.clipRect(bounds.left, bounds.centerY(), bounds.right, bounds.bottom);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, glossPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        glossPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        glossPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave pixels uncovered, so the result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
