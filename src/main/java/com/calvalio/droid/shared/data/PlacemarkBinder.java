/*
 * Sets the mapController field of a PlacemarkActionSheetViewModel from outside that class.
 */
package com.calvalio.droid.shared.data;

import com.calvalio.droid.shared.core.controller.MapController;

public final class PlacemarkBinder {
    public static void attachController(PlacemarkActionSheetViewModel placemarkActionSheetViewModel, MapController mapController) {
        placemarkActionSheetViewModel.mapController = mapController;
    }
}
