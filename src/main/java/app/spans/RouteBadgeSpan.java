/*
 * Draws a badge in place of the spanned text: two strings side by side, each in its own typeface.
 * They sit over a filled circle when they hold exactly one character in total, and over a rounded
 * rectangle otherwise. getSize measures both strings and stores their combined bounds and the gap
 * between them in fields, and draw reads those fields, so draw relies on getSize having run first
 * with the same paint. setTypefaces supplies the two faces that both methods use.
 */
package app.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public class RouteBadgeSpan extends ReplacementSpan {
    private String firstText;
    private String secondText;
    private int textColor;
    private int circleColor;
    private float padding;
    private int cornerRadius;
    private Typeface firstTypeface;
    private Typeface secondTypeface;
    private RectF backgroundRect;

    private Rect textBounds;
    private int gap;

    /**
     * Parameter order puts secondText first and firstText last.
     */
    public RouteBadgeSpan(String secondText, int textColor, int circleColor, int padding, int cornerRadius, String firstText) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.textColor = textColor;
        this.circleColor = circleColor;
        this.padding = padding;
        this.cornerRadius = cornerRadius;
        this.backgroundRect = new RectF();
        this.textBounds = new Rect();
    }

    public void setTypefaces(Typeface firstTypeface, Typeface secondTypeface) {
        this.firstTypeface = firstTypeface;
        this.secondTypeface = secondTypeface;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        // For text taller than wide, getSize reserved the height as the width, so x moves right by
        // half the difference to center the badge.
        if (textBounds.height() > textBounds.width()) {
            x += (textBounds.height() - textBounds.width()) / 2f;
        }

        // Horizontal center of the text area, one padding in from the left edge.
        int textX = (int)(x + (textBounds.width() / 2f) + padding);
        float centerY = top + (bottom - top) / 2f;
        int topCenter = (int) centerY;

        if (firstText.length() + secondText.length() == 1) {
            paint.setColor(circleColor);
            canvas.drawCircle(textX, centerY, Math.max(textBounds.width(), textBounds.height()) / 2f + padding, paint);
        }
        else {
            backgroundRect.set(x, top, x + padding * 2f + textBounds.width(), bottom);
            paint.setColor(circleColor);
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        }

        Rect bounds = new Rect();
        paint.setColor(textColor);

        if (firstText.length() > 0) {
            paint.setTypeface(firstTypeface);
            paint.getTextBounds(firstText, 0, firstText.length(), bounds);
            // Subtracting the bounds' exact center puts the text's visual center at textX and at
            // the middle of the line.
            canvas.drawText(firstText, 0, firstText.length(), textX - textBounds.exactCenterX(), topCenter - textBounds.exactCenterY(), paint);
        }

        if (secondText.length() > 0) {
            paint.setTypeface(secondTypeface);
            // The second string starts after the first one's right edge plus the gap; with no
            // first string, bounds stays empty and both start at the same point.
            canvas.drawText(secondText, 0, secondText.length(), textX - textBounds.exactCenterX() + bounds.right + gap, topCenter - textBounds.exactCenterY(), paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Rect firstSize = new Rect();
        Rect secondSize = new Rect();

        // Padding separates the two strings only when both are non-empty.
        gap = firstText.length() > 0 && secondText.length() > 0 ? (int) padding : 0;

        if (firstText.length() > 0) {
            paint.setTypeface(firstTypeface);
            paint.getTextBounds(firstText, 0, firstText.length(), firstSize);
        }

        if (secondText.length() > 0) {
            paint.setTypeface(secondTypeface);
            paint.getTextBounds(secondText, 0, secondText.length(), secondSize);
        }

        // The second box is moved past the first box's right edge plus the gap before the union,
        // so a first right edge of 20, a gap of 4 and a second width of 15 give a right edge of
        // 39.
        textBounds.set(firstSize);
        if (textBounds.right != 0) {
            secondSize.offset(textBounds.right + gap, 0);
        }
        textBounds.union(secondSize);

        // The line reserves the badge height plus padding above the baseline and padding below it.
        if (fm != null) {
            fm.ascent = fm.top = (int)(-textBounds.height() - this.padding);
            fm.bottom = (int)this.padding;
            fm.descent = 0;
        }
        // Width is the larger of height and width plus padding on both sides, so a one-character
        // badge gets a square area for its circle.
        return (int)(Math.max(textBounds.height(), textBounds.width()) + this.padding * 2);
    }
}
