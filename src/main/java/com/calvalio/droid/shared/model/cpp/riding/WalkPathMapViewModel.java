/*
 * Pairs a map view model with a walk distance in a plain holder whose fields are public and
 * mutable.
 */
package com.calvalio.droid.shared.model.cpp.riding;

public class WalkPathMapViewModel {
    public MapViewModel mapViewModel;
    public double walkDistance;

    public WalkPathMapViewModel(MapViewModel mapViewModel, double walkDistance) {
        this.mapViewModel = mapViewModel;
        this.walkDistance = walkDistance;
    }
}
