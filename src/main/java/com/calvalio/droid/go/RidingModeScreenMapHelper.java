/*
 * Assigns a MapController to a RidingModeScreen's mapController field from a class outside the
 * screen, within the same package.
 */
package com.calvalio.droid.go;

import com.calvalio.droid.shared.core.controller.MapController;

public final class RidingModeScreenMapHelper {
    public static void setMapController(RidingModeScreen screen, MapController mapController) {
        screen.mapController = mapController;
    }
}
