/*
 * Sets the calendar events manager field on a search screen from outside the class, supplying that
 * dependency to the screen.
 */
package com.calvalio.droid.search;

import com.calvalio.droid.shared.util.CalendarEventsManager;

public final class SearchCalendarInjector {
    public static void injectCalendarEventsManager(SearchScreen screen, CalendarEventsManager manager) {
        screen.calendarEventsManager = manager;
    }
}
