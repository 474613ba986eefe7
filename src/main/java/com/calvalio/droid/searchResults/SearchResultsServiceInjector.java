/*
 * Sets the prediction business service field on a search results fragment from outside the class,
 * supplying that dependency.
 */
package com.calvalio.droid.searchResults;

import com.calvalio.droid.nearby.service.PredictionBusinessService;

public final class SearchResultsServiceInjector {
    public static void injectPredictionService(SearchResultsFragment fragment, PredictionBusinessService service) {
        fragment.predictionBusinessService = service;
    }
}
