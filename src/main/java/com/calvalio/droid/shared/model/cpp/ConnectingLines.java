/*
 * A plain holder that groups a map view model, a nearby route and a placemark. Values come only
 * from the three-argument constructor, and the empty constructor leaves every field null. Unlike
 * most of its neighbours, this class is not Serializable.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;

public class ConnectingLines {
    private MapViewModel mapViewModel;
    private NearbyRoute route;
    private Placemark placemark;

    public ConnectingLines() {}

    public ConnectingLines(MapViewModel mapViewModel, NearbyRoute route, Placemark placemark) {
        this.mapViewModel = mapViewModel;
        this.route = route;
        this.placemark = placemark;
    }

    public MapViewModel getMapViewModel() {
        return mapViewModel;
    }

    public NearbyRoute getRoute() {
        return route;
    }

    public Placemark getPlacemark() {
        return placemark;
    }
}
