package com.calvalio.droid.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Currency;
import java.util.Locale;

/** The rules the shared formatters and colour helpers apply for every screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SharedFormattingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pricesAndCountLabels() {
        Locale.setDefault(Locale.US);
        Currency usd = Currency.getInstance("USD");
        // A range keeps the symbol once and drops the cents; no currency means "$" with cents.
        assertEquals("$2-3", NumberFormatUtility.formatPriceRange(2.5, 3.75, usd));
        assertEquals("$1.50", NumberFormatUtility.formatCurrencyFor(1.5, null));
        // English labels take the last digit's ending (11 to 13 take "th") after the whole count.
        assertEquals("1st", NumberFormatUtility.getCountLabel(context, 1));
        assertEquals("23rd", NumberFormatUtility.getCountLabel(context, 23));
        assertEquals("12th", NumberFormatUtility.getCountLabel(context, 12));
        assertEquals("7th", NumberFormatUtility.getCountLabel(context, 7));
    }

    @Test
    public void timeTagsAndMarkup() {
        long now = 1_000_000_000_000L;
        String ago = "<date|n_m_fs|" + (now / 1000 - 150) + "|absolute|>";
        // An absolute tag gives the whole minutes between then and now, abbreviated or spelled out.
        assertEquals("Seen 2 min ago", SmartStringFormatter.replaceDateTags("Seen " + ago + " ago", false, context, now));
        assertEquals("2 minutes", SmartStringFormatter.replaceDateTags(ago, true, context, now));
        // Any other mode holds a number of seconds: 60 s is one minute, under a minute is zero.
        assertEquals("1 minute", SmartStringFormatter.replaceDateTags("<date|n_m_fs|60|relative|>", true, context, now));
        assertEquals("0 min", SmartStringFormatter.replaceDateTags("<date|n_m_fs|59|relative|>", false, context, now));
        // Markup is dropped from plain text and line breaks stay.
        assertEquals("Bus 12\nOn time", SmartStringFormatter.getPlainText("<strong>Bus 12</strong>\nOn time", false, context));
        assertEquals("", SmartStringFormatter.getPlainText(null, true, context));
    }

    @Test
    public void colourChoice() {
        // isLight holds for every colour below 0.9 HSV value; isDark compares Rec. 709 luma to 128.
        assertFalse(ColorUtils.isLight(Color.WHITE));
        assertTrue(ColorUtils.isLight(Color.GRAY));
        assertTrue(ColorUtils.isDark(Color.BLACK));
        assertFalse(ColorUtils.isDark(Color.WHITE));
        assertTrue(ColorUtils.isDark(0xFF10CC69));
        assertEquals(1, ColorUtils.pickContrastIndex(Color.WHITE, Color.BLACK));
        assertEquals(2, ColorUtils.pickContrastIndex(Color.WHITE, Color.WHITE));
        // "#RRGGBBAA" is read with its alpha last.
        assertEquals(0x44112233, ColorUtils.parseHexColor("#11223344"));
    }
}
