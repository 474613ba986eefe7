/*
 * Static setters that write the instant-ETA service, the prediction service and the navigator
 * straight into a FloatingSearchBar's package-visible fields.
 */
package com.calvalio.droid.shared.ui;

import com.calvalio.droid.nearby.service.InstantETABusinessService;
import com.calvalio.droid.nearby.service.PredictionBusinessService;
import com.calvalio.droid.shared.core.ScreenNavigator;

public final class FloatingSearchBarBinder {

    public static void setInstantEtaService(FloatingSearchBar view, InstantETABusinessService service) {
        view.instantEtaService = service;
    }

    public static void setPredictionService(FloatingSearchBar view, PredictionBusinessService service) {
        view.predictionService = service;
    }

    public static void setNavigator(FloatingSearchBar view, ScreenNavigator navigator) {
        view.navigator = navigator;
    }
}
