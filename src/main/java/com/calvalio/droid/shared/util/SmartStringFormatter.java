package com.calvalio.droid.shared.util;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.calvalio.CAL.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the app's smart strings: light HTML (strong, em, br, links...) with line breaks as
 * written, and time tags "<date|format|seconds|mode|>". A tag whose mode is "absolute" holds epoch
 * seconds and shows the minutes between then and now; any other mode holds a number of seconds.
 * The accessible form spells the unit out ("minutes") where the visual form abbreviates it ("min").
 */
public final class SmartStringFormatter {
    private static final Pattern DATE_TAG = Pattern.compile("<date\\|([^|>]*)\\|(-?\\d+)\\|([^|>]*)\\|[^>]*>");

    private SmartStringFormatter() {
    }

    /**
     * Replaces the time tags with their text and returns the rest, HTML still in it.
     */
    static String replaceDateTags(String text, boolean accessible, Context context, long nowMillis) {
        if (text == null) {
            return "";
        }
        Matcher matcher = DATE_TAG.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            long seconds = Long.parseLong(matcher.group(2));
            if ("absolute".equals(matcher.group(3))) {
                seconds = seconds - nowMillis / 1000L;
            }
            int minutes = (int) (Math.abs(seconds) / 60L);
            matcher.appendReplacement(out, Matcher.quoteReplacement(minutesText(minutes, accessible, context)));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String minutesText(int minutes, boolean accessible, Context context) {
        int unit;
        if (accessible) {
            unit = minutes == 0 ? R.string.zero_minute : minutes == 1 ? R.string.one_minute : R.string.multiple_minute;
        } else {
            unit = minutes == 0 ? R.string.zero_abbreviated_minute : minutes == 1 ? R.string.one_abbreviated_minute : R.string.multiple_abbreviated_minute;
        }
        return context.getString(R.string.n_min, minutes, context.getString(unit));
    }

    private static Spanned fromHtml(String text) {
        return Html.fromHtml(text.replace("\n", "<br/>"), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The styled text. With selectable set, the view's text can be selected and its links followed.
     */
    public static Spannable buildSpannable(String text, TextView view, boolean accessible, boolean selectable) {
        if (selectable) {
            view.setTextIsSelectable(true);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return new SpannableStringBuilder(fromHtml(replaceDateTags(text, accessible, view.getContext(), System.currentTimeMillis())));
    }

    /**
     * The text with its tags rendered and its markup dropped.
     */
    public static String getPlainText(String text, boolean accessible, Context context) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return fromHtml(replaceDateTags(text, accessible, context, System.currentTimeMillis())).toString();
    }

    public static String getPlainTextAccessible(String text, Context context) {
        return getPlainText(text, true, context);
    }

    public static String getContentDescription(String text, Context context) {
        return getPlainText(text, true, context);
    }

    public static String format(String text, Context context) {
        return getPlainText(text, false, context);
    }

    public static String format(String text, boolean accessible, Context context) {
        return getPlainText(text, accessible, context);
    }

    public static CharSequence replaceTags(String text, boolean accessible, boolean keepMarkup, Context context) {
        String replaced = replaceDateTags(text, accessible, context, System.currentTimeMillis());
        return keepMarkup ? fromHtml(replaced) : fromHtml(replaced).toString();
    }

    public static void setSmartText(String text, TextView view) {
        view.setText(buildSpannable(text, view, false, false));
    }

    public static void setFormatted(String text, TextView view) {
        setSmartText(text, view);
    }

    public static void setSmartTextWithType(String text, TextView view, TextView.BufferType type) {
        view.setText(buildSpannable(text, view, false, false), type);
    }

    public static void setSmartTextWithFlag(String text, TextView view, boolean selectable) {
        view.setText(buildSpannable(text, view, false, selectable));
    }

    public static void setSmartTextWithFlags(String text, TextView view, boolean accessible, boolean selectable) {
        view.setText(buildSpannable(text, view, accessible, selectable));
    }

    /**
     * Upper-cases the text and keeps its spans where they were.
     */
    public static Spannable toUpperCaseSpannable(Spannable text) {
        String upper = text.toString().toUpperCase(Locale.getDefault());
        if (upper.length() != text.length()) {
            return new SpannableStringBuilder(upper);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(upper);
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            builder.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
        }
        return builder;
    }
}
