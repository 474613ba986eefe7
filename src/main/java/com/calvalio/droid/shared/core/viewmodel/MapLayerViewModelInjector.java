/*
 * Writes a MapController and a TransitConnectivityManager directly into a MapLayerViewModel's
 * protected fields, which the view model later reads when loading layers and observing
 * connectivity.
 */
package com.calvalio.droid.shared.core.viewmodel;

import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.util.TransitConnectivityManager;

public final class MapLayerViewModelInjector {

  public static void injectMapController(MapLayerViewModel instance, MapController mapController) {
    instance.mapController = mapController;
  }

  public static void injectConnectivityManager(MapLayerViewModel instance,
      TransitConnectivityManager connectivityManager) {
    instance.connectivityManager = connectivityManager;
  }
}
