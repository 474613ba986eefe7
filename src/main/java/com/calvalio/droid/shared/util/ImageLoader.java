/*
 * Turns drawable resources into Drawables and Bitmaps for the shared UI code. getDrawableByName
 * normalizes a name, maps known aliases to real resource names and sets bounds for names that need
 * a specific size, loading each one through getDrawableResource. getDrawableResource looks the
 * resource up by name and reports a failed load to Crashlytics. The bitmap helpers return a
 * BitmapDrawable's own bitmap as it is, or render a vector drawable onto a new ARGB_8888 canvas,
 * and throw for any other drawable type. tintDrawable wraps and tints a drawable without changing
 * other drawables loaded from the same resource.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.HashMap;
import java.util.Locale;

public class ImageLoader {
    private static final HashMap<String, Drawable> cache = new HashMap<>();

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Sizes the bitmap from the drawable's current bounds, so the drawable must be non-null; a
     * drawable whose bounds were never set has 0 by 0 bounds, which toSizedBitmap turns into the
     * intrinsic size for vector drawables.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        return toSizedBitmap(drawable, new int[] { drawable.getBounds().width(), drawable.getBounds().height() });
    }

    /**
     * Renders a vector drawable at the given pixel width, keeping its aspect ratio. A
     * BitmapDrawable's own bitmap comes back unscaled, a null drawable gives null and any other
     * type throws IllegalArgumentException.
     */
    public static Bitmap toScaledBitmap(Drawable drawable, int width) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable) {
            // The int product is taken before the float division, then rounded: an intrinsic size
            // of 24 by 32 at width 48 gives 32 * 48 / 24f = 64.
            int height = Math.round(drawable.getIntrinsicHeight() * width / (drawable.getIntrinsicWidth() * 1f));
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            // Setting bounds before draw makes the vector fill the whole bitmap; the caller's
            // drawable keeps these bounds afterwards.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } else if (drawable != null) {
            throw new IllegalArgumentException("unsupported drawable type");
        }

        return null;
    }

    /**
     * size holds width then height in pixels. Only when both are 0 does a vector use its intrinsic
     * size, so any other pair must be positive for Bitmap.createBitmap to accept it. A
     * BitmapDrawable passes its bitmap through and ignores size, null yields null, and other types
     * throw.
     */
    public static Bitmap toSizedBitmap(Drawable drawable, int[] size) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        if (drawable instanceof VectorDrawableCompat || drawable instanceof VectorDrawable) {
            int width = size[0];
            int height = size[1];

            if (width == 0 && height == 0) {
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();
            }

            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } else if (drawable != null) {
            throw new IllegalArgumentException("unsupported drawable type");
        }

        return null;
    }

    /**
     * Loads the resource with no theme and converts it with toSizedBitmap, so size follows the
     * same {width, height} rule, where {0, 0} means intrinsic size.
     */
    public static android.graphics.Bitmap loadBitmap(Context context, int id, int[] size) {
        final Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), id, null);
        return toSizedBitmap(drawable, size);
    }

    /**
     * Maps a logical name to a resource. Listed names are aliases for other resources and some
     * also get fixed bounds; any other name is loaded as a resource of that exact name.
     */
    public static Drawable getDrawableByName(Context context, String name) {
        // Hyphens become underscores and letters go lower case with the root locale, so
        // "Pin-40-Icon-Circle" matches the "pin_40_icon_circle" case whatever the device language.
        name = name.replace("-", "_").toLowerCase(Locale.ROOT);

        Drawable drawable = cache.get(name);

        switch (name) {
            case "no_internet":
                drawable = getDrawableResource(context, "no_internet");
                break;
            case "tripplan_no_transit_results":
                drawable = getDrawableResource(context, "no_bus");
                break;
            case "tripplan_no_low_crowding":
                drawable = getDrawableResource(context, "occupancy_notice");
                break;
            case "tripplan_prioritize_less_crowded_trips":
                drawable = getDrawableResource(context, "occupancy_notice");
                break;
            case "tripplan_wheelchair_unknown":
                drawable = getDrawableResource(context, "wheelchair_unknown");
                break;
            case "loading_image":
                drawable = getDrawableResource(context, "pin_20_loading");
                break;
            case "timebar_alert_warning":
                drawable = getDrawableResource(context, "timebar_alert");
                break;
            case "ticket_bar_warning":
            case "service_alert_warning":
                drawable = getDrawableResource(context, "service_alert_warning");
                // Shrinks the drawn size to 70% of intrinsic, rounded: a 20 by 20 icon gets bounds
                // 0,0 to 14,14.
                drawable.mutate().setBounds(0, 0, Math.round(drawable.getIntrinsicWidth() * .7f), Math.round(drawable.getIntrinsicHeight() * .7f));
                break;
            case "walker_bar":
                drawable = getDrawableResource(context, "walker_no_padding");
                break;
            case "pin_40_icon_square":
                drawable = getDrawableResource(context, "pin_20_icon_square");
                // Doubles the intrinsic bounds: an intrinsic 20 by 20 gives bounds 0,0 to 40,40.
                drawable.mutate().setBounds(0, 0, 2 * drawable.getIntrinsicWidth(), 2 * drawable.getIntrinsicHeight());
                break;
            case "pin_location_small_icon_generic":
                drawable = getDrawableResource(context, "pin_20_icon_circle");
                break;
            // Both names load the circle pin at twice its intrinsic size, while the small generic
            // name above keeps the intrinsic size.
            case "pin_40_icon_circle":
            case "pin_location_big_icon_generic":
                drawable = getDrawableResource(context, "pin_20_icon_circle");
                drawable.mutate().setBounds(0, 0, 2 * drawable.getIntrinsicWidth(), 2 * drawable.getIntrinsicHeight());
                break;
            case "riding_mode_sum_view_walker":
                drawable = getDrawableResource(context, "riding_mode_leg_walk");
                break;
            case "riding_mode_no_gps":
                drawable = getDrawableResource(context, "summary_card_warning");
                break;
            case "riding_mode_call":
                drawable = getDrawableResource(context, "ridesharing_contact_driver");
                break;
            case "reminder_empty":
                drawable = getDrawableResource(context, "bell_empty");
                break;
            case "reminder_enabled":
                drawable = getDrawableResource(context, "bell_active");
                break;
            case "gem_map_bordered":
                drawable = getDrawableResource(context, "ic_white_bg_rupee");
                break;
            case "riding_mode_arrive_leg":
                drawable = getDrawableResource(context, "arrival_dot");
                break;
            case "crown_detailed":
                drawable = getDrawableResource(context, "crown");
                break;
            case "happy_leecher_big":
            case "non_royale_avatar":
                drawable = getDrawableResource(context, "happy_leecher");
                break;
            case "riding_mode_clock":
                drawable = getDrawableResource(context, "clock_bar");
                break;
            case "riding_mode_sum_bike":
                drawable = getDrawableResource(context, "go_bike");
                break;
            case "action_go":
                drawable = getDrawableResource(context, "go");
                break;
            case "suggestion_icon_search":
                drawable = getDrawableResource(context, "fo_search");
                break;
            case "go_callout":
                drawable = getDrawableResource(context, "go_button_action_row");
                if (drawable != null) {
                    // Fixed size of 25 by 18, each value passed through
                    // DimensionUtils.dpToPixelsInt, replacing the intrinsic bounds.
                    drawable.setBounds(0, 0, DimensionUtils.dpToPixelsInt(25, context), DimensionUtils.dpToPixelsInt(18, context));
                }
                break;
            case "travel_mode_walk":
                drawable = getDrawableResource(context, "riding_mode_leg_walk");
                if (drawable != null) {
                    // The walk and bikeshare travel-mode icons share a square 29 by 29 size
                    // through DimensionUtils.dpToPixelsInt.
                    drawable.mutate().setBounds(0, 0, DimensionUtils.dpToPixelsInt(29, context), DimensionUtils.dpToPixelsInt(29, context));
                }
                break;
            case "travel_mode_bikeshare":
                drawable = getDrawableResource(context, "riding_mode_sum_bikeshare");
                if (drawable != null) {
                    drawable.mutate().setBounds(0, 0, DimensionUtils.dpToPixelsInt(29, context), DimensionUtils.dpToPixelsInt(29, context));
                }
                break;
            case "wheelchair_disabled_small":
            case "wheelchair_enabled_small":
                // Dropping the suffix picks the full-size resource, so "wheelchair_enabled_small"
                // loads "wheelchair_enabled", and the bounds then make it 14 by 14 through
                // dpToPixelsInt.
                drawable = getDrawableResource(context, name.replace("_small", ""));
                if (drawable != null) {
                    drawable.setBounds(0, 0, DimensionUtils.dpToPixelsInt(14, context), DimensionUtils.dpToPixelsInt(14, context));
                }
                break;
            // Widget icons, bikeshare here and walk below, both get 16 by 16 bounds through
            // dpToPixelsInt.
            case "widget_small_bikeshare_icon":
                drawable = getDrawableResource(context, "riding_mode_sum_bikeshare");
                if (drawable != null) {
                    drawable.setBounds(0, 0, DimensionUtils.dpToPixelsInt(16, context), DimensionUtils.dpToPixelsInt(16, context));
                }
                break;
            case "widget_small_walk_icon":
                drawable = getDrawableResource(context, "riding_mode_leg_walk");
                if (drawable != null) {
                    drawable.mutate().setBounds(0, 0, DimensionUtils.dpToPixelsInt(16, context), DimensionUtils.dpToPixelsInt(16, context));
                }
                break;
            case "favorite_square_1":
            case "favorite_square_2":
            case "favorite_square_3":
            case "favorite_square_4":
            case "favorite_square_5":
            case "favorite_square_6":
            case "favorite_square_7":
            case "favorite_square_8":
            case "favorite_square_9":
            case "favorite_square_10":
            case "favorite_square_11":
            case "favorite_square_12":
            case "favorite_square_13":
            case "favorite_square_14":
            case "favorite_square_15":
            case "favorite_square_16":
            case "favorite_square_17":
            case "favorite_square_18":
            case "favorite_square_19":
            case "favorite_square_20":
            case "favorite_square_21":
            case "favorite_square_22":
            case "favorite_square_23":
                // Favorite squares are scaled to a height of dpToPixelsInt(12) with no top offset,
                // and loadFavoriteIcon derives the width.
                drawable = loadFavoriteIcon(context, name, 0, DimensionUtils.dpToPixelsInt(12, context));
                break;
            case "pin_icon_favorite_location_1":
            case "pin_icon_favorite_location_2":
            case "pin_icon_favorite_location_3":
            case "pin_icon_favorite_location_4":
            case "pin_icon_favorite_location_5":
            case "pin_icon_favorite_location_6":
            case "pin_icon_favorite_location_7":
            case "pin_icon_favorite_location_8":
            case "pin_icon_favorite_location_9":
            case "pin_icon_favorite_location_10":
            case "pin_icon_favorite_location_11":
            case "pin_icon_favorite_location_12":
            case "pin_icon_favorite_location_13":
            case "pin_icon_favorite_location_14":
            case "pin_icon_favorite_location_15":
            case "pin_icon_favorite_location_16":
            case "pin_icon_favorite_location_17":
            case "pin_icon_favorite_location_18":
            case "pin_icon_favorite_location_19":
            case "pin_icon_favorite_location_20":
            case "pin_icon_favorite_location_21":
            case "pin_icon_favorite_location_22":
            case "pin_icon_favorite_location_23":
                // Pin favorites keep their intrinsic height (height 0) but are shifted down by
                // dpToPixelsInt(2, context) pixels.
                drawable = loadFavoriteIcon(context, name, DimensionUtils.dpToPixelsInt(2, context), 0);
                break;
            default:
                // Unlisted names are taken as the resource name itself, so a new icon needs a case
                // here only if it is an alias or needs bounds.
                drawable = getDrawableResource(context, name);
                break;
        }

        return drawable;
    }

    /**
     * Looks up the id by name among this package's drawables. getIdentifier returns 0 when no such
     * resource exists, which yields null without logging.
     */
    public static Drawable getDrawableResource(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resourceId > 0) {
            try {
                // AppCompatResources can inflate vector drawables even on API levels without
                // native vector support.
                return AppCompatResources.getDrawable(context, resourceId);
            } catch (Resources.NotFoundException e) {
                // A name that resolves to an id but fails to load is logged to Crashlytics with
                // its name and exception, and null is returned instead of the exception.
                FirebaseCrashlytics.getInstance().log("Error trying to load drawable: " + name);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return null;
    }

    /**
     * Loads "suggestion_favorite_" plus the digits of name, then sets bounds of the given height
     * at topOffset, where height 0 means intrinsic, with the width scaled to keep the aspect
     * ratio.
     */
    private static Drawable loadFavoriteIcon(Context context, String name, int topOffset, int height) {
        // Every non-digit is stripped, so "favorite_square_12" and "pin_icon_favorite_location_12"
        // both load "suggestion_favorite_12".
        Drawable drawable = getDrawableResource(context, "suggestion_favorite_" + name.replaceAll("[^0-9]", ""));
        if (drawable != null) {
            height = height == 0 ? drawable.getIntrinsicHeight() : height;
            // An intrinsic size of 24 by 36 at height 12 gives 24 * 12 / 36f = 8, so the bounds
            // are 0,t to 8,t+12 for top offset t; with height 0 the width stays intrinsic.
            int width = Math.round(drawable.getIntrinsicWidth() * height / (drawable.getIntrinsicHeight() * 1f));
            drawable.mutate().setBounds(0, topOffset, width, topOffset + height);
        }

        return drawable;
    }

    /**
     * Applies a color tint to the given drawable.
     *
     * @param drawable The drawable to tint.
     * @param color    The tint color.
     * @return The tinted drawable.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // Wrapping lets DrawableCompat apply a tint on API levels where Drawable has no native
        // tint support.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        // Mutating before tinting keeps the tint off other drawables that share constant state
        // loaded from the same resource.
        wrapped.mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
