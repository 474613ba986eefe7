package nearbywidget;

import nearby.rideshare.NearbyRouteSource;
import nearby.widget.viewmodel.NearbyWidgetViewModel;

public final class NearbyWidgetViewModelInjector {
    /**
     * Sets the source the widget view model loads nearby services from.
     */
    public static void injectService(NearbyWidgetViewModel instance, NearbyRouteSource source) {
        instance.setNearbyRouteController(source);
    }
}
