/*
 * Draws a horizontal row of ring-shaped dots joined by a line, sized from dimension resources and
 * laid out across the canvas clip bounds. Each dot is a filled circle in the line color with a
 * smaller circle in the inner color on top. The alpha of every color is scaled by the drawable
 * alpha.
 */
package app.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calvalio.CAL.R;
import androidx.core.content.ContextCompat;

public class DotIndicatorDrawable extends Drawable {
    private Paint paint;
    private int dotCount = 4;
    private int lineWidth;
    private int whiteDotSize;
    private int colorDotSize;
    private int innerDotColor;
    private int lineColor;
    private Rect clipBounds = new Rect();
    private int alpha = 255;

    public DotIndicatorDrawable(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources res = context.getResources();
        whiteDotSize = res.getDimensionPixelSize(R.dimen.white_dot_size);
        colorDotSize = res.getDimensionPixelSize(R.dimen.color_dot_size);
        lineWidth = res.getDimensionPixelSize(R.dimen.color_polyline_size);
        innerDotColor = ContextCompat.getColor(context, R.color.background_level_2);
        lineColor = 0xff000000;
    }

    public void setDotCount(int count) {
        dotCount = count;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Layout uses the size of the clip rectangle with x starting at 0, not getBounds().
        canvas.getClipBounds(clipBounds);
        int width = clipBounds.width();
        float left = 0;
        float y = clipBounds.height() / 2f;
        float right = width;
        int margin;

        setPaintColor(lineColor);
        paint.setStrokeWidth(lineWidth);

        left += colorDotSize / 2f;
        right -= colorDotSize / 2f;

        // The line runs between the centers of the first and last dots.
        canvas.drawLine(left, y, right, y, paint);

        // Needs a dotCount of at least 2, since the spacing divides by dotCount - 1. Integer
        // division truncates: width 100, dot size 10 and four dots give a spacing of 30 and
        // centers at 5, 35, 65 and 95.
        margin = (width - colorDotSize) / (dotCount - 1);
        for (int i = 0; i < dotCount; i++) {
            setPaintColor(lineColor);
            canvas.drawCircle(margin * i + colorDotSize / 2f, y, colorDotSize / 2f, paint);

            setPaintColor(innerDotColor);
            canvas.drawCircle(margin * i + colorDotSize / 2f, y, whiteDotSize / 2f, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    private void setPaintColor(int color) {
        paint.setColor(color);
        // Scales the color's own alpha by the drawable alpha: a color alpha of 0x80 at drawable
        // alpha 128 gives 64.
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
