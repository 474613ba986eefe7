/*
 * Renders a timestamp in place of the spanned characters, either as a fixed date or time string or
 * as a live countdown or elapsed-time label that redraws itself. getText builds the string from
 * the format key, the unit style and the optional time zone. For the fixed formats it stores the
 * result in cachedText, so later calls return it unchanged. getSize and draw both call getText(0)
 * and size text the same way: in large or small mode the part before the first space uses a bigger
 * face and the rest a small light one, and with the suffix option two tinted icons follow the
 * text. For uncached text, draw either requests layout when the text changed or schedules the next
 * redraw on the TextView at a refreshInterval boundary.
 */
package app.spans;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import com.calvalio.droid.shared.util.DimensionUtils;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import com.calvalio.CAL.R;
import app.touch.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class RelativeTimeSpan extends ReplacementSpan {
    private final Context context;
    /**
     * View hosting the span; it may be null, and then no all-caps conversion or refresh scheduling
     * happens.
     */
    private final TextView textView;
    /**
     * Horizontal space between the text and the icons; it stays zero until setLarge or setSmall
     * changes it.
     */
    private int iconGap;
    private Drawable leadingIcon;
    /**
     * Vertical shift of the icons from the text ascent, and of the reported line top when the
     * suffix is shown; setSmall resets it to zero.
     */
    private int iconTopOffset;
    private final int smallGap;
    private Drawable trailingIcon;
    /**
     * Target instant in epoch milliseconds; the countdown formats measure seconds from now to it.
     */
    private final long timeMillis;
    /**
     * Sizes of 10, 14 and 32 sp in pixels: small for the unit part, medium and large for the
     * number part in small and large mode.
     */
    private final float smallTextSize;
    private final float mediumTextSize;
    private final float largeTextSize;
    private final Typeface boldTypeface;
    private final Typeface mediumTypeface;
    private final Typeface lightTypeface;
    /**
     * Controls past times: "absolute" shows elapsed time, "default" clamps to zero, and any other
     * value leaves the count negative.
     */
    private final String unitStyle;
    private boolean large;
    private boolean small;
    private final int largeIconSize;
    private final int largeIconGap;
    /**
     * Zone to format in; null means the device zone.
     */
    private TimeZone timeZone = null;
    /**
     * Non-null marks fixed text: getText returns it directly and draw stops scheduling refreshes.
     */
    private String cachedText = null;
    /**
     * Shared by all instances and held weakly, so it may be recreated. A span with its own time
     * zone formats with a clone, so the shared instance keeps the device zone.
     */
    private static WeakReference<DateFormat> formatterCache;
    /**
     * Milliseconds between redraws for live formats; getText sets it from the current count, and
     * the value persists across calls.
     */
    private long refreshInterval = 1000L;
    private final String format;
    /**
     * Set only for "hour_min_time"; when non-null, getText formats a time of day and skips the
     * format switch.
     */
    private DateFormat dateFormat;
    /**
     * True when the suffix option is on; the two icons exist only then, and every use of them is
     * guarded by this flag.
     */
    private final boolean withSuffix;
    /**
     * Text from the previous draw, compared with the new text to detect width changes.
     */
    private String lastText;

    /**
     * Formats in the device zone, since an empty zone id leaves timeZone null.
     */
    public RelativeTimeSpan(TextView textView, String format, long timeMillis, String unitStyle, boolean useSuffix) {
        this(textView.getContext(), textView, format, timeMillis, unitStyle, "", useSuffix);
    }

    public RelativeTimeSpan(TextView textView, String format, long timeMillis, String unitStyle, String timeZone, boolean useSuffix) {
        this(textView.getContext(), textView, format, timeMillis, unitStyle, timeZone, useSuffix);
    }

    /**
     * Uses a relative day word for today or tomorrow; tomorrow is detected when the instant minus
     * one day falls today. It keeps only what precedes the first space (and a comma right before
     * it) in the relative date-time string, while other days get a date-only string.
     */
    private String relativeDate() {
        if (DateUtils.isToday(timeMillis)||DateUtils.isToday(timeMillis - 86400000l)) {
            return DateUtils.getRelativeDateTimeString(context, timeMillis, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_SHOW_TIME).toString().replaceAll(",? .*$","");
        } else {
            return formattedDateRange();
        }
    }

    /**
     * Formats only the date in the span's zone, or in the device zone when timeZone is null; a new
     * Formatter per call keeps earlier output from accumulating in it.
     */
    private String formattedDateRange() {
        return DateUtils.formatDateRange(context, new Formatter(new StringBuilder(50), Locale.getDefault()), timeMillis, timeMillis, DateUtils.FORMAT_SHOW_DATE, timeZone == null ? null : timeZone.getID()).toString();
    }

    public RelativeTimeSpan(Context context, TextView textView, String format, long timeMillis, String unitStyle, String timeZone, boolean useSuffix) {
        this.context = context;
        this.textView = textView;
        // An empty id means no explicit zone, so timeZone stays null and formatting follows the
        // device.
        if (!timeZone.isEmpty()) {
            this.timeZone = TimeZone.getTimeZone(timeZone);
        }
        this.timeMillis = timeMillis;
        // Only "hour_min_time" uses a DateFormat; the device time format follows the user's
        // 12/24-hour setting and is shared through the weak cache.
        if ("hour_min_time".equals(format)) {
            // Rebuilt when it was never created or when the weak reference has been cleared.
            if (formatterCache == null || formatterCache.get() == null) {
                formatterCache = new WeakReference<>(android.text.format.DateFormat.getTimeFormat(context));
            }
            dateFormat = formatterCache.get();
            if (this.timeZone != null) {
                dateFormat = (DateFormat) dateFormat.clone();
                dateFormat.setTimeZone(this.timeZone);
            }
        }
        this.format = format;
        this.unitStyle = unitStyle;
        withSuffix = useSuffix;
        // The icons are mutated so the color filter set in draw does not spill onto other users of
        // the same drawable.
        if (useSuffix) {
            leadingIcon = AppCompatResources.getDrawable(context, R.drawable.LEADING_ICON);
            leadingIcon.mutate();
            // Bounds start at the intrinsic size; setLarge scales them by 1.25.
            leadingIcon.setBounds(0, 0, leadingIcon.getIntrinsicWidth(), leadingIcon.getIntrinsicHeight());
            trailingIcon = AppCompatResources.getDrawable(context, R.drawable.TRAILING_ICON);
            trailingIcon.mutate();
            trailingIcon.setBounds(0, 0, trailingIcon.getIntrinsicWidth(), trailingIcon.getIntrinsicHeight());
        }
        iconGap = 0;
        Resources res = context.getResources();
        iconTopOffset = res.getDimensionPixelSize(R.dimen.ICON_TOP_OFFSET);
        smallGap = res.getDimensionPixelSize(R.dimen.SMALL_GAP);
        largeIconGap = res.getDimensionPixelSize(R.dimen.LARGE_ICON_GAP);
        largeIconSize = res.getDimensionPixelSize(R.dimen.LARGE_ICON_SIZE);
        smallTextSize = DimensionUtils.spToPixels(10.0F, context);
        mediumTextSize = DimensionUtils.spToPixels(14.0F, context);
        largeTextSize = DimensionUtils.spToPixels(32.0F, context);
        boldTypeface = ResourcesCompat.getFont(context, R.font.BOLD);
        mediumTypeface = ResourcesCompat.getFont(context, R.font.MEDIUM);
        lightTypeface = ResourcesCompat.getFont(context, R.font.LIGHT);
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    /**
     * Builds the display string. When the suffix option is on, iconVersion 1 adds a suffix marker
     * and 2 a wrapper; in the time-of-day path, 1 adds a long suffix word even without the option.
     * getSize and draw pass 0, which adds neither. Fixed formats store their result in cachedText.
     */
    public String getText(int iconVersion) {
        if (cachedText != null) {
            return cachedText;
        }
        String text;

        // The time-of-day path always sets the cache, so it is formatted once.
        if (dateFormat != null) {
            text = dateFormat.format(timeMillis);
            if (withSuffix) {
                if (iconVersion == 1) {
                    text += " " + context.getString(R.string.SUFFIX_SHORT);
                } else if (iconVersion == 2) {
                    text = context.getString(R.string.SUFFIX_WRAPPER, text);
                }
            } else if (iconVersion == 1) {
                text += " " + context.getString(R.string.SUFFIX_LONG);
            }
            cachedText = text;
            if (textView != null && ViewUtils.INSTANCE.isAllCapsText(textView)) {
                text = text.toUpperCase();
            }
            // cachedText was set just above, so this stores the upper-cased form and later calls
            // return it without converting again.
            if (cachedText != null) {
                cachedText = text;
            }
            return text;
        }

        // Signed whole seconds until timeMillis; the value turns negative once the time has
        // passed.
        long seconds = (timeMillis - System.currentTimeMillis()) / 1000;
        if (seconds < 0) {
            if ("absolute".equals(unitStyle)) {
                seconds *= -1;
            } else if ("default".equals(unitStyle)) {
                seconds = 0;
            }
        }
        // The divisions are on longs and truncate toward zero before floor sees them. Minutes is
        // the total, not the part within the hour: 3725 s gives hours 1, minutes 62 and
        // remainingSeconds 5, while -90 s gives minutes -1 and remainingSeconds -30.
        int hours = (int) Math.floor(seconds / 3600);
        int minutes = (int) Math.floor(seconds / 60);
        int remainingSeconds = (int) Math.floor(seconds % 60);
        int secondsUnitId = 0;
        int minutesUnitId = 0;
        // Formats naming seconds show a seconds unit, the "fsecond" ones only while under a minute
        // remains: "n_minute_fsecond" uses seconds at 45 s and minutes at 125 s. The -1 blocks
        // minute text in the n_minute cases, and in each minute case the seconds text written
        // later replaces it.
        if (format.contains("second") && (!format.contains("fsecond") || minutes <= 0)) {
            secondsUnitId = R.string.SECONDS_UNIT;
            minutesUnitId = -1;
            minutes = (int) Math.floor(seconds / 60);
        }
        // Set by the relative_n_min_fsecond case so the final text is wrapped in ABOUT_FORMAT.
        boolean about = false;
        text = "";
        switch (format) {
            case "day_time":
                // Differences under two days, including any past time, use the relative form;
                // later times show weekday and time.
                if (timeMillis - System.currentTimeMillis() < DateUtils.DAY_IN_MILLIS * 2) {
                    text = DateUtils.getRelativeDateTimeString(context, timeMillis, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, 0).toString();
                } else {
                    Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
                    text = DateUtils.formatDateRange(context, f, timeMillis, timeMillis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY, timeZone == null ? null : timeZone.getID()).toString();
                }
                cachedText = text;
                break;
            case "n_hour":
                // Whole hours when at least one remains, otherwise total minutes: 3725 s shows 1
                // hour and refreshes every minute, while 7300 s shows 2 hours and refreshes every
                // six minutes.
                if (hours > 0) {
                    int hourUnit = hours == 1 ? R.string.HOUR_SINGULAR : R.string.HOUR_PLURAL;
                    text = context.getString(R.string.COUNT_FORMAT, hours, context.getString(hourUnit));
                    refreshInterval = hours > 1 ? DateUtils.MINUTE_IN_MILLIS * 6 : DateUtils.MINUTE_IN_MILLIS;
                } else {
                    int minuteUnit = minutes == 0 ? R.string.MINUTE_ZERO : R.string.MINUTE_SINGULAR;
                    if (minutes > 1) {
                        minuteUnit = R.string.MINUTE_PLURAL;
                    }
                    text = context.getString(R.string.COUNT_FORMAT, minutes, context.getString(minuteUnit));
                    // At one minute or less the label refreshes every second.
                    refreshInterval = minutes > 1 ? DateUtils.MINUTE_IN_MILLIS : 1000L;
                }
                break;
            case "month_year":
                // Abbreviated month and year, with no day of month.
                text = DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                cachedText = text;
                break;
            case "relative_n_min_fsecond":
                // Under 15 s in total it shows a lowercase just-now string and skips the about
                // wrapping. Otherwise the text is marked approximate and falls into the minute
                // formatting, so 10 s gives just now and 40 s gives 40 seconds wrapped in
                // ABOUT_FORMAT.
                if (minutes < 1 && remainingSeconds < 15) {
                    text = context.getString(R.string.JUST_NOW).toLowerCase();
                    break;
                }
                about = true;
                // falls through
            case "n_min":
            case "n_min_fsecond": {
                // Picks the zero or singular unit for the minute count and the plural above one;
                // this overrides the -1 set for seconds formats.
                minutesUnitId = minutes == 0 ? R.string.HOURS_ZERO : R.string.HOURS_SINGULAR;
                // Over 60 minutes the count splits into hours and leftover minutes, so 135 gives 2
                // and 15. With iconVersion 2 the hours get the plural hour label; other versions
                // join the counts with the trimmed separator. The break skips the refresh
                // interval, the seconds text and the about wrapping.
                if (minutes > 60) {
                    String and = context.getString(R.string.AND_SEPARATOR).trim();
                    if (iconVersion == 2) {
                        text = (minutes / 60) + " " + context.getString(R.string.HOUR_PLURAL) + " " + (minutes % 60) + " " + context.getString(minutesUnitId);
                    } else {
                        text = (minutes / 60) + " " + and + " " + (minutes % 60) + " " + context.getString(minutesUnitId);
                    }
                    break;
                }
                if (minutes > 1) {
                    minutesUnitId = R.string.HOURS_PLURAL;
                }
            }
            // falls through
            case "n_minute":
            case "n_minute_fsecond": {
                // Still 0 only when a minute case is entered directly with no seconds unit chosen;
                // -1 leaves the minute text out.
                if (minutesUnitId == 0) {
                    minutesUnitId = minutes == 0 ? R.string.MINUTE_ZERO : R.string.MINUTE_SINGULAR;
                    if (minutes > 1) {
                        minutesUnitId = R.string.MINUTE_PLURAL;
                    }
                }
                if (minutesUnitId > 0) {
                    text = context.getString(R.string.COUNT_FORMAT, minutes, context.getString(minutesUnitId));
                    // Refreshes every second at one minute or less, else every minute.
                    refreshInterval = minutes <= 1 ? 1000 : DateUtils.MINUTE_IN_MILLIS;
                }
                if (secondsUnitId > 0) {
                    text = context.getString(R.string.COUNT_FORMAT, remainingSeconds, context.getString(secondsUnitId));
                }
                if (about) {
                    text = context.getString(R.string.ABOUT_FORMAT, text);
                }
            }
            break;
            case "n_second":
                // secondsUnitId is always set here, because "n_second" contains "second" and not
                // "fsecond".
                text = context.getString(R.string.COUNT_FORMAT, seconds, context.getString(secondsUnitId));
                break;
            case "minute":
                text = String.valueOf(minutes);
                refreshInterval = DateUtils.MINUTE_IN_MILLIS;
                break;
            case "second":
                // Keeps the current refreshInterval, which is one second unless changed earlier.
                text = String.valueOf(seconds);
                break;
            case "n_m_fs":
                // For example, 75 s gives "1m" with a per-second refresh, and 30 s gives "30s".
                if (minutes >= 1) {
                    text = minutes + "m";
                    refreshInterval = minutes > 1 ? DateUtils.MINUTE_IN_MILLIS : 1000;
                } else {
                    text = remainingSeconds + "s";
                }
                break;
            case "n_year_to_n_min":
                // Adds the raw-offset difference between the span's zone and the device zone to
                // the instant before comparing it with now. A UTC+2 zone on a UTC device adds
                // 7,200,000 ms; raw offsets leave out daylight saving.
                text = DateUtils.getRelativeTimeSpanString(timeMillis + (timeZone != null ? (timeZone.getRawOffset() - TimeZone.getDefault().getRawOffset()) : 0), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                // French-language locales have apostrophes removed from the text.
                if (Locale.getDefault().getLanguage().contains("fr")) {
                    text = text.replace("'", "");
                }
                cachedText = text;
                break;
            case "relative_short_date":
                text = relativeDate();
                cachedText = text;
                break;
            case "relative_long_date":
                Formatter p = new Formatter(new StringBuilder(50), Locale.getDefault());
                String id = timeZone == null ? null : timeZone.getID();
                // Today shows only the time. Tomorrow shows a relative string with weekday and
                // time, after the same zone shift as above. Other days show weekday, date with
                // abbreviated month, and time.
                if (DateUtils.isToday(timeMillis)) {
                    text = DateUtils.formatDateRange(context, p, timeMillis, timeMillis, DateUtils.FORMAT_SHOW_TIME, id).toString();
                } else if (DateUtils.isToday(timeMillis - 86400000l)) {
                    int rawOffset = timeZone != null ? (timeZone.getRawOffset() - TimeZone.getDefault().getRawOffset()) : 0;
                    text = DateUtils.getRelativeDateTimeString(context, timeMillis + rawOffset, DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 2, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY).toString();
                } else {
                    text = DateUtils.formatDateRange(context, p, timeMillis, timeMillis, DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_WEEKDAY|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_MONTH, id).toString();
                }
                if (Locale.getDefault().getLanguage().contains("fr")) {
                    text = text.replace("'", "");
                }
                cachedText = text;
                break;
            case "date_at_hour":
                text = DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                break;
            case "short_date":
                text = formattedDateRange();
                cachedText = text;
                break;
            default:
                text = "";
                break;
        }
        // Version 1 turns each space into "* " (so "5 min" becomes "5* min"), or appends "*" to
        // text with no space or to "day_time" text; version 2 wraps the text in SUFFIX_WRAPPER.
        if (withSuffix) {
            if (iconVersion == 1) {
                if (text.indexOf(" ") > 0 && !"day_time".equals(format)) {
                    text = text.replace(" ", "* ");
                } else {
                    text += "*";
                }
            } else if (iconVersion == 2) {
                text = context.getString(R.string.SUFFIX_WRAPPER, text);
            }
        }

        if (textView != null && ViewUtils.INSTANCE.isAllCapsText(textView)) {
            text = text.toUpperCase();
        }
        // Only the fixed formats set cachedText earlier, so this caches their final suffixed,
        // upper-cased text; live formats stay uncached and are rebuilt on every call.
        if (cachedText != null) {
            cachedText = text;
        }
        return text;
    }

    /**
     * Large mode sets the gap to the large icon size and scales both icons to 1.25 times their
     * intrinsic size, e.g. 24 px to 30 px. Passing false only clears the flag, so the gap and
     * bounds keep their earlier values; returns this for chaining.
     */
    public RelativeTimeSpan setLarge(boolean large) {
        this.large = large;
        if (large) {
            iconGap = largeIconSize;
            if (withSuffix) {
                leadingIcon.setBounds(0, 0, (int)(leadingIcon.getIntrinsicWidth() * 1.25), (int)(leadingIcon.getIntrinsicHeight() * 1.25));
                trailingIcon.setBounds(0, 0, (int)(trailingIcon.getIntrinsicWidth() * 1.25), (int)(trailingIcon.getIntrinsicHeight() * 1.25));
            }
        }
        return this;
    }

    /**
     * Reports the width and vertical metrics for getText(0). In large or small mode, text with a
     * space leaves the paint set to the small light style.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        final String outText = getText(0);
        int width;
        // A null fm is replaced by a new metrics object from the paint, so the assignments below
        // then do not reach the line.
        if (fm == null) {
            fm = paint.getFontMetricsInt();
        }
        if (fm != null) {
            fm.ascent = (int) paint.ascent();
            fm.descent = (int) paint.descent();
        }
        if (large||small) {
            // The number is the text before the first space; text with no space is measured whole
            // in the paint's current style.
            int numberLength = outText.indexOf(" ");
            if (numberLength != -1) {
                if (small) {
                    paint.setTextSize(mediumTextSize);
                    paint.setTypeface(boldTypeface);
                } else {
                    paint.setTextSize(largeTextSize);
                    paint.setTypeface(mediumTypeface);
                }
                // Width of the number in the larger face; the ascent follows this larger size so
                // the line is tall enough for it.
                width = Math.round(paint.measureText(outText.substring(0, numberLength)));
                if (fm != null) {
                    fm.ascent = (int) paint.ascent();
                }
                paint.setTextSize(smallTextSize);
                paint.setTypeface(lightTypeface);
                // The remainder, including its leading space, is measured in the small light face.
                width += Math.round(paint.measureText(outText.substring(numberLength)));
                if (withSuffix && small) {
                    width += smallGap;
                }
            } else {
                width = Math.round(paint.measureText(outText));
            }
        } else {
            width = Math.round(paint.measureText(outText));
        }
        if (fm != null) {
            // With the suffix the top shifts by iconTopOffset, and outside large mode it also
            // rises by the trailing icon's intrinsic height.
            fm.top = fm.ascent + (withSuffix ? iconTopOffset : 0);
        }
        if (fm != null && !large && withSuffix) {
            fm.top -= trailingIcon.getIntrinsicHeight();
        }
        if (withSuffix) {
            // Both icons are drawn at the same origin, so only the wider one adds width, plus
            // iconGap.
            width += iconGap + Math.max(leadingIcon.getBounds().width(), trailingIcon.getBounds().width());
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float xStart, int top, int yBaseline, int bottom, Paint paint) {
        // Uses the same size, face and gap steps as getSize, so the drawn text fills the width
        // reserved there.
        String outText = getText(0);
        int width;
        if (large||small) {
            int numberLength = outText.indexOf(" ");
            if (numberLength != -1) {
                if (small) {
                    paint.setTextSize(mediumTextSize);
                    paint.setTypeface(boldTypeface);
                } else {
                    paint.setTextSize(largeTextSize);
                    paint.setTypeface(mediumTypeface);
                }
                // The number is drawn at xStart in the larger face; width then marks where the
                // unit part begins.
                canvas.drawText(outText.substring(0, numberLength), xStart, yBaseline, paint);
                width = Math.round(paint.measureText(outText.substring(0, numberLength)));
                paint.setTextSize(smallTextSize);
                paint.setTypeface(lightTypeface);
                // In small mode with the suffix, smallGap goes between number and unit, matching
                // the width getSize added at the end.
                if (withSuffix && small) {
                    width += smallGap;
                }
                canvas.drawText(outText.substring(numberLength), xStart + width, yBaseline, paint);
            } else {
                canvas.drawText(outText, xStart, yBaseline, paint);
                width = Math.round(paint.measureText(outText));
            }
        } else {
            canvas.drawText(outText, xStart, yBaseline, paint);
            width = Math.round(paint.measureText(outText));
        }
        if (withSuffix) {
            canvas.save();
            // The text size is reset so the ascent used below matches the larger face; in small
            // mode the icons are also lifted by half the trailing icon's height.
            if (large) {
                paint.setTextSize(largeTextSize);
            } else if (small) {
                paint.setTextSize(mediumTextSize);
                yBaseline -= (trailingIcon.getIntrinsicHeight() / 2);
            }
            // The icon origin sits after the text and the gap, at the text's ascent plus
            // iconTopOffset.
            canvas.translate(xStart + width + iconGap, yBaseline + paint.ascent() + iconTopOffset);
            // Both icons take the current text color.
            trailingIcon.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_ATOP);
            leadingIcon.setColorFilter(paint.getColor(), PorterDuff.Mode.SRC_ATOP);
            leadingIcon.draw(canvas);
            trailingIcon.draw(canvas);
            canvas.restore();
        }
        // Only live text with a view schedules updates. When the text changed, its width may
        // differ, so layout is requested. Otherwise a redraw is posted at the next multiple of
        // refreshInterval: an interval of 60,000 ms with 45,000 ms past the boundary waits 15,000
        // ms.
        if (textView != null && cachedText == null) {
            if (!outText.equals(lastText) && lastText != null) {
                textView.requestLayout();
            } else {
                long delay = refreshInterval - System.currentTimeMillis() % refreshInterval;
                textView.postInvalidateDelayed(delay);
            }
        }
        lastText = outText;
    }

    /**
     * Small mode puts largeIconGap between text and icons and sets the icon top offset to zero;
     * passing false only clears the flag.
     */
    public RelativeTimeSpan setSmall(boolean small) {
        this.small = small;
        if (small) {
            iconGap = largeIconGap;
            iconTopOffset = 0;
        }
        return this;
    }
}
