package com.calvalio.droid.shared.core.controller;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;
import com.calvalio.droid.shared.util.CppReference;

import pair.LayoutNamePair;

import observable.ItemObservable;
import observable.SingleObservable;

/**
 * Map data queries. Results come back as observables rather than return values.
 */
public interface MapController {

    ItemObservable<Stop[]> getStopsInBounds(LatLngBounds latLngBounds, float zoomLevel, int type);

    ItemObservable<TileOverlayOptions> createTileOverlayOptions(Context context, int type);

    /**
     * Like createTileOverlayOptions, but the listener is told when tiles refresh.
     */
    ItemObservable<TileOverlayOptions> createRefreshingTileOverlayOptions(Context context, int type, OnTileRefreshListener onTileRefreshListener);

    SingleObservable<SharingSystemFeed> getSharingSystemFeed(int sysId);
    ItemObservable<SharingSystemIdentifier[]> getSharingSystemIdentifiers(TransitActivity activity, long propvals);
    SingleObservable<SharingSystemFeed> getSharingSystemFeedByKey(String sysId);
    ItemObservable<TileOverlayOptions> createMapViewTileOverlayOptions(Context context, MapViewModel mapViewModel);
    ItemObservable<MapLayerPlacemark[]> getMapLayerPlacemarks(ItemObservable<LayoutNamePair<LatLngBounds, Float>> result, int layerId, boolean isPinned);

    interface OnTileRefreshListener {
        @CppReference
        void onTileRefresh();
    }
}
