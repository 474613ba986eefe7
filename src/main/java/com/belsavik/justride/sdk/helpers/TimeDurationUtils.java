package com.belsavik.justride.sdk.helpers;

/**
 * Splits a duration in milliseconds into whole days, then the hours, minutes and seconds left
 * over, e.g. 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second.
 */
public class TimeDurationUtils {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public int getDaysFromMilliseconds(final long millis) {
        return (int) (millis / DAY);
    }

    public int getHoursFromMillisecondsThatAreNotADay(final long millis) {
        return (int) (millis % DAY / HOUR);
    }

    public int getMinutesFromMillisecondsThatAreNotAnHour(final long millis) {
        return (int) (millis % HOUR / MINUTE);
    }

    public int getSecondsFromMillisecondsThatAreNotAMinute(final long millis) {
        return (int) (millis % MINUTE / SECOND);
    }
}
