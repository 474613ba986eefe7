/*
 * Shows an image inline in text in place of a span's characters, drawing fallback text until an
 * image is available. The first constructor loads a named drawable at once. The second asks
 * IconRepository for bitmaps and installs the first one later from the load callback, then asks
 * the host view to lay out and redraw. Text layout calls getSize first, which returns the width
 * and widens the line's font metrics for the chosen Align. draw then moves the canvas so the image
 * sits in the same place. Both methods read the drawable's bounds, so bounds must be set whenever
 * the drawable changes.
 */
package com.calvalio.droid.shared.ui.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.view.View;

import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.ImageLoader;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.ImageType;

import java.util.List;

public class RouteImageSpan extends ReplacementSpan {
    private Drawable drawable;
    /**
     * -1 means no alpha has been set; any other value is applied to a drawable installed by the
     * load callback.
     */
    private int alpha = -1;
    private Align align;
    private String text;
    /**
     * Pixels per dp, used to push bottom-aligned images one dp below the baseline.
     */
    private float density;

    public enum Align {
        center, top, bottom
    }

    public RouteImageSpan(View view, String path, Align align) {
        drawable = ImageLoader.getDrawableByName(view.getContext(), path);
        this.align = align;
        density = DimensionUtils.dpToPixels(1.0F, view.getContext());
        // getSize and draw rely entirely on the bounds, so a drawable with zero-width bounds would
        // take no space and draw nothing; intrinsic size is used instead.
        if (drawable != null && drawable.getBounds().width() == 0) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // With no fallback text, a missing drawable gives zero width and draws nothing.
        text = null;
    }

    /**
     * The image arrives asynchronously, so until the callback runs, drawable is null and text is
     * measured and drawn instead.
     */
    public RouteImageSpan(View view, String url, String text, int heightDp, ImageType type,
                          int tintColor, int badgeColor, Align align) {

        this.text = text;
        this.align = align;
        density = DimensionUtils.dpToPixels(1.0F, view.getContext());
        IconRepository loader = IconRepository.of(url);
        loader.setImageType(type);
        loader.setTintColor(tintColor);
        loader.setBorderColor(badgeColor);
        loader.setSizeDp(heightDp);
        loader.loadBitmaps(view.getContext(),
                (success, images) -> onImagesLoaded(view, type, tintColor, success, images));
    }

    private void onImagesLoaded(View view, ImageType type, int tintColor, boolean success, List<Bitmap> images) {
        // Only the first bitmap is used; a failed load or an empty list leaves the fallback text
        // in place.
        Bitmap bitmap = success && !images.isEmpty() ? images.get(0) : null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(view.getResources(), bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Only MONO images are tinted, and a tint color of 0 means no tint.
            if (type == ImageType.MONO && tintColor != 0) {
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (alpha != -1) {
                drawable.setAlpha(alpha);
            }
            // The new image changes the span's width and metrics, so getSize must run again before
            // the redraw.
            view.requestLayout();
            view.invalidate();
        }
    }

    public void setTint(int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the color filter does not change other
            // drawables that share the same resource; if the image has not loaded yet this call
            // does nothing.
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // Draws the drawable aligned to the text line, or the fallback text while no drawable is loaded.
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.save();
        if (drawable == null) {
            if (this.text != null) {
                canvas.drawText(this.text, x, y, paint);
            }
        } else {
            switch (align) {
                case center:
                    // Centers the image on the text's ascent-to-descent box: with ascent -30,
                    // descent 8 and a 40px image, the top lands at y - 30 - (40 - 30 - 8) / 2 = y
                    // - 31, so both midpoints are at y - 11.
                    canvas.translate(x, y + paint.ascent() - (drawable.getBounds().height() + paint.ascent() - paint.descent()) / 2);
                    break;
                case top:
                    canvas.translate(x, top);
                    break;
                case bottom:
                    // The image's bottom edge sits on the baseline, shifted down by one dp.
                    canvas.translate(x, y - drawable.getBounds().height() + density);
                    break;
            }
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    // Returns the width of the drawable (or of the fallback text); the font metrics are enlarged to fit the drawable.
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (drawable == null) {
            if (TextUtils.isEmpty(this.text)) return 0;
            // Rounded because the paint measures in fractional pixels.
            return Math.round(paint.measureText(this.text));
        } else {
            Rect bounds = drawable.getBounds();
            if (fm != null) {
                switch (align) {
                    case center:
                        // Half of any extra image height is added above and below the line. For
                        // example, with top -35, bottom 10 and a 60px image, add = round(7.5) = 8,
                        // giving top -43 and bottom 18; a shorter image leaves the metrics
                        // unchanged.
                        int textHeight = fm.bottom + -fm.top;
                        int add = (int) Math.round((bounds.height() - textHeight) / 2.0);
                        if (add > 0) {
                            fm.top -= add;
                            fm.bottom += add;
                        }
                        break;
                    case bottom:
                        // The line's whole ascent becomes the image height and nothing is reserved
                        // below the baseline, which matches draw placing the image's bottom on the
                        // baseline.
                        fm.ascent = -bounds.bottom;
                        fm.descent = 0;
                        fm.top = fm.ascent;
                        fm.bottom = 0;
                        break;
                    case top:
                        // Here the full height difference is added below; add can be negative when
                        // the image is shorter than the text, which shrinks the bottom.
                        textHeight = fm.bottom + -fm.top;
                        add = Math.round(bounds.height() - textHeight);
                        fm.top = 0;
                        fm.bottom += add;
                        break;
                }
            }
            // Bounds always start at x 0 in this class, so right equals the image width.
            return bounds.right;
        }
    }
}
