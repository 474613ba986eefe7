/*
 * Draws the bitmaps used as map markers: placemark pins above all, plus vehicle, own-position,
 * avatar, entrance, favorite, notification and review-emoji images. For placemarks,
 * getPlacemarkBitmapCached picks colors, a layout and a fill level, then looks in the static
 * iconCache. On a miss, createPlacemarkBitmap either composes a saved-location pin at once or asks
 * IconRepository for the icon, passing a DeferredResultCallback built from its arguments.
 * renderAndDeliver composes, caches and hands to a listener icon bitmaps supplied later.
 * composeMarker does the drawing: it tints a LayerDrawable chosen by layout, centers the icon on
 * it and, for level layouts, greys the unfilled part. initLayerDrawables builds those
 * LayerDrawables once and every call reuses them, so their color filters are set again before each
 * draw.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.go.dialog.ReviewDialog;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.MapLayerAnnotationInfo;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance state; every method is static and works on the static caches below, and no
 * Context is kept beyond the call it is passed to.
 */
public final class MapMarkerRenderer
{
    /**
     * Three-level bitmap cache: the outer key is the pair (layout, icon name), the next level is
     * keyed by placemark color, the innermost by fill step (-1 for non-level layouts). Lookups
     * depend on Pair equality of both fields.
     */
    private static final Map<Pair<MapLayerAnnotationInfo.LayoutType, String>, SparseArray<SparseArray<Bitmap>>> iconCache = new HashMap<>();
    /**
     * One LayerDrawable per layout, filled by initLayerDrawables; several layouts map to the same
     * instance, so a color filter set for one applies to the others too.
     */
    private static final Map<MapLayerAnnotationInfo.LayoutType, LayerDrawable> layerDrawables = new HashMap<>();
    /**
     * Created lazily by getBitmapPool and kept for the life of the process; clearCache does not
     * reset it.
     */
    private static BitmapDescriptor bitmapPool;

    // Level to step conversion constants
    private static final int MAX_LEVEL_STEPS = 10;
    /**
     * Fractional levels above one half are capped at 9 steps, so only a level of exactly 1 or more
     * yields the full 10.
     */
    private static final int CEIL_ROUNDING_TRESHOLD = 9; // * 1/MAX_LEVEL_STEPS

    /**
     * Maps a 0..1 level to 0..10 steps, rounding up but keeping partial levels off both ends.
     * Examples: 1.2 gives 10, -0.1 gives 0, 0.5 takes the last branch and gives ceil(5) = 5, 0.51
     * gives ceil(5.1) = 6.
     */
    static int levelToSteps(double level)
    {
        if (level >= 1) {
            return MAX_LEVEL_STEPS;
        } else if (level <= 0) {
            return 0;
        } else if (level > 0.5) {
            // Example: 0.95 gives ceil(9.5) = 10, capped to 9, so a nearly full level still shows
            // as not full.
            return Math.min((int) Math.ceil(level * MAX_LEVEL_STEPS), CEIL_ROUNDING_TRESHOLD);
        } else {
            // Example: 0.03 gives ceil(0.3) = 1, so any positive level shows at least one step. A
            // NaN level fails every comparison, reaches this branch and ends as 1, because (int)
            // NaN is 0.
            return Math.max((int) Math.ceil(level * MAX_LEVEL_STEPS), 1);
        }
    }

    /**
     * Drops only the composed placemark bitmaps; the shared LayerDrawables and the bitmap pool
     * stay as they are.
     */
    public static void clearCache()
    {
        iconCache.clear();
    }

    /**
     * Draws the badge's 16dp backing circle right away with the caller's paint (its current color
     * plus a new shadow), but only returns the badge drawable with its bounds set, so the caller
     * can draw it later on top of other layers.
     */
    private static Drawable drawCrowdsourceBadge(Context context, int borderWidth, Bitmap markerBitmap, Canvas canvas, Paint paint)
    {
        Drawable crowdsourceDrawable = AppCompatResources.getDrawable(context, R.drawable.happy_leecher_vehicle);
        int circleSize = DimensionUtils.dpToPixelsInt(16, context);
        int crowdsourceDrawableSize = DimensionUtils.dpToPixelsInt(16, context);
        // Places the badge center near the top-right corner: inset from the right edge by
        // borderWidth plus 2dp, and with its top edge at borderWidth from the top.
        int centerX = (markerBitmap.getWidth() - borderWidth) - DimensionUtils.dpToPixelsInt(2, context);

        int centerY = borderWidth + crowdsourceDrawableSize / 2;
        crowdsourceDrawable.setBounds(new Rect(
                centerX - (circleSize / 2),
                centerY - (crowdsourceDrawableSize / 2),
                centerX + (circleSize / 2),
                centerY + (crowdsourceDrawableSize / 2)));

        // The shadow stays on the caller's paint after this method returns.
        paint.setShadowLayer(DimensionUtils.dpToPixelsInt(7, context), 0, DimensionUtils.dpToPixelsInt(3, context), ContextCompat.getColor(context, R.color.black_trans_20));
        canvas.drawCircle(centerX, centerY, circleSize / 2, paint);
        return crowdsourceDrawable;
    }

    /**
     * Draws a rounded, shadowed pill in the given color with white 10sp text, anchored 40dp from
     * the left so it sits to the right of the vehicle circle.
     */
    private static void drawLabel(String label, Canvas canvas, int color, Context context)
    {
        int offsetX = DimensionUtils.dpToPixelsInt(40, context);
        int offsetY = DimensionUtils.dpToPixelsInt(5, context);
        int heightY = DimensionUtils.dpToPixelsInt(20, context);

        //region draw label background
        Paint labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
        labelBackgroundPaint.setColor(color);
        labelBackgroundPaint.setShadowLayer(DimensionUtils.dpToPixelsInt(7, context), 0, DimensionUtils.dpToPixelsInt(3, context), ContextCompat.getColor(context, R.color.black_trans_20));
        //endregion

        //region draw text
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        // If the custom font fails to load, the exception is reported to Crashlytics and the text
        // keeps the default typeface.
        try {
            paint.setTypeface(ResourcesCompat.getFont(context, R.font.interstate_regular));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        paint.setTextSize(DimensionUtils.spToPixelsInt(10, context));
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        float textWidth = paint.measureText(label);

        // The pill spans x = 40dp to 48dp + text width and y = 5dp to 20dp; the text starts at
        // 44dp, leaving 4dp on each side. For example, 30px of text at density 1 gives a pill from
        // 40 to 78px.
        RectF rectF = new RectF(offsetX, offsetY, DimensionUtils.dpToPixelsInt(48, context) + textWidth, heightY);
        canvas.drawRoundRect(rectF, DimensionUtils.dpToPixelsInt(10, context), DimensionUtils.dpToPixelsInt(10, context), labelBackgroundPaint);
        canvas.drawText(label, DimensionUtils.dpToPixelsInt(44, context), DimensionUtils.dpToPixelsInt(16, context), paint);
        //endregion
    }

    /**
     * Builds a final pin: draws the layout's LayerDrawable with layer 1 and layer 2 tinted,
     * centers the icon tinted with patternColor, greys the top part for level layouts and overlays
     * a checkmark when booked. The LayerDrawable must have at least three layers, because layers 1
     * and 2 are indexed directly.
     */
    private static Bitmap composeMarker(Context context, Pair<MapLayerAnnotationInfo.LayoutType, String> placemarkIcon, int level, int placemarkColor, int patternColor, boolean isBooked, Bitmap bitmap)
    {
        int minWidth = 32;

        // Seeds an empty color map for this key; the bitmap itself is stored only when a caller
        // passes the result to cacheBitmap.
        if (iconCache.get(placemarkIcon) == null)
            iconCache.put(placemarkIcon, new SparseArray<>());

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // In light mode the pin body uses a mix of the placemark color and black, weighted 0.9,
        // instead of the plain placemark color.
        int pinColor = ColorUtils.blendColors(placemarkColor, ContextCompat.getColor(context, R.color.raw_black), 0.9f);

        PorterDuffColorFilter placemarkPorterDuffColorFilter = new PorterDuffColorFilter(placemarkColor, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter patternPorterDuffColorFilter = new PorterDuffColorFilter(patternColor, PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter grayScalePorterDuffColorFilter;

        Bitmap finalBitmap;

        // Null for layouts that have no entry in the map, such as DEFAULT and DEFAULT_SELECTED; in
        // that case the icon is drawn alone at its own size.
        LayerDrawable pinDrawable = getLayerDrawables(context).get(placemarkIcon.first);

        int finalWidth;
        int finalHeight;
        float x = 0f;
        float y = 0f;

        if (pinDrawable != null) {
            finalWidth = pinDrawable.getBounds().width();
            finalHeight = pinDrawable.getBounds().height();
            // Centers the icon within the pin bounds. Example: bounds 60x80 at (0,0) with a 24x24
            // icon gives x = 18, y = 28. SAVED_LOCATION then moves it 2dp lower before the halving
            // below.
            x += (finalWidth - bitmap.getWidth()) / 2.0f + pinDrawable.getBounds().left;
            y += (finalHeight - bitmap.getHeight()) / 2.0f + pinDrawable.getBounds().top;
            if (placemarkIcon.first == MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION)
                y += DimensionUtils.dpToPixelsInt(2, context);
        } else {
            finalWidth = bitmap.getWidth();
            finalHeight = bitmap.getHeight();
        }

        // The output is at least 32px wide, so very small icons still get a usable marker area.
        finalBitmap = Bitmap.createBitmap(Math.max(minWidth, finalWidth), finalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        // Centers narrow content horizontally in the widened bitmap. Example: content 24px wide
        // gives a shift of (32 - 24) / 2 = 4px.
        if (finalWidth < minWidth) {
            canvas.translate((minWidth - finalWidth) / 2.0f, 0);
        }

        // Only layouts backed by a LayerDrawable get the pin background; DEFAULT, or any layout
        // without a drawable, falls through to the bare icon.
        if (placemarkIcon.first != MapLayerAnnotationInfo.LayoutType.DEFAULT && pinDrawable != null) {
            // The filters must be set on every call, before draw, because the LayerDrawable is
            // shared and may still hold another marker's filters, including the grey one set in
            // the level branch.
            if (ThemeHelper.isDarkMode()) {
                pinDrawable.getDrawable(1).setColorFilter(placemarkPorterDuffColorFilter);
            } else {
                pinDrawable.getDrawable(1).setColorFilter(pinColor, PorterDuff.Mode.SRC_ATOP);
            }

            pinDrawable.getDrawable(2).setColorFilter(placemarkPorterDuffColorFilter);
            pinDrawable.draw(canvas);

            mPaint.setColorFilter(patternPorterDuffColorFilter);
            // Saved-location icons are moved to half their centered y, which puts them in the
            // upper part of the pin head rather than at its middle.
            if (placemarkIcon.first == MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION
                    || placemarkIcon.first == MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION_SMALL) {
                y = Math.round(y / 2.0);
            }

            canvas.drawBitmap(bitmap, x, y, mPaint);

            // Level layouts get a fill gauge: the strip from the top down to clipHeight is redrawn
            // grey, so only the lower part keeps the colored fill. The level is -1 for every other
            // layout, which skips this.
            if (level >= 0) {
                // Steps 1 to 8 are shifted half a step up, so the fill edge sits mid-step; 0, 9
                // and 10 are used as they are.
                double levelToIntValue = level > 0 && level < 9 ? 0.5 : 0.0;
                double l = (double) level + levelToIntValue;
                float baseHeight = DimensionUtils.dpToPixels(31f, context);
                baseHeight *= placemarkIcon.first == MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED
                        ? 2.0f
                        : 1f;
                float stepHeight = baseHeight / MAX_LEVEL_STEPS;
                // Example with the 31dp base: step 4 gives l = 4.5 and clipHeight = 31 - 3.1 × 4.5
                // = 17.05dp of grey; step 10 gives 0, so nothing is greyed; step 0 greys the full
                // 31dp. LEVEL_SELECTED doubles the base to match its double-size pin.
                float clipHeight = baseHeight - stepHeight * (float) l;
                canvas.save();
                // Everything drawn until the restore below is limited to the grey strip, so the
                // colored pin outside it stays as drawn.
                canvas.clipRect(0, 0, canvas.getWidth(), clipHeight);
                Colors grayScale = new Colors(patternColor, ContextCompat.getColor(context, R.color.raw_batGrey));
                grayScalePorterDuffColorFilter = new PorterDuffColorFilter(grayScale.get(context), PorterDuff.Mode.SRC_ATOP);
                pinDrawable.getDrawable(2).setColorFilter(grayScalePorterDuffColorFilter);
                pinDrawable.getDrawable(2).draw(canvas);
                mPaint.setColorFilter(placemarkPorterDuffColorFilter);
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
                // The restore undoes the clip; layer 2 keeps its grey filter until the next
                // compose sets it again.
                canvas.restore();
            }
        } else {
            // Without a pin the icon is drawn untinted with the paint as created, at the top of
            // the bitmap.
            canvas.drawBitmap(bitmap, x, 0, mPaint);
        }
        // The checkmark takes the pin's bounds, so it scales with the 1x or 2x pin. mutate keeps
        // these bounds from spreading to other uses of the same resource.
        if (isBooked && pinDrawable != null) {
            Drawable checkmarkDrawable = AppCompatResources.getDrawable(context, R.drawable.pin_20_checkmark);
            checkmarkDrawable.mutate().setBounds(pinDrawable.getBounds());
            checkmarkDrawable.draw(canvas);
        }
        return finalBitmap;
    }

    /**
     * Builds a notification-sized image: a filled circle in backgroundColor with the original
     * bitmap centered on it and recolored to iconColor.
     */
    public static Bitmap makeCircularBitmap(Context context,
                                            Bitmap originalBitmap,
                                            int backgroundColor,
                                            int iconColor)
    {
        Resources resources = context.getResources();
        int notificationWidth = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int notificationHeight = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

        float radius = Math.min(notificationWidth, notificationHeight) / 2f;
        Bitmap circularBitmap = Bitmap.createBitmap(notificationWidth, notificationHeight, Bitmap.Config.ARGB_8888);

        Canvas tempCanvas = new Canvas(circularBitmap);
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        tempPaint.setColor(backgroundColor);
        tempCanvas.drawCircle(notificationWidth / 2f, notificationHeight / 2f, radius, tempPaint);

        // Centers the icon in the circle; if the icon is larger than the notification size, the
        // offsets go negative and the edges are cut off.
        float x = (circularBitmap.getWidth() - originalBitmap.getWidth()) / 2f;
        float y = (circularBitmap.getHeight() - originalBitmap.getHeight()) / 2f;
        // SRC_ATOP keeps the icon's own alpha shape and replaces its color with iconColor.
        PorterDuffColorFilter patternPorterDuffColorFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        tempPaint.setColorFilter(patternPorterDuffColorFilter);
        tempCanvas.drawBitmap(originalBitmap, x, y, tempPaint);

        return circularBitmap;
    }

    /**
     * Renders the step's emoji text into a bitmap sized tightly to its measured text bounds; the
     * INITIAL step is drawn desaturated and faded.
     */
    public static Bitmap renderReviewEmoji(Context context, ReviewDialog.ReviewStep reviewStep)
    {
        Rect textBounds = new Rect();
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT);
        // The text size comes from a dimension resource but is capped at 256px.
        textPaint.setTextSize(Math.min(context.getResources().getDimensionPixelSize(R.dimen.review_main_image_font_size), 256));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(reviewStep.getEmoji(), 0, reviewStep.getEmoji().length(), textBounds);
        // The bitmap takes the exact size of the text bounds; an empty emoji gives zero width, and
        // Bitmap.createBitmap rejects that with an IllegalArgumentException.
        Bitmap textBitmap = Bitmap.createBitmap(textBounds.width(), textBounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);

        // For INITIAL, saturation 0 turns the emoji grey and alpha 89 of 255 dims it.
        if (reviewStep == ReviewDialog.ReviewStep.INITIAL) {
            textPaint.setAlpha(89);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            textPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }

        int offset = (textBounds.width() / 2);
        // With CENTER alignment, x at half the width centers the glyphs; since the font's top
        // metric is negative, its negation moves the baseline down far enough for the tallest
        // glyph to fit.
        canvas.drawText(reviewStep.getEmoji(), offset, -textPaint.getFontMetrics().top, textPaint);
        return textBitmap;
    }

    /**
     * Renders the drawable at its current bounds; it returns null for a null drawable, and bounds
     * with zero width or height make createBitmap fail.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = null;
        if (drawable != null) {
            Rect bounds = drawable.getBounds();
            bitmap = Bitmap.createBitmap(bounds.width(),
                    bounds.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Sets the bounds to the drawable's intrinsic size first, because drawableToBitmap sizes the
     * bitmap from the current bounds.
     */
    public static Bitmap drawableResToBitmap(Context context, Integer drawableId)
    {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);

        if (drawable != null) {
            drawable.setBounds(0,
                    0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
        }

        return drawableToBitmap(drawable);
    }

    /**
     * Tints only the background layer 0 of the round entrance drawable with the placemark color
     * and renders the whole stack at twice its intrinsic size.
     */
    public static Bitmap entranceIcon(Context context, int placemarkColor)
    {
        LayerDrawable entranceIconLayerDrawable = (LayerDrawable) AppCompatResources.getDrawable(context, R.drawable.ic_entrance_round);
        if (entranceIconLayerDrawable != null) {
            Drawable backgroundDrawable = entranceIconLayerDrawable.getDrawable(0);
            backgroundDrawable.setTint(placemarkColor);
        }

        // Example: a 24x24 intrinsic drawable yields a 48x48 bitmap, with bounds stretched to
        // match.
        int widthPx = (int) (entranceIconLayerDrawable.getIntrinsicWidth() * 2.0f);
        int heightPx = (int) (entranceIconLayerDrawable.getIntrinsicHeight() * 2.0f);

        Bitmap composedBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);

        entranceIconLayerDrawable.setBounds(0, 0, widthPx, heightPx);
        entranceIconLayerDrawable.draw(canvas);

        return composedBitmap;
    }

    /**
     * Small-pin variant; same as favoriteMarkerWithSize with isBigSize false.
     */
    public static Bitmap favoriteMarker(Context context, String iconName, int placemarkColor)
    {
        return favoriteMarkerWithSize(context, iconName, placemarkColor, false);
    }

    /**
     * Composes a saved-location pin straight away, without IconRepository, and stores it in
     * iconCache under (layout, iconName) at level -1 before returning it.
     */
    public static Bitmap favoriteMarkerWithSize(Context context, String iconName, int placemarkColor, boolean isBigSize)
    {
        Drawable drawable;

        // A named icon is loaded by name; with no name, a generic circle icon is used instead.
        if (!TextUtils.isEmpty(iconName)) {
            drawable = ImageLoader.getDrawableByName(context, iconName);
        } else {
            drawable = AppCompatResources.getDrawable(context, R.drawable.pin_20_icon_circle);

            // Only the fallback circle is doubled for the big pin, matching the 2x SAVED_LOCATION
            // drawable; named icons keep whatever bounds they come with.
            if (isBigSize && drawable != null) {
                int newWidth = drawable.getIntrinsicWidth() * 2;
                int newHeight = drawable.getIntrinsicHeight() * 2;
                drawable.mutate().setBounds(0, 0, newWidth, newHeight);
            }
        }

        // SAVED_LOCATION maps to the double-size pin_20 drawable and SAVED_LOCATION_SMALL to the
        // 1x one, as set up in initLayerDrawables.
        LayerDrawable pinDrawable = getLayerDrawables(context).
                get(isBigSize
                        ? MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION
                        : MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION_SMALL);

        if (pinDrawable != null && drawable != null) {
            Bitmap bitmap = ImageLoader.toBitmap(drawable);

            MapLayerAnnotationInfo.LayoutType layoutType =
                    isBigSize
                            ? MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION
                            : MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION_SMALL;

            Pair<MapLayerAnnotationInfo.LayoutType,
                    String> placemarkIcon = new Pair<>(
                    layoutType,
                    iconName);

            // On a pin in the theme's primary color the icon takes the accent color; on any other
            // color it is white.
            int patternColor = placemarkColor == ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
                    ? ColorUtils.resolveThemeColor(context, R.attr.colorAccent)
                    : ContextCompat.getColor(context, R.color.white);
            // Level -1 skips the fill gauge in composeMarker and is the level slot used in the
            // cache.
            int defaultLevel = -1;

            Bitmap b = composeMarker(context, placemarkIcon, defaultLevel, placemarkColor, patternColor, false, bitmap);
            // The cache key uses iconName as given, so an empty name is cached under its own key,
            // separate from the "empty" key used by getPlacemarkBitmapCached.
            cacheBitmap(placemarkIcon, defaultLevel, placemarkColor, b);
            return b;
        } else {
            // When a drawable is missing, the failure is logged to Crashlytics and a 1x1
            // transparent bitmap is returned, so callers still get a bitmap.
            FirebaseCrashlytics FB = FirebaseCrashlytics.getInstance();
            FB.log("Drawable " + " Type: " + "SAVED_LOCATION" + " Name: '" + iconName + "' Level: " + -1 + " Color: " + placemarkColor);
            FB.recordException(new NullPointerException("Failed to load favorite marker icon"));

            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Returns one shared transparent square descriptor, built on first use; the Context is only
     * read on that first call.
     */
    public static BitmapDescriptor getBitmapPool(Context context)
    {
        if (bitmapPool == null) {
            // The max keeps the square at 20px or more even when 20dp converts to fewer pixels.
            int pinSize = Math.max(20, DimensionUtils.dpToPixelsInt(20, context));
            Bitmap pool = Bitmap.createBitmap(pinSize, pinSize, Bitmap.Config.ARGB_4444);
            bitmapPool = BitmapDescriptorFactory.fromBitmap(pool);
        }
        return bitmapPool;
    }

    /**
     * Draws a filled circle in the given color inside a white ring one ringSize wide, with a soft
     * shadow under the white disc.
     */
    public static Bitmap createMePin(int color, Context context)
    {
        int pinSize = context.getResources().getDimensionPixelSize(R.dimen.me_pin_size);

        int radius = pinSize >> 1;

        int ringSize = context.getResources().getDimensionPixelSize(R.dimen.one_dp);

        // The bitmap is 2 × ringSize taller than the circle, and the shadow's 4px downward offset
        // falls in that extra space. Example: pinSize 24 and ringSize 2 give a 24x28 bitmap.
        int bitmapHeight = pinSize + (ringSize << 1);

        Bitmap bitmap = Bitmap.createBitmap(pinSize, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas pinCanvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setShadowLayer(0.1f, 0f, 4f, ContextCompat.getColor(context, R.color.shadow_color));
        paint.setColor(ContextCompat.getColor(context, R.color.white));
        pinCanvas.drawCircle(radius, radius, radius, paint);

        paint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        paint.setColor(color);
        // The colored disc is drawn with the shadow turned off and radius reduced by ringSize, so
        // the white disc shows only as a ring; for pinSize 24 and ringSize 2 that is radius 10
        // inside 12.
        pinCanvas.drawCircle(radius, radius, radius - ringSize, paint);

        return bitmap;
    }

    /**
     * Same as getPlacemarkBitmapCached with cache set to true.
     */
    public static Bitmap getPlacemarkBitmap(MapLayerPlacemark placemark,
                                            Context context,
                                            boolean isOffline,
                                            IconRepository.OnBatchLoadedListener listener)
    {
        return getPlacemarkBitmapCached(placemark, context, isOffline, listener, true);
    }

    /**
     * Get placemark bitmap from the cache, or render it using the image loader
     *
     * @param placemark cpp object
     * @param context   context
     * @param isOffline offline flag
     * @param listener  OnBatchLoadedListener
     * @param cache     apply the white interpolator factor to the colors
     * @return Placemark icon bitmap
     */
    public static Bitmap getPlacemarkBitmapCached(MapLayerPlacemark placemark,
                                                  Context context,
                                                  boolean isOffline,
                                                  IconRepository.OnBatchLoadedListener listener,
                                                  boolean cache)
    {
        // Builds the shared LayerDrawables before the layout search below, which only accepts
        // layouts present in that map.
        initLayerDrawables(context);

        int level = levelToSteps(placemark.getAnnotationInfo().getLevel());
        int placemarkColor = isOffline
                ? ContextCompat.getColor(context, R.color.offline_pin_background)
                : placemark.getAnnotationInfo().getColor(context);

        // When the factor is positive and cache is set, the color picked above, offline or not, is
        // replaced by the annotation's own color blended with white, with 1 - factor as the ratio;
        // a factor of 0.25, for example, passes 0.75.
        if (placemark.getAnnotationInfo().getWhiteInterpolatorFactor() > 0 && cache)
            placemarkColor = ColorUtils.blendColors(placemark.getAnnotationInfo().getColor(context), Color.WHITE, 1.0f - (float) placemark.getAnnotationInfo().getWhiteInterpolatorFactor());

        int patternColor = isOffline
                ? ContextCompat.getColor(context, R.color.offline_pin_foreground)
                : placemark.getAnnotationInfo().getIconColor(context);

        if (placemark.getAnnotationInfo().getWhiteInterpolatorFactor() > 0 && cache)
            patternColor = ColorUtils.blendColors(placemark.getAnnotationInfo().getIconColor(context), Color.WHITE, 1.0f - (float) placemark.getAnnotationInfo().getWhiteInterpolatorFactor());

        String icon = placemark.getAnnotationInfo().getIcon();
        boolean isBooked = placemark.getModelInfo().isReserved();
        // A missing icon name is keyed as "empty", so all such placemarks share one cache slot per
        // layout.
        if (TextUtils.isEmpty(icon)) icon = "empty";
        MapLayerAnnotationInfo.LayoutType layoutType = null;

        // Takes the first supported layout that has a LayerDrawable; list order decides which one
        // wins.
        for (MapLayerAnnotationInfo.LayoutType layout : placemark.getAnnotationInfo().getSupportedLayouts()) {
            if (getLayerDrawables(context).containsKey(layout)) {
                layoutType = layout;
                break;
            }
        }

        // The explicit selected and reserve layout strings override the match found above.
        if (MapLayerAnnotationInfo.LayoutType.PIN_SELECTED.getType().equals(placemark.getAnnotationInfo().getLayoutTypes())) {
            layoutType = MapLayerAnnotationInfo.LayoutType.PIN_SELECTED;
        } else if (MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED.getType().equals(placemark.getAnnotationInfo().getLayoutTypes())) {
            layoutType = MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED;
        } else if (MapLayerAnnotationInfo.LayoutType.DEFAULT_SELECTED.getType().equals(placemark.getAnnotationInfo().getLayoutTypes())) {
            layoutType = MapLayerAnnotationInfo.LayoutType.DEFAULT_SELECTED;
        } else if (MapLayerAnnotationInfo.LayoutType.RESERVE.getType().equals(placemark.getAnnotationInfo().getLayoutTypes())) {
            layoutType = MapLayerAnnotationInfo.LayoutType.RESERVE;
        }

        // Reached only when no supported layout has a drawable and no override matched.
        if (layoutType == null)
            layoutType = MapLayerAnnotationInfo.LayoutType.getByType(placemark.getAnnotationInfo().getLayoutTypes());

        // only level layouts keep their fill level
        if (layoutType != MapLayerAnnotationInfo.LayoutType.LEVEL && layoutType != MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED) {
            // Resetting the level to -1 lets every placemark of a non-level layout share one cache
            // entry per color, whatever its level.
            level = -1;
        }

        Pair<MapLayerAnnotationInfo.LayoutType, String> placemarkIcon = new Pair<>(layoutType, icon);

        // Cache path: (layout, icon) to color to level; a bitmap is returned only when all three
        // levels hit.
        SparseArray<SparseArray<Bitmap>> colorMap = iconCache.get(placemarkIcon);

        if (colorMap == null) {
            // An empty color map is placed on the first miss; the bitmap is added later by
            // cacheBitmap.
            iconCache.put(placemarkIcon, new SparseArray<>());
        } else {
            if (colorMap.get(placemarkColor) != null) {
                Bitmap bitmap = colorMap.get(placemarkColor).get(level);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }

        return createPlacemarkBitmap(context, placemarkIcon, level, placemarkColor, patternColor, isBooked, listener);
    }

    /**
     * Renders a placemark on a cache miss. Saved locations are drawn from a named drawable and
     * cached; other layouts load their icon through IconRepository and are composed right away if
     * a bitmap comes back, without being cached on this path.
     */
    private static Bitmap createPlacemarkBitmap(Context context,
                                                Pair<MapLayerAnnotationInfo.LayoutType, String> placemarkIcon,
                                                int level,
                                                int placemarkColor,
                                                int patternColor,
                                                boolean isBooked,
                                                IconRepository.OnBatchLoadedListener listener)
    {
        Bitmap bitmap = null;
        // Passes the pin's pixel size to IconRepository; it stays {0, 0} for layouts without a
        // LayerDrawable.
        int[] deliverSize = {0, 0};

        LayerDrawable pinDrawable = getLayerDrawables(context).get(placemarkIcon.first);

        if (pinDrawable != null) {
            deliverSize[0] = pinDrawable.getBounds().width();
            deliverSize[1] = pinDrawable.getBounds().height();
        }

        String log = " Type: " + placemarkIcon.first + " Name: '" + placemarkIcon.second + "' Level: " + level + " Color: " + placemarkColor;
        FirebaseCrashlytics FB = FirebaseCrashlytics.getInstance();

        // Saved locations bypass IconRepository and use a drawable looked up by name.
        if (placemarkIcon.first == MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION) {

            // The fixed primary color resource is swapped for the current theme's primary and
            // accent colors.
            if (placemarkColor == ContextCompat.getColor(context, R.color.primary)) {
                placemarkColor = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary);
                patternColor = ColorUtils.resolveThemeColor(context, R.attr.colorAccent);
            }

            Drawable drawable = ImageLoader.getDrawableByName(context, placemarkIcon.second);
            if (drawable == null) {
                drawable = AppCompatResources.getDrawable(context, R.drawable.pin_20_icon_circle);
                FB.log("Drawable " + log);
                FB.recordException(new NullPointerException("Failed to load favorite marker icon"));
            }

            // calculate drawable size
            int width = Math.round(drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() / (drawable.getIntrinsicHeight() * 1f));
            bitmap = ImageLoader.toScaledBitmap(drawable, width);

            Bitmap b = composeMarker(context, placemarkIcon, level, placemarkColor, patternColor, isBooked, bitmap);
            // The saved-location result is cached here, before it is returned.
            cacheBitmap(placemarkIcon, level, placemarkColor, b);
            return b;

        } else {

            Pair<MapLayerAnnotationInfo.LayoutType, String> finalPlacemarkIcon = placemarkIcon;
            int finalLevel = level;
            int finalPlacemarkColor = placemarkColor;
            int finalPatternColor = patternColor;
            boolean finalIsBooked = isBooked;

            // Any bitmaps returned at once are used now; the callback receives the same render
            // arguments.
            List<Bitmap> bitmaps = IconRepository
                    .forMapLayer(context, placemarkIcon.first, placemarkIcon.second, deliverSize)
                    .loadBitmaps(context,
                            new DeferredResultCallback(context,
                                    finalPlacemarkIcon,
                                    finalLevel,
                                    finalPlacemarkColor,
                                    finalPatternColor,
                                    finalIsBooked,
                                    listener));

            // Only the first returned bitmap is used as the icon.
            if (bitmaps != null && !bitmaps.isEmpty()) {
                bitmap = bitmaps.get(0);
            } else {
                FB.log("Icon " + log);
                FB.recordException(new NullPointerException("Failed to load marker icon"));
                // With no icon available, the failure is logged and a 1x1 transparent bitmap is
                // returned instead of a pin.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
        }

        // compose pin
        return composeMarker(context, placemarkIcon, level, placemarkColor, patternColor, isBooked, bitmap);
    }

    /**
     * Returns the shared static map itself, filling it on first use, so callers mutate the same
     * LayerDrawables.
     */
    private static Map<MapLayerAnnotationInfo.LayoutType, LayerDrawable> getLayerDrawables(Context context)
    {
        Map<MapLayerAnnotationInfo.LayoutType, LayerDrawable> pinsHashMap = layerDrawables;

        if (layerDrawables.isEmpty())
            initLayerDrawables(context);

        return pinsHashMap;
    }

    /**
     * Draws a 48dp accent-colored disc with the favorite-type icon inset 8dp on each side and
     * tinted with the theme's primary color.
     */
    public static Bitmap favoriteBitmap(Context context, Placemark.FavoriteType favoriteType)
    {
        final Drawable drawableById = AppCompatResources.getDrawable(context, favoriteType.getIconId());
        drawableById.setColorFilter(ColorUtils.resolveThemeColor(context, R.attr.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        final int size = DimensionUtils.dpToPixelsInt(48, context);
        final Bitmap createdBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(createdBitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ColorUtils.resolveThemeColor(context, R.attr.colorAccent));
        final float drawableSize = size / 2.0f;
        canvas.drawCircle(drawableSize, drawableSize, drawableSize, paint);
        final int iconPadding = DimensionUtils.dpToPixelsInt(8, context);
        final int iconFinalSize = size - iconPadding;
        // Example at density 2: size 96px, padding 16px, icon bounds from 16 to 80, giving a 64px
        // icon.
        drawableById.setBounds(iconPadding, iconPadding, iconFinalSize, iconFinalSize);
        drawableById.draw(canvas);
        return createdBitmap;
    }

    /**
     * Renders an entrance or exit pin from a layered drawable, showing just one status layer and
     * tinting the background with the given color.
     */
    public static Bitmap entranceBitmap(Context context, int color, String layoutType, int entranceWearableId)
    {
        int iconLayer;

        // Layout strings without "-selected" pick the small variants; any unknown string falls
        // back to the large entrance drawable.
        switch (layoutType) {
            case "entrance-exit":
                iconLayer = R.drawable.ic_pin_exit_layers_small;
                break;
            case "entrance-exit-selected":
                iconLayer = R.drawable.ic_pin_exit_layers;
                break;
            case "entrance-enter":
                iconLayer = R.drawable.ic_pin_entrance_layers_small;
                break;
            case "entrance-enter-selected":
            default:
                iconLayer = R.drawable.ic_pin_entrance_layers;
                break;
        }

        int alphaLayer = 255;
        int hiddenAlphaLayer = 0;

        LayerDrawable pinDrawable = (LayerDrawable) AppCompatResources.getDrawable(context, iconLayer);
        if (entranceWearableId != -1 && pinDrawable != null) {
            pinDrawable.findDrawableByLayerId(entranceWearableId);
        }

        // All six status layers are hidden first, so only the requested one is visible.
        pinDrawable.findDrawableByLayerId(R.id.alert).setAlpha(hiddenAlphaLayer);
        pinDrawable.findDrawableByLayerId(R.id.notice).setAlpha(hiddenAlphaLayer);
        pinDrawable.findDrawableByLayerId(R.id.closed).setAlpha(hiddenAlphaLayer);
        pinDrawable.findDrawableByLayerId(R.id.wheelchair_accessible).setAlpha(hiddenAlphaLayer);
        pinDrawable.findDrawableByLayerId(R.id.wheelchair_disable).setAlpha(hiddenAlphaLayer);
        pinDrawable.findDrawableByLayerId(R.id.wheelchair_unknown).setAlpha(hiddenAlphaLayer);

        // The requested layer is made fully opaque after the hiding above, so this step must come
        // last.
        pinDrawable.findDrawableByLayerId(entranceWearableId).setAlpha(alphaLayer);

        Drawable backgroundDrawable = pinDrawable.getDrawable(0);
        backgroundDrawable.setTint(color);

        // The pin is rendered at its intrinsic size, unscaled.
        int widthPx = pinDrawable.getIntrinsicWidth();
        int heightPx = pinDrawable.getIntrinsicHeight();

        Bitmap composedBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);

        pinDrawable.setBounds(0, 0, widthPx, heightPx);
        pinDrawable.draw(canvas);

        return composedBitmap;
    }

    /**
     * Draws a vehicle marker: a shadowed circle with a translucent fill whose height follows
     * freshnessLevel, an optional crowdsource badge or name label, a realtime indicator for GPS
     * and crowdsource sources, and the vehicle image tinted with the marker color.
     */
    public static Bitmap createVehicleBitmap(Drawable vehicleImageDrawable, int placemarkColor, VehicleLocation.SourceType sourceType,
                                             VehicleLocation.Freshness freshness, String shortName, float freshnessLevel, Context context)
    {
        int circleColor = ContextCompat.getColor(context, R.color.white);

        // Outdated vehicles ignore the passed color and use the offline foreground color and
        // white, both at 90% alpha.
        if (freshness == VehicleLocation.Freshness.Outdated) {
            placemarkColor = ColorUtils.withAlphaPercent(90, ContextCompat.getColor(context, R.color.offline_pin_foreground));
            circleColor = ColorUtils.withAlphaPercent(90, ContextCompat.getColor(context, R.color.white));
        }

        // GPS and crowdsource vehicles get the larger pin size, which leaves room for the realtime
        // indicator stacked above the logo.
        int pinSizeResId = sourceType == VehicleLocation.SourceType.GPS || sourceType == VehicleLocation.SourceType.CROWDSOURCE ? R.dimen.vehicle_image_size_big_dp : R.dimen.vehicle_image_size_dp;
        int pinSizeInt = context.getResources().getDimensionPixelSize(pinSizeResId);
        int paddingInt = pinSizeInt / 3;
        int textDistance = (int) DimensionUtils.dpToPixels(4, context);
        // Example: pinSize 30 gives padding 10 and a 50px square, plus textDistance extra rows at
        // the bottom.
        int bitmapSizeInt = pinSizeInt + paddingInt * 2;

        Bitmap bitmap = Bitmap.createBitmap(bitmapSizeInt, bitmapSizeInt + textDistance, Bitmap.Config.ARGB_8888);
        Canvas vehicleCanvas = new Canvas(bitmap);

        int borderWidth = pinSizeInt / 2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        vehicleCanvas.drawColor(ContextCompat.getColor(context, R.color.transparent));
        paint.setColor(circleColor);
        paint.setShadowLayer(DimensionUtils.dpToPixelsInt(7, context), 0, DimensionUtils.dpToPixelsInt(3, context), ContextCompat.getColor(context, R.color.black_trans_20));
        // The circle center is padding + radius; for pinSize 30 that is 25, the middle of the 50px
        // width.
        vehicleCanvas.drawCircle(borderWidth + paddingInt, borderWidth + paddingInt, borderWidth, paint);


        // Draw background of freshness level
        vehicleCanvas.save();

        float thickness = DimensionUtils.dpToPixels(2f, context);
        int clipPadding = borderWidth - Math.round(thickness);

        // The fill is clipped from a top edge that moves down as freshness drops. Example: pinSize
        // 30, thickness 2, so clipPadding = 13; freshness 0.5 gives a top of 10 + 2 + 13 = 25,
        // filling the lower half of the inner circle (12 to 38); freshness 1 fills it all, 0
        // leaves it empty.
        vehicleCanvas.clipRect(
                0,                                                  /* Left */
                paddingInt + Math.round(thickness) +                /* Top */
                        Math.round(2 * clipPadding * (1f - freshnessLevel)),
                vehicleCanvas.getWidth(),                           /* Right */
                vehicleCanvas.getHeight()                           /* Bottom */
        );

        paint.setColor(placemarkColor);
        // setColor resets alpha, so the alpha is set afterward: 255 × 15 / 100 = 38 in integer
        // math.
        paint.setAlpha(255 * 15 / 100);
        // The fill is drawn without the circle's shadow; the paint keeps no shadow until
        // drawCrowdsourceBadge sets one again.
        paint.clearShadowLayer();
        vehicleCanvas.drawCircle(borderWidth + paddingInt, borderWidth + paddingInt, borderWidth - thickness, paint);

        paint.setColorFilter(null);
        paint.setAlpha(255);

        vehicleCanvas.restore();

        // Draw badge
        // if Crowdsource
        Drawable badge = null;
        // The crowdsource badge circle is drawn now; its icon is drawn after the realtime
        // indicator so it stays on top.
        if (sourceType == VehicleLocation.SourceType.CROWDSOURCE) {
            badge = drawCrowdsourceBadge(context, paddingInt, bitmap, vehicleCanvas, paint);
        }
        // if GPS
        else if (sourceType == VehicleLocation.SourceType.GPS && !shortName.isEmpty()) {
            // A GPS vehicle gets a name label only when shortName is non-empty.
            drawLabel(shortName, vehicleCanvas, placemarkColor, context);
        }

        // Draw realtime indicator - crowdsource or GPS
        Drawable placemarkPin = null;
        // The realtime indicator is tinted with the marker color and placed at the top of a stack
        // centered in the bitmap.
        if (sourceType == VehicleLocation.SourceType.GPS || sourceType == VehicleLocation.SourceType.CROWDSOURCE) {
            placemarkPin = AppCompatResources.getDrawable(context, R.drawable.realtime_bus);
            int pinWidth;
            int pinHeight;
            if (placemarkPin != null) {
                pinWidth = placemarkPin.getMinimumWidth();
                pinHeight = placemarkPin.getMinimumHeight();
                int finalPinHeight = pinHeight;
                // For bitmap logos, the stack height counts the indicator, half of textDistance
                // and the logo, so the indicator and the logo are centered together.
                if (vehicleImageDrawable instanceof BitmapDrawable) {
                    float halfTextDistance = textDistance / 2f;
                    finalPinHeight += vehicleImageDrawable.getMinimumHeight() + halfTextDistance;
                }
                int x = (bitmap.getWidth() - pinWidth) / 2;
                // Vertical centering leaves out the textDistance rows at the bottom, so the stack
                // is centered on the square area.
                int y = (bitmap.getHeight() - finalPinHeight - textDistance) / 2;
                placemarkPin.setBounds(new Rect(x, y, x + pinWidth, y + placemarkPin.getMinimumHeight()));
                placemarkPin.setColorFilter(new PorterDuffColorFilter(placemarkColor, PorterDuff.Mode.SRC_ATOP));
                placemarkPin.draw(vehicleCanvas);
            }

            // draw crowdsource badge if exist
            if (badge != null)
                badge.draw(vehicleCanvas);
        }

        // Draw logo
        int logoWidth;
        int logoHeight;
        int x;
        int y;
        Rect logoRect;

        // Bitmap logos keep their own size and sit below the indicator when there is one; other
        // drawables fill the pinSize square at the padding offset.
        if (vehicleImageDrawable instanceof BitmapDrawable) {
            logoWidth = vehicleImageDrawable.getMinimumWidth();
            logoHeight = vehicleImageDrawable.getMinimumHeight();
            if (placemarkPin != null) {
                float halfTextDistance = textDistance / 2f;
                logoHeight += placemarkPin.getMinimumHeight() + halfTextDistance;
            }
            x = (bitmap.getWidth() - logoWidth) / 2;
            y = (bitmap.getHeight() - logoHeight - textDistance) / 2;
            // Moves the logo below the indicator by the indicator's height plus half of
            // textDistance, matching the stack height used above.
            if (placemarkPin != null) {
                float halfTextDistance = textDistance / 2f;
                y += placemarkPin.getMinimumHeight() + halfTextDistance;
            }
            logoRect = new Rect(x, y, x + logoWidth, y + vehicleImageDrawable.getMinimumHeight());
        } else {
            logoWidth = pinSizeInt;
            logoHeight = pinSizeInt;
            x = paddingInt;
            y = paddingInt;
            logoRect = new Rect(paddingInt, paddingInt, paddingInt + logoWidth, paddingInt + logoHeight);
        }

        if (vehicleImageDrawable != null) {
            // Scheduled vehicles draw their image at alpha 154 of 255; every other source is reset
            // to full opacity.
            if (sourceType == VehicleLocation.SourceType.Schedule) {
                vehicleImageDrawable.setAlpha(154);
            } else {
                vehicleImageDrawable.setAlpha(255);
            }

            vehicleImageDrawable.setBounds(logoRect);
            // SRC_ATOP keeps the image's shape and recolors it to the marker color, which may be
            // the outdated color chosen above.
            vehicleImageDrawable.setColorFilter(new PorterDuffColorFilter(placemarkColor, PorterDuff.Mode.SRC_ATOP));
            vehicleImageDrawable.draw(vehicleCanvas);
        }

        return bitmap;
    }

    /**
     * Draws a 64dp translucent black disc and, when the model names a loadable drawable, a tinted
     * icon on top of it.
     */
    public static Bitmap createAvatarBitmap(Context context, ImageViewModel imageViewModel)
    {
        int size = DimensionUtils.dpToPixelsInt(64, context);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.black_trans_10));
        float avatarSize = size / 2f;
        canvas.drawCircle(avatarSize, avatarSize, avatarSize, paint);

        // With no model, or no drawable for its name, only the disc is returned.
        if (imageViewModel == null)
            return bitmap;

        Drawable avatar = ImageLoader.getDrawableByName(context, imageViewModel.getName());

        if (avatar == null)
            return bitmap;

        int whiteColor = ContextCompat.getColor(context, R.color.raw_white);
        // Uses the model's primary color when there is one, and white otherwise.
        avatar.setColorFilter(imageViewModel.getPrimaryColors() != null ? imageViewModel.getPrimaryColors().get(context) : whiteColor, PorterDuff.Mode.SRC_ATOP);
        // The model's scale sets the icon's opacity: a scale of 1.0 gives 255, 0.5 gives 127.
        avatar.setAlpha((int) (imageViewModel.getScale() * 255.0));
        int sz = DimensionUtils.dpToPixelsInt(18, context);
        // An 18dp inset on each side leaves a 28dp icon centered in the 64dp disc.
        avatar.setBounds(sz, sz, size - sz, size - sz);
        avatar.draw(canvas);
        return bitmap;
    }

    /**
     * Fills the shared layout map: pin_25 at 1x for LEVEL and at 2x for LEVEL_SELECTED, and pin_20
     * at 1x for PIN and SAVED_LOCATION_SMALL and at 2x for PIN_SELECTED, RESERVE and
     * SAVED_LOCATION.
     */
    private static void initLayerDrawables(Context context)
    {
        Map<MapLayerAnnotationInfo.LayoutType, LayerDrawable> layersHashMap = layerDrawables;

        // Runs only while the map is empty; later calls return at once.
        if (layersHashMap.size() != 0) return;

        LayerDrawable layer = (LayerDrawable) AppCompatResources.getDrawable(context, R.drawable.pin_25);
        // mutate gives each map entry its own drawable state, so the bounds and filters set here
        // and in composeMarker do not spread to other uses of the same resource.
        layer.mutate().setBounds(0, 0, layer.getIntrinsicWidth(), layer.getIntrinsicHeight());
        layersHashMap.put(MapLayerAnnotationInfo.LayoutType.LEVEL, layer);

        layer = (LayerDrawable) AppCompatResources.getDrawable(context, R.drawable.pin_25);
        int w = layer.getIntrinsicWidth() * 2;
        int h = layer.getIntrinsicHeight() * 2;
        layer.mutate().setBounds(0, 0, w, h);
        // The 2x pin swaps in a larger shadow layer to match its doubled bounds.
        layer.setDrawableByLayerId(R.id.shadow_layer, AppCompatResources.getDrawable(context, R.drawable.pin_50_shadow));
        layersHashMap.put(MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED, layer);

        layer = (LayerDrawable) AppCompatResources.getDrawable(context, R.drawable.pin_20);
        layer.mutate().setBounds(0, 0, layer.getIntrinsicWidth(), layer.getIntrinsicHeight());
        layersHashMap.put(MapLayerAnnotationInfo.LayoutType.PIN, layer);
        // PIN and SAVED_LOCATION_SMALL share this one instance, so a tint set for either is still
        // there when the other is drawn.
        layersHashMap.put(MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION_SMALL, layer);

        layer = (LayerDrawable) AppCompatResources.getDrawable(context, R.drawable.pin_20);
        w = layer.getIntrinsicWidth() * 2;
        h = layer.getIntrinsicHeight() * 2;
        layer.mutate().setBounds(0, 0, w, h);
        layer.setDrawableByLayerId(R.id.shadow_layer, AppCompatResources.getDrawable(context, R.drawable.pin_40_shadow));
        layersHashMap.put(MapLayerAnnotationInfo.LayoutType.PIN_SELECTED, layer);
        layersHashMap.put(MapLayerAnnotationInfo.LayoutType.RESERVE, layer);
        // PIN_SELECTED, RESERVE and SAVED_LOCATION share this 2x instance, so composeMarker sets
        // its layer filters again on every use.
        layersHashMap.put(MapLayerAnnotationInfo.LayoutType.SAVED_LOCATION, layer);
    }

    /**
     * Composes the first loaded icon into a pin, caches it when cache is set, then passes it to
     * the listener as a one-element list with the same cache flag.
     */
    private static void deliverRendered(Context context,
                                        Pair placemarkIcon,
                                        int level,
                                        int placemarkColor,
                                        int patternColor,
                                        boolean isBooked,
                                        IconRepository.OnBatchLoadedListener listener,
                                        boolean cache,
                                        List iconBitmaps)
    {
        // An empty list does nothing: no bitmap is cached and the listener is not called.
        if (iconBitmaps.isEmpty()) return;
        Bitmap icon = composeMarker(context, placemarkIcon, level, placemarkColor, patternColor, isBooked, (Bitmap) iconBitmaps.get(0));

        // When cache is false, the pin goes to the listener but is not stored.
        if (cache)
            cacheBitmap(placemarkIcon, level, placemarkColor, icon);

        if (listener != null)
            listener.onBitmapsLoaded(cache, Collections.singletonList(icon));
    }

    /**
     * Creates any missing map level on the way down, then stores the bitmap at its level,
     * replacing any bitmap already stored there.
     */
    private static void cacheBitmap(Pair<MapLayerAnnotationInfo.LayoutType, String> placemarkIcon, int level, int placemarkColor, Bitmap bitmap)
    {
        SparseArray<SparseArray<Bitmap>> colorMap = iconCache.get(placemarkIcon);

        if (colorMap == null) {
            colorMap = new SparseArray<>();
            iconCache.put(placemarkIcon, colorMap);
        }

        if (colorMap.get(placemarkColor) == null)
            colorMap.put(placemarkColor, new SparseArray<>());

        colorMap.get(placemarkColor).put(level, bitmap);
    }

    /**
     * Public entry for icon bitmaps supplied later; it forwards every argument unchanged to
     * deliverRendered.
     */
    public static void renderAndDeliver(Context context,
                                        Pair placemarkIcon,
                                        int level,
                                        int placemarkColor,
                                        int patternColor,
                                        boolean isBooked,
                                        IconRepository.OnBatchLoadedListener listener,
                                        boolean cache,
                                        List iconBitmaps)
    {
        deliverRendered(context, placemarkIcon, level,
                placemarkColor, patternColor, isBooked,
                listener, cache, iconBitmaps);
    }
}
