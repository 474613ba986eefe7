package mapcontrol;

import com.calvalio.droid.shared.core.service.MapBusinessService;

/**
 * Sets MapControllerImpl's injected field (called by the DI component).
 */
public final class MapControllerImplInjector {
    private MapControllerImplInjector() {
    }

    public static void setMapService(MapControllerImpl instance, MapBusinessService mapService) {
        instance.mapService = mapService;
    }
}
