package com.calvalio.droid.widget.eta_widget.view_model;

import com.calvalio.droid.nearby.service.PredictionBusinessService;
import com.calvalio.droid.shared.service.UserAccountBusinessService;

/**
 * Injects the user account and prediction services into an EtaWidgetServiceViewModel by assigning
 * its fields directly, so the view model needs no setters of its own.
 */
public final class EtaWidgetViewModelBinder {
    public static void setUserAccountService(EtaWidgetServiceViewModel instance,
            UserAccountBusinessService userAccountService) {
        // The user account service is stored in the field named firestoreService.
        instance.firestoreService = userAccountService;
    }

    public static void setPredictionService(EtaWidgetServiceViewModel instance,
            PredictionBusinessService predictionService) {
        instance.predictionService = predictionService;
    }
}
