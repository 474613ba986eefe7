/*
 * Paints a rounded, filled button background with an optional border, one-pixel top and bottom
 * highlight bars, and a translucent dark overlay while pressed. Colors are set directly through
 * setColors or taken from a NearbyService, and each setter invalidates only when a value changes.
 * onStateChange tracks the pressed state so that draw can add the overlay.
 */
package app.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;

import com.calvalio.droid.shared.model.cpp.NearbyService;

public class RoundedButtonDrawable extends StateListDrawable {

    private RectF bounds = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor;
    /**
     * Black at alpha 0x20, laid over the fill to darken a pressed button.
     */
    private int pressedColor = 0x20000000;
    private int borderColor;
    private int borderWidth;
    private float cornerRadius;
    private boolean pressed;
    private int alpha = 255;
    private int topBarColor;
    private int bottomBarColor;

    public RoundedButtonDrawable(Context context) {
    }

    public void setColors(int fillColor, int topBarColor, int bottomBarColor) {
        if (this.fillColor != fillColor || this.topBarColor != topBarColor || this.bottomBarColor != bottomBarColor) {
            this.fillColor = fillColor;
            this.topBarColor = topBarColor;
            this.bottomBarColor = bottomBarColor;
            invalidateSelf();
        }
    }

    public void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius != cornerRadius) {
            this.cornerRadius = cornerRadius;
            invalidateSelf();
        }
    }

    public void setService(NearbyService service, Context context) {
        applyServiceColors(service, null, context);
    }

    public void applyServiceColors(NearbyService mainService, NearbyService auxiliaryService, Context context) {
        // Takes the fill and bottom bar colors from mainService and sets the top bar color to 0,
        // so no top bar is drawn for services.
        setColors(mainService.getBackgroundColor(context), 0, mainService.getBottomGlossColor(context));
    }

    @Override
    public void draw(Canvas canvas) {
        // A fill color of 0 is fully transparent black, and in that case nothing is drawn, not
        // even the border or the overlay.
        if (fillColor == 0) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        bounds.set(0, 0, width, height);

        // With a border, the whole rectangle is first painted in the border color. The fill is
        // then drawn over a rectangle inset by half the border, which leaves the border visible
        // around it.
        if (borderWidth != 0) {
            setPaintColor(borderColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            bounds.inset(borderWidth / 2f, borderWidth / 2f);
        }

        setPaintColor(fillColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        if (topBarColor != 0) {
            setPaintColor(topBarColor);
            // Each bar is one pixel tall and spans between the corner radii so that it does not
            // cross the rounded corners; the bottom bar is drawn only when there is no border.
            canvas.drawRect(cornerRadius, borderWidth, width - cornerRadius, borderWidth + 1, paint);
        }

        if (borderWidth == 0 && bottomBarColor != 0) {
            setPaintColor(bottomBarColor);
            canvas.drawRect(cornerRadius, height - 1 - borderWidth, width - cornerRadius, height - borderWidth, paint);
        }

        if (pressed) {
            setPaintColor(pressedColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The pressed flag is recomputed from scratch on each state set, and returning true when
        // it changes makes the framework redraw.
        boolean wasPressed = pressed;
        pressed = false;
        if (stateSet != null) {
            for (int i : stateSet) {
                if (i == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }
        }

        return super.onStateChange(stateSet) || wasPressed != pressed;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        // Multiplies the color's own alpha by the drawable alpha, so pressedColor's 32 at alpha
        // 128 gives 16.
        paint.setAlpha((color >>> 24) * alpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
