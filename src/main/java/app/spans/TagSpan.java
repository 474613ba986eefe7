/*
 * Draws text on a rounded, colored tag 17 dp tall, centered vertically in the line, with 3 dp
 * padding and 2 dp corners. measure supplies both the reported width and the growth of the line
 * height. With fitHeight the tag is at least as wide as it is tall.
 */
package app.spans;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.calvalio.droid.shared.util.DimensionUtils;

public class TagSpan extends ReplacementSpan {

    private String text = "";
    private int textColor;
    private int backgroundColor;
    private int height;
    private float padding;
    private int cornerRadius;
    private boolean fitHeight;
    private RectF bounds;

    /**
     * Width is the text plus three paddings. A line's fm grows evenly at top and bottom until the
     * line is at least as tall as the tag, so a 51 px tag over 40 px text gives a margin of
     * round(5.5) = 6.
     */
    private int measure(Paint paint, Paint.FontMetricsInt fm) {
        if (fm == null) {
            fm = paint.getFontMetricsInt();
        }

        if (fm != null) {
            final int textHeight =  fm.bottom - fm.top;
            final int margin =  (int)Math.round((height - textHeight) / 2.0);

            if (margin > 0) {
                fm.top -= margin;
                fm.bottom += margin;
            }
        }
        return Math.round(paint.measureText(this.text) + this.padding * 3);
    }

    public TagSpan(Context context, String text, int textColor, int bgColor, boolean fitHeight) {
        this.textColor = textColor;
        this.backgroundColor = bgColor;
        this.height = DimensionUtils.dpToPixelsInt(17, context);
        this.padding = DimensionUtils.dpToPixelsInt(3, context);
        this.cornerRadius = DimensionUtils.dpToPixelsInt(2, context);
        this.fitHeight = fitHeight;
        this.bounds = new RectF();
        this.text = text;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {

        int size = measure(paint, fm);

        // With fitHeight the reported width is at least the tag height plus one padding.
        if (fitHeight && size < (this.height + this.padding)) {
            size = Math.round(this.height + this.padding);
        }

        return size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        // Offset that centers the tag between top and bottom; the integer division drops half
        // pixels.
        int offset = (bottom - top - height) / 2;
        int top2 = top + offset;

        // The background is the measured width less one padding, leaving that padding as space
        // after the tag. A null fm makes measure adjust a new metrics object that the line never
        // sees.
        float spanWidth = measure(paint, null);
        spanWidth -= this.padding;
        float textX = x + this.padding;

        // A tag narrower than its height becomes a square, with the text centered in it.
        if (fitHeight && this.height > spanWidth) {
            spanWidth = this.height;
            textX = x + spanWidth / 2f - paint.measureText(this.text) / 2f;
        }

        this.bounds.set(x,
                top2,
                x + spanWidth,
                top2 + this.height);

        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, paint);

        // Centers the text's ascent-to-descent box in the tag, then subtracts the ascent to turn
        // that top into a baseline.
        float textY = top2 + (this.height - (paint.descent() - paint.ascent())) / 2 - paint.ascent();
        paint.setColor(this.textColor);
        canvas.drawText(this.text, 0, this.text.length(), textX, textY, paint);
    }
}
