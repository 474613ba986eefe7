/*
 * Decides whether the default font can actually draw a string such as an emoji. From Android M on
 * it defers to Paint.hasGlyph. On older versions it compares measured widths and, when needed,
 * compares the pixels of a 10×10 white-on-black rendering with a rendering of the reference
 * character stored at construction. The constructor prepares the paint, bitmap, canvas and
 * reference measurements that every check reuses.
 */
package com.calvalio.droid.shared.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Arrays;

public class EmojiRenderableChecker {
    private final TextPaint paint;
    private final int[] pixels;
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final float mWidth;
    private final float replacementWidth;
    private final int[] replacementPixels;

    public EmojiRenderableChecker() {
        paint = new TextPaint();
        paint.setTextSize(10);
        paint.setColor(Color.WHITE);
        bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        pixels = new int[100];
        mWidth = paint.measureText("m");
        replacementWidth = paint.measureText("\ufffe");
        replacementPixels = new int[100];
        renderToPixels("\ufffe", replacementPixels);
    }

    /**
     * Clears to black, draws the text in white at size 10 wrapped to 10 px, then copies all 100
     * pixels row by row. Each call overwrites the shared bitmap.
     */
    private void renderToPixels(final String string, int[] pixelArray) {
        canvas.drawColor(0xff000000);
        StaticLayout staticLayout = new StaticLayout(string, new TextPaint(paint), 10, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        staticLayout.draw(canvas);
        bitmap.getPixels(pixelArray, 0, 10, 0, 0, 10, 10);
    }

    public boolean hasGlyph(final String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paint.hasGlyph(string);
        }

        // Before M, a null or empty string fails here with IllegalArgumentException.
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(string));

        float width = paint.measureText(string);

        if (width == 0f) {
            return false;
        }

        final int pointCount = string.codePointCount(0, string.length());

        // A sequence the font joins into one glyph measures narrower than its parts. For example,
        // two code points measuring 10 each sum to 20, so a total of 12 passes while a total of 20
        // returns false. Anything wider than two "m" widths is rejected before that.
        if (pointCount > 1) {
            if (width > mWidth * 2f) {
                return false;
            }

            float sumWidth = 0f;
            int i = 0;

            while (i < string.length()) {
                final int charCount = Character.charCount(string.codePointAt(i));
                sumWidth += paint.measureText(string, i, i + charCount);
                i += charCount;
            }

            if (width >= sumWidth) {
                return false;
            }
        }

        // The pixel comparison runs only when the width matches the reference. Identical pixels
        // mean the string drew just like the reference, so it counts as not renderable.
        if (width == replacementWidth) {
            try {
                renderToPixels(string, pixels);

                if (!Arrays.equals(pixels, replacementPixels)) {
                    return true;
                }
            } catch (NullPointerException ex) {
                new StringBuilder()
                    .append("[EmojiRenderableChecker] Unknown exception happened while checking emoji : $string ")
                    .append(ex);

                return true;
            }

            return false;
        }

        return true;
    }
}
