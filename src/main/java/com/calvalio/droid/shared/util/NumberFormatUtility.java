/*
 * Formats fares and counts for display: single amounts in the default locale's currency pattern,
 * with or without cents, fare ranges joined from two such amounts, plain numbers, and localized
 * count labels. The range methods format both ends with the single-amount methods and then rewrite
 * the joined text with regexes so the currency symbol appears once. When no Currency is given, the
 * dollar sign is forced into the default locale's pattern. It also pairs two strings into one
 * Spannable with separate typefaces and finds suffixed variants of string resources by name.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import com.calvalio.CAL.R;

public class NumberFormatUtility {

    /**
     * From 12.5 and 30.0 this gives "$12-30": in the joined "$12.50-$30.00" the second regex drops
     * the second "$" and the third drops ".50" and ".00", so fraction digits never survive. The
     * first regex serves trailing-symbol patterns, so "12,50 €-30,00 €" becomes "12-30 €" once the
     * third regex has run.
     */
    public static String formatPriceRange(double startFare, double endFare, Currency currency) {
        String formattedPrice;
        String currencySymbol;

        if (currency == null) {
            formattedPrice = NumberFormatUtility.formatCurrencyWithCents(startFare) + "-" + NumberFormatUtility.formatCurrencyWithCents(endFare);
            currencySymbol = "$";
        } else {
            formattedPrice = formatCurrencyFor(startFare, currency) + "-" + NumberFormatUtility.formatCurrencyFor(endFare, currency);
            currencySymbol = currency.getSymbol(Locale.getDefault());
        }

        // The symbol is quoted with \Q...\E so characters such as "$" match literally; it has to
        // equal what the formatter printed, or the symbol regexes leave the text unchanged.
        return formattedPrice
                .replaceAll("\\W?(\\Q" + currencySymbol + "\\E-)", "-")
                .replaceAll("(-\\Q" + currencySymbol + "\\E)\\W?", "-")
                .replaceAll("(\\d*)\\Q" + new DecimalFormatSymbols().getMonetaryDecimalSeparator() + "\\E\\d*", "$1");
    }

    /**
     * Same symbol cleanup as formatPriceRange but without the fraction step, since the amounts
     * have none: 12.4 and 30.0 join as "$12-$30" and become "$12-30".
     */
    public static String formatPriceRangeWhole(double startFare, double endFare, Currency currency) {
        String formattedPrice;
        String currencySymbol;

        if (currency == null) {
            formattedPrice = NumberFormatUtility.formatCurrencyWhole(startFare) + "-" + NumberFormatUtility.formatCurrencyWhole(endFare);
            currencySymbol = "$";
        } else {
            formattedPrice = formatCurrencyWholeFor(startFare, currency) + "-" + NumberFormatUtility.formatCurrencyWholeFor(endFare, currency);
            currencySymbol = currency.getSymbol(Locale.getDefault());
        }

        return formattedPrice
                .replaceAll("\\W?(\\Q" + currencySymbol + "\\E-)", "-")
                .replaceAll("(-\\Q" + currencySymbol + "\\E)\\W?", "-");
    }

    /**
     * Uses the default locale's currency pattern and separators but always the "$" symbol, with at
     * least two fraction digits; in a US locale 5 gives "$5.00" and 1234.5 gives "$1,234.50".
     */
    public static String formatCurrencyWithCents(double amount) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setMinimumFractionDigits(2);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("$");
        if (formatter instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat) formatter;
            df.setDecimalSeparatorAlwaysShown(false);
            df.setDecimalFormatSymbols(symbols);
        }
        return formatter.format(amount);
    }

    /**
     * A null currency falls back to the forced-dollar formatting; otherwise the given currency is
     * set on the default locale's currency pattern.
     */
    public static String formatCurrencyFor(double amount, Currency currency) {
        if (currency == null) {
            return formatCurrencyWithCents(amount);
        }

        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setCurrency(currency);
        return formatter.format(amount);
    }

    /**
     * Rounds to a whole amount with NumberFormat's default half-even rounding, so 2.5 gives "$2"
     * and 3.5 gives "$4".
     */
    public static String formatCurrencyWhole(double amount) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(0);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("$");
        if (formatter instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat) formatter;
            df.setDecimalSeparatorAlwaysShown(false);
            df.setDecimalFormatSymbols(symbols);
        }
        return formatter.format(amount);
    }

    /**
     * Whole-amount counterpart of formatCurrencyFor; a null currency uses the forced-dollar
     * version.
     */
    public static String formatCurrencyWholeFor(double amount, Currency currency) {
        if (currency == null) {
            return formatCurrencyWhole(amount);
        }

        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(0);
        formatter.setCurrency(currency);
        return formatter.format(amount);
    }

    /**
     * Joins main and legend with one space, each under its own typeface span; if either part is
     * empty the space is left out, and if both are empty the Spannable is empty.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later outside the spans.
     */
    public static Spannable buildStyledPair(String main, String legend, Typeface mainTypeface, Typeface legendTypeface) {
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        boolean hasMain = !TextUtils.isEmpty(main);
        boolean hasLegend = !TextUtils.isEmpty(legend);
        if (hasMain) {
            CustomTypefaceSpan span = new CustomTypefaceSpan(mainTypeface);
            spannable.append(main, span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (hasLegend) {
                spannable.append(" ");
            }
        }
        if (hasLegend) {
            // A one-character legend is styled like the main text, so "12" with "m" uses
            // mainTypeface throughout, while "min" gets legendTypeface.
            CustomTypefaceSpan span = new CustomTypefaceSpan((legend.length() == 1) ? mainTypeface : legendTypeface);
            spannable.append(legend, span, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Uses default-locale grouping and separators, padding fraction digits up to
     * minimumFractionDigits, so 1234.5 with 2 gives "1,234.50" in a US locale.
     */
    public static String formatNumber(double number, int minimumFractionDigits) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(minimumFractionDigits);
        return formatter.format(number);
    }

    /**
     * Looks up a string resource named after resId's entry name plus "_" and the suffix, so
     * "title" with "short" becomes "title_short". Returns resId itself when that resource does not
     * exist (getIdentifier gives 0) or when resId has no entry name.
     */
    public static int getStringResourceVariant(int resId, String suffix, Context context) {
        try {
            String resName = context.getResources().getResourceEntryName(resId);
            resName += "_" + suffix;
            int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
            if (id != 0) {
                return id;
            }
        } catch (Resources.NotFoundException ignored) {
        }

        return resId;
    }

    /**
     * The check compares the language display names. In English, the label is chosen by the
     * count's last digit, with 11 to 13 taking the one for 0, and the whole count is printed, so
     * 12 gives "12th" and 23 gives "23rd". Elsewhere, a negative count matches no branch and the
     * result is "".
     */
    public static String getCountLabel(Context context, int count) {
        int form = count;
        if (context.getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.ENGLISH.getDisplayLanguage())) {
            // Any count whose last two digits are 10 to 19 takes form 0, so 14 and 114 both use
            // the form-0 string rather than the one for 4.
            form = Math.abs(count) % 100 / 10 == 1 ? 0 : Math.abs(count) % 10;
        }

        String countStr = "";
        // Outside English the form is the count itself: 0 to 3 each pick their own string and
        // anything above 3 picks the plus string.
        if (form == 0) {
            countStr = context.getString(R.string.X_pace_0_spaces, count);
        }
        if (form == 1) {
            countStr = context.getString(R.string.X_spaces, count);
        }
        if (form == 2) {
            countStr = context.getString(R.string.X_spaces_1, count);
        }
        if (form == 3) {
            countStr = context.getString(R.string.X_spaces_2, count);
        }
        if (form > 3) {
            countStr = context.getString(R.string.plus_X_pace, count);
        }
        return countStr;
    }
}
