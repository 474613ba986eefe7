/*
 * Sets MapControllerImpl's package-private map service field, which every query of that class
 * uses.
 */
package mapcontrol;

import com.calvalio.droid.shared.core.service.MapBusinessService;

public final class MapControllerImplInjector {
    public static void setMapService(MapControllerImpl instance, MapBusinessService mapService) {
        instance.mapService = mapService;
    }
}
