/*
 * Writes a map controller straight into a RouteDetailsViewModel's field, replacing any controller
 * it held.
 */
package app.route;

import com.calvalio.droid.shared.core.controller.MapController;

public final class MapControllerBinder {

    public static void setMapController(RouteDetailsViewModel controller, MapController mapController) {
        controller.mapController = mapController;
    }
}
