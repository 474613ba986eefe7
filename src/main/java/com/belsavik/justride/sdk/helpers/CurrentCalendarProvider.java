/*
 * Gives a new Calendar set to now, in the default zone and locale.
 */
package com.belsavik.justride.sdk.helpers;

import java.util.Calendar;

public class CurrentCalendarProvider {
    public Calendar provide() {
        return Calendar.getInstance();
    }
}
