/*
 * Recolors text by setting the paint color both when the text is drawn and when it is measured.
 */
package app.spans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ColorSpan extends MetricAffectingSpan {
    private int color;

    public ColorSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setColor(color);
    }
}
