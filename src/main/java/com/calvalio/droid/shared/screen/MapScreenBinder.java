/*
 * Lets code outside BaseMapScreen assign the MapController that the screen keeps in its
 * mapController field.
 */
package com.calvalio.droid.shared.screen;

import com.calvalio.droid.shared.core.controller.MapController;

public final class MapScreenBinder {
    public static void setController(BaseMapScreen screen, MapController controller) {
        screen.mapController = controller;
    }
}
