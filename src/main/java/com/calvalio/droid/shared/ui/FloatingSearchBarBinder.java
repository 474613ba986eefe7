package com.calvalio.droid.shared.ui;

import com.calvalio.droid.nearby.service.InstantETABusinessService;
import com.calvalio.droid.nearby.service.PredictionBusinessService;
import com.calvalio.droid.shared.core.ScreenNavigator;

/**
 * Writes dependencies straight into FloatingSearchBar fields.
 */
public final class FloatingSearchBarBinder {

    public static void setInstantEtaService(FloatingSearchBar view, InstantETABusinessService service) {
        view.instantEtaService = service;
    }

    public static void setPredictionService(FloatingSearchBar view, PredictionBusinessService service) {
        view.predictionService = service;
    }

    /**
     * The navigator is stored in the field named locationHelper.
     */
    public static void setListener(FloatingSearchBar view, ScreenNavigator listener) {
        view.locationHelper = listener;
    }
}
