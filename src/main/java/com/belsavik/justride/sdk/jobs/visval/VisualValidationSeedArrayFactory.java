package com.belsavik.justride.sdk.jobs.visval;

import java.util.Calendar;

/**
 * The seed of the day's validation colours: year, day of year and the quarter of the day, so every
 * valid ticket shows the same colours at the same time and they change every six hours.
 */
public class VisualValidationSeedArrayFactory {

    public int[] create(final Calendar calendar) {
        return new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.DAY_OF_YEAR),
                calendar.get(Calendar.HOUR_OF_DAY) / 6
        };
    }
}
