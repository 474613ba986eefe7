/*
 * Fetches favorite predictions from native code, passing the calendar events as a JSON string. It
 * then replaces any returned placemark with the one that calendarEventsManager resolves for it.
 * The call is synchronous and runs on the caller's thread.
 */
package com.calvalio.droid.nearby.service;

import com.calvalio.droid.shared.model.cpp.FavoritePredictionResult;
import com.calvalio.droid.shared.util.CalendarEventsManager;

public class PredictionBusinessService {
    public PredictionBusinessService(CalendarEventsManager calendarEventsManager) {
        this.calendarEventsManager = calendarEventsManager;
    }

    protected native FavoritePredictionResult fetchFavoritePredictionResultWithEvents(String calendarEventsJsonString);

    private final CalendarEventsManager calendarEventsManager;

    public FavoritePredictionResult getFavoritePredictions() {
        FavoritePredictionResult result = fetchFavoritePredictionResultWithEvents(calendarEventsManager.getEventsJson().toString());
        // Without a placemark, the native result is returned as it is.
        if (result.getPlacemark() != null) {
            result.setPlacemark(calendarEventsManager.resolvePlacemark(result.getPlacemark()));
        }
        return result;
    }
}
