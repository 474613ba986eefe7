/*
 * Draws a span of text as a bubble. A run of one character becomes a circle in the border color
 * with the character centred in it. A longer run becomes a rounded rectangle: it is filled, then
 * drawn again one pixel smaller in the border color, with the text inset by the horizontal
 * padding. getSize reserves the text width plus the padding on both sides, and draw uses that same
 * width for the rectangle.
 */
package app.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class BubbleSpan extends ReplacementSpan {
    private int textColor;
    private int borderColor;
    private int fillColor;
    private float horizontalPadding;
    private int cornerRadius;
    private RectF bounds;
    private Rect textBounds;
    private int alpha;
    /**
     * Zero or less keeps the bubble at full line height. A positive value caps the rectangle's
     * height by moving its top down toward bottom.
     */
    private float maxHeight = 0;

    public BubbleSpan(int textColor, int borderColor, float horizontalPadding, int cornerRadius) {
        // Uses the text color as the fill color and 255 as the alpha.
        this(textColor, textColor, borderColor, horizontalPadding, cornerRadius, 255);
    }

    public BubbleSpan(int textColor, int borderColor, float horizontalPadding, int cornerRadius, int alpha) {
        this(textColor, textColor, borderColor, horizontalPadding, cornerRadius, alpha);
    }

    /**
     * Only this constructor takes a separate fill color.
     */
    public BubbleSpan(int textColor, int fillColor, int borderColor, float horizontalPadding, int cornerRadius, int alpha) {
        this.textColor = textColor;
        this.fillColor = fillColor;
        this.borderColor = borderColor;
        this.horizontalPadding = horizontalPadding;
        this.cornerRadius = cornerRadius;
        this.alpha = alpha;
        bounds = new RectF();
        textBounds = new Rect();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // These bounds cover the whole CharSequence, not just start to end, and they drive the
        // vertical centring below.
        paint.getTextBounds(text.toString(), 0, text.length(), textBounds);
        if (end - start == 1) {
            paint.setColor(borderColor);
            paint.setAlpha(alpha);
            int measuredHeight = bottom - top;
            // Both halves use integer division. For example, a line height of 40 and a text height
            // of 15 give a baseline of 20 + 7 = 27.
            float textY = measuredHeight / 2 + textBounds.height() / 2;
            float radius = measuredHeight / 2;
            canvas.drawCircle(radius, radius, radius, paint);
            paint.setColor(textColor);
            float textX = radius - paint.measureText(text, start, end) / 2f;
            canvas.drawText(text, start, end, textX, textY, paint);
        } else {
            float newTop = top;
            // For example, with bottom - top = 50 and maxHeight = 30, the top moves to bottom -
            // 30.
            if (maxHeight > 0 && bottom - top > maxHeight) {
                newTop = bottom - maxHeight;
            }
            bounds.set(x, newTop, x + paint.measureText(text, start, end) + horizontalPadding * 2, bottom);
            paint.setColor(fillColor);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            // The second rectangle is inset one pixel on each side, so the border-colored shape
            // sits inside the filled one.
            bounds.inset(1, 1);
            paint.setColor(borderColor);
            // setAlpha comes after setColor because setColor replaces the alpha. The fill keeps
            // its color's own alpha.
            paint.setAlpha(alpha);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            paint.setColor(textColor);
            // The baseline comes from the full line height, not from the capped top.
            float textY = (bottom - top) / 2 + textBounds.height() / 2;
            canvas.drawText(text, start, end, x + horizontalPadding, textY, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Must match the rectangle width that draw uses, rounded to whole pixels.
        return Math.round(paint.measureText(text, start, end) + horizontalPadding * 2);
    }
}
