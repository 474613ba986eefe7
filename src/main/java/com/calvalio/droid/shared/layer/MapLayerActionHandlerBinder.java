/*
 * Assigns a handler's protected mapService and navigator fields from outside the class, through
 * two static setters in the same package that overwrite whatever was set before.
 */
package com.calvalio.droid.shared.layer;

import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.service.MapBusinessService;

@SuppressWarnings("checkstyle:HiddenField")
public final class MapLayerActionHandlerBinder {
    public static void setMapService(final MapLayerActionHandler handler, final MapBusinessService mapService) {
        handler.mapService = mapService;
    }

    public static void setNavigator(final MapLayerActionHandler handler, final ScreenNavigator navigator) {
        handler.navigator = navigator;
    }
}
