package tileoverlay;

import com.calvalio.droid.shared.core.controller.MapController;

public final class TileOverlayViewModelInjector {
    /**
     * Fills the field; the view model's constructor asks for injection before any method reads it.
     */
    public static void injectMapController(TileOverlayViewModel instance, MapController mapController) {
        instance.mapController = mapController;
    }
}
