/*
 * Builds styled departure text from a number of minutes. formatHours shows either the clock time
 * of departure or the minute count, split into hours, the hours abbreviation and the remaining
 * minutes once it passes 60. formatMinutes builds the matching minute label, or a bubble-styled
 * label. Both use the same test (over 60 minutes with a non-zero departure time), so whenever
 * formatHours shows a clock time, formatMinutes returns empty text. Size, bold font and color are
 * all applied as spans over the text.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;

import app.spans.BubbleSpan;
import app.spans.ColorSpan;

import com.calvalio.CAL.R;

public class DurationFormatter {
    /**
     * formattedDuration must parse as an int. Any other text, including null or an empty string,
     * makes the method return null instead of throwing.
     */
    public static SpannableString formatHours(Context context, int color, String formattedDuration, long realtimeDepartureTime, int textSize, int hourTextSize, boolean isBold) {
        try {
            int duration = Integer.parseInt(formattedDuration);
            SpannableString span;
            // The departure time is read as epoch milliseconds and formatted in the device's 12-
            // or 24-hour time style.
            if (duration > 60 && realtimeDepartureTime != 0) {
                java.text.DateFormat formatter = DateFormat.getTimeFormat(context);
                String depTime = formatter.format(realtimeDepartureTime);
                span = new SpannableString(depTime);
                if (isBold) {
                    span.setSpan(new CustomTypefaceSpan(FontUtility.getBoldTypeface(context)), 0, depTime.length(), 0);
                }
                span.setSpan(new AbsoluteSizeSpan(textSize), 0, depTime.length(), 0);
            } else {
                String durationString = duration + "";
                String hourText = context.getString(R.string.hours_abbreviation).trim();
                if (duration > 60) {
                    // For example, with an abbreviation of h, 135 minutes becomes "2 h 15".
                    // Exactly 60 minutes stays "60".
                    durationString = duration / 60 + " " + hourText + " " + duration % 60;
                }

                span = new SpannableString(durationString);

                // hourIndex is used only when duration is over 60. In that case the abbreviation
                // sits right after the hours digits and a space.
                int hourIndex = durationString.indexOf(hourText);
                if (isBold) {
                    if (duration > 60) {
                        span.setSpan(new CustomTypefaceSpan(FontUtility.getBoldTypeface(context)), 0, hourIndex, 0);
                        // In "2 h 15", the first span covers "2 " (0 to 2), and the second starts
                        // at 2 + 1 + 1 = 4, so it covers "15". The abbreviation and the space
                        // after it stay regular weight.
                        span.setSpan(new CustomTypefaceSpan(FontUtility.getBoldTypeface(context)), hourIndex + hourText.length() + 1, durationString.length(), 0);
                    } else {
                        span.setSpan(new CustomTypefaceSpan(FontUtility.getBoldTypeface(context)), 0, durationString.length(), 0);
                    }
                }

                // The whole text gets textSize first. The later span shrinks or enlarges just the
                // abbreviation part.
                span.setSpan(new AbsoluteSizeSpan(textSize), 0, durationString.length(), 0);

                if (duration > 60) {
                    // The range runs from the space before the abbreviation to the space after it.
                    // In "2 h 15" that is indices 1 to 4, which is " h ", set at hourTextSize.
                    span.setSpan(new AbsoluteSizeSpan(hourTextSize), hourIndex - 1, hourIndex + hourText.length() + 1, 0);
                }
            }
            span.setSpan(new ColorSpan(color), 0, span.length(), 0);

            return span;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static SpannableString formatMinutes(Context context, int textColor, int fillColor, int duration, long realtimeDepartureTime, boolean isPlain, int textSize) {
        try {
            int messageId;
            // Counts over 1 use the plural label and 0 uses the zero label. Any other value,
            // including 1 and negative numbers, uses the singular label.
            messageId = duration > 1 ? R.string.multiple_abbreviated_minute : duration == 0 ? R.string.zero_abbreviated_minute : R.string.one_abbreviated_minute;
            String minuteText = context.getString(messageId);

            SpannableString minuteSpan = new SpannableString("");
            // This returns empty text in exactly the case where formatHours shows a clock time, so
            // no minute unit is shown beside it.
            if (duration > 60 && realtimeDepartureTime != 0) {
                return minuteSpan;
            }
            if (isPlain) {
                minuteSpan = new SpannableString(minuteText);
                minuteSpan.setSpan(new ColorSpan(textColor), 0, minuteSpan.length(), 0);
            } else {
                // The non-plain form ignores minuteText and shows a separate label. Its two
                // leading spaces stay outside the bubble span, which starts at index 2, to leave a
                // gap before the bubble.
                minuteSpan = new SpannableString("  " + context.getString(R.string.last));
                // These are horizontal and vertical bubble padding of 3dp and 2dp, truncated to
                // whole pixels.
                int padDp = (int) DimensionUtils.dpToPixels(3f, context);
                int padHeight = (int) DimensionUtils.dpToPixels(2f, context);
                minuteSpan.setSpan(new BubbleSpan(textColor, fillColor, padDp, padHeight), 2, minuteSpan.length(), 0);
            }

            minuteSpan.setSpan(new AbsoluteSizeSpan(textSize), 0, minuteSpan.length(), 0);

            return minuteSpan;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
