package app.spans;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The countdown texts departure times show: units, thresholds, past times and the "about" form. */
@RunWith(RobolectricTestRunner.class)
public class RelativeTimeSpanTest {
    private static String text(String format, long secondsAhead, String unitStyle) {
        Context context = RuntimeEnvironment.getApplication();
        // Half a second of margin, since the span truncates the seconds left toward zero.
        long time = System.currentTimeMillis() + secondsAhead * 1000 + (secondsAhead >= 0 ? 500 : -500);
        return new RelativeTimeSpan(context, null, format, time, unitStyle, "", false).getText(0);
    }

    @Before
    public void loadResources() {
        // The first span loads fonts and icons, which can take longer than the margin below.
        text("n_min", 0, "default");
    }

    @Test
    public void minuteCountdownsSplitHoursAndClampPastTimes() {
        assertEquals("5 min", text("n_min", 300, "default"));
        assertEquals("1 h 2 min", text("n_min", 3725, "default"));
        assertEquals("0 min", text("n_min", -120, "default"));
        assertEquals("2 min", text("n_min", -120, "absolute"));
        assertEquals("2 hours", text("n_hour", 7200, "default"));
        assertEquals("1 minute", text("n_hour", 60, "default"));
    }

    @Test
    public void relativeFormatSaysJustNowUnderFifteenSecondsAndAboutAfterwards() {
        assertEquals("just now", text("relative_n_min_fsecond", 10, "default"));
        assertEquals("20 sec", text("n_min_fsecond", 20, "default"));
        assertEquals("about 3 min", text("relative_n_min_fsecond", 180, "default"));
    }
}
