/*
 * Draws the text passed to the constructor, not the spanned characters, on a rounded background
 * whose height is the text size plus padding. measure computes the width as the text width plus
 * three paddings. It also enlarges the given font metrics so the line is tall enough for the pill.
 * getSize calls it with the layout's metrics and may widen a centred pill, while draw recomputes
 * the width and places the background and text.
 */
package app.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.calvalio.droid.shared.util.DimensionUtils;

public class PillSpan extends ReplacementSpan {
    private int textColor;
    private int backgroundColor;
    private float padding;
    private int cornerRadius;
    private boolean centered;
    private RectF bounds;
    private String text = "";

    public PillSpan(Context ctx, String text, int textColor, int backgroundColor, boolean centered) {
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        // Both the padding and the corner radius are 2dp converted to pixels.
        this.padding = DimensionUtils.dpToPixelsInt(2, ctx);
        this.cornerRadius = DimensionUtils.dpToPixelsInt(2, ctx);
        this.centered = centered;
        bounds = new RectF();
        this.text = text;
    }

    private int measure(Paint paint, Paint.FontMetricsInt fm) {
        if (fm == null)
            fm = paint.getFontMetricsInt();
        if (fm != null) {
            int h = fm.bottom - fm.top;
            // For example, a text size of 40, padding 4 and h 36 give p = 4, so top and bottom
            // each grow by 4. If h exceeds textSize + padding, p is not positive and fm stays as
            // it was.
            int p = (int) Math.round((paint.getTextSize() + padding - h) / 2D);
            if (p > 0) {
                fm.top -= p;
                fm.bottom += p;
            }
        }

        return Math.round(paint.measureText(text) + padding * 3F);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float leftX;
        float diameter = paint.getTextSize() + padding;
        float h = (bottom - top - diameter) / 2F;
        int iH = (int) (top + h);
        // The width is the text width plus two paddings.
        float width = measure(paint, paint.getFontMetricsInt()) - padding;
        if (centered && diameter > width) {
            // Short text is centered inside a pill at least as wide as it is tall
            leftX = diameter / 2F + x - paint.measureText(this.text) / 2F;
            width = diameter;
        } else {
            leftX = padding + x;
        }

        // The pill is vertically centred in the line: iH sits halfway through the space that the
        // diameter leaves.
        bounds.set(x, iH, width + x, iH + diameter);

        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        // ascent is negative, so this baseline centres the glyph box inside the pill.
        float centerY = iH + (diameter - (paint.descent() + paint.ascent())) / 2F;

        paint.setColor(textColor);
        canvas.drawText(this.text, 0, this.text.length(), leftX, centerY, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int w = measure(paint, fm);
        float diameter = paint.getTextSize() + padding;
        // For example, a text size of 20 and padding 4 give a diameter of 24. Short text 6 wide
        // gives w = 18, which is less than 28, so w becomes 28 while draw fills only 24.
        if (centered && w < diameter + padding)
            w = Math.round(diameter + padding);
        return w;
    }
}
