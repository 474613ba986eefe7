/*
 * Supplies the app's bold, medium and regular font resources as Typefaces, loading each one on
 * first use and caching it in a static field for later calls. If a font resource is not found, the
 * platform default typeface is returned (bold for the bold getter) and nothing is cached, so the
 * next call tries again. The role-named getters forward to these three loaders, except the Roboto
 * ones, which ask the platform for its sans-serif family.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import com.calvalio.CAL.R;

public final class FontUtility {
    /**
     * Shared by every caller in the process; each stays null until its font loads successfully.
     */
    private static Typeface boldTypeface;
    private static Typeface regularTypeface;
    private static Typeface mediumTypeface;

    public static Typeface getBoldTypeface(Context context) {
        try {
            if (boldTypeface == null) {
                boldTypeface = ResourcesCompat.getFont(context, R.font.bold);
            }
            return boldTypeface;
        } catch (Resources.NotFoundException e) {
            return Typeface.DEFAULT_BOLD;
        }
    }

    public static Typeface getMediumTypeface(Context context) {
        try {
            if (mediumTypeface == null) {
                mediumTypeface = ResourcesCompat.getFont(context, R.font.medium);
            }
            return mediumTypeface;
        } catch (Resources.NotFoundException e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface getRegularTypeface(Context context) {
        try {
            if (regularTypeface == null) {
                regularTypeface = ResourcesCompat.getFont(context, R.font.regular);
            }
            return regularTypeface;
        } catch (Resources.NotFoundException e) {
            return Typeface.DEFAULT;
        }
    }
    // Forms some callers name by role: the app's typefaces, and the platform's Roboto.
    public static Typeface getInterstateRegular(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getInterstateBold(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getDefaultTypeface(Context context) {
        return getRegularTypeface(context);
    }

    public static Typeface getActiveTypeface(Context context) {
        return getBoldTypeface(context);
    }

    public static Typeface getButtonTypeface(Context context) {
        return getMediumTypeface(context);
    }

    public static Typeface getRobotoRegular(Context context) {
        // Created on each call and not cached; the context argument is not used.
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getRobotoBold(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }
}
