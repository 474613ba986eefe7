/*
 * Declares the map data operations, each returned as an RxJava stream. They cover stops within
 * bounds at a zoom level, tile overlay options (one variant reports refreshes through a listener),
 * sharing system feeds looked up by numeric id or string key, sharing system identifiers, and map
 * layer placemarks.
 */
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

import androidx.core.util.Pair;

import io.reactivex.Observable;
import io.reactivex.Maybe;

public interface MapController {

    Observable<Stop[]> getStopsInBounds(LatLngBounds latLngBounds, float zoomLevel, int type);

    Observable<TileOverlayOptions> createTileOverlayOptions(Context context, int type);

    Observable<TileOverlayOptions> createRefreshingTileOverlayOptions(Context context, int type, OnTileRefreshListener onTileRefreshListener);

    Maybe<SharingSystemFeed> getSharingSystemFeed(int sysId);
    Observable<SharingSystemIdentifier[]> getSharingSystemIdentifiers(TransitActivity activity, long throttleSeconds);
    Maybe<SharingSystemFeed> getSharingSystemFeedByKey(String sysId);
    Observable<TileOverlayOptions> createMapViewTileOverlayOptions(Context context, MapViewModel mapViewModel);
    /**
     * Bounds and zoom arrive as a stream of pairs rather than one value, so an implementation can
     * re-query on each emission.
     */
    Observable<MapLayerPlacemark[]> getMapLayerPlacemarks(Observable<Pair<LatLngBounds, Float>> result, int layerId, boolean isPinned);

    interface OnTileRefreshListener {
        @CppReference
        void onTileRefresh();
    }
}
