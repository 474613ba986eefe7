/*
 * Implements MapController by passing each query to the injected MapBusinessService. Tile
 * providers from the service come back wrapped in new TileOverlayOptions. The sharing system
 * identifier stream is throttled, and each identifier gets an overlay call. Placemarks are moved
 * to the main thread for the subscriber. Nothing is cached here: every call builds a new stream
 * from the service.
 */
package mapcontrol;

import android.content.Context;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;

import java.util.concurrent.TimeUnit;

import androidx.core.util.Pair;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The MapController the component hands out: each query goes to the injected MapBusinessService,
 * and tile renderers come back wrapped in TileOverlayOptions for the map.
 */
public class MapControllerImpl implements MapController {
    /**
     * Filled by the component's inject call in the constructor; MapControllerImplInjector can also
     * set it, since it is package-private.
     */
    MapBusinessService mapService;

    public MapControllerImpl() {
        // Injection runs before the constructor returns, so the service is in place before any
        // query is made.
        TransitApp.getComponent().inject(this);
    }

    @Override
    public Observable<Stop[]> getStopsInBounds(LatLngBounds latLngBounds, float zoomLevel, int type) {
        return mapService.tileStops(latLngBounds, zoomLevel, type);
    }

    @Override
    public Observable<TileOverlayOptions> createTileOverlayOptions(Context context, int type) {
        // Each tile provider the service emits becomes its own TileOverlayOptions; the options
        // keep their defaults apart from the provider.
        return mapService.getThrottledTiles(context, type).map(tiles -> new TileOverlayOptions().tileProvider(tiles));
    }

    @Override
    public Observable<TileOverlayOptions> createRefreshingTileOverlayOptions(Context context, int type, OnTileRefreshListener onTileRefreshListener) {
        // The refresh listener goes to the service unchanged, so it sees the same tiles that the
        // emitted options wrap.
        return mapService.getOverlayTiles(context, type, onTileRefreshListener).map(tiles -> new TileOverlayOptions().tileProvider(tiles));
    }

    @Override
    public Maybe<SharingSystemFeed> getSharingSystemFeed(int sysId) {
        return mapService.sharingSystemById(sysId);
    }

    /**
     * Sets up the action overlay of each local sharing system for the activity, at most once per
     * period (seconds) after the first list.
     */
    @Override
    public Observable<SharingSystemIdentifier[]> getSharingSystemIdentifiers(TransitActivity activity, long throttleSeconds) {
        // throttleLatest with emitLast true lets the first list through at once. Within a period
        // only the newest list is kept and emitted at the period's end, and a pending list is
        // still emitted when the source completes.
        return mapService.localMapLayerIdentifiers()
                .throttleLatest(throttleSeconds, TimeUnit.SECONDS, true)
                .doOnNext(identifiers -> {
                    for (SharingSystemIdentifier identifier : identifiers) {
                        // The overlay call runs for each identifier of every list that passes the
                        // throttle, before the subscriber receives the list.
                        MapBusinessService.getIdentifierOverlay(identifier, activity);
                    }
                });
    }

    @Override
    public Maybe<SharingSystemFeed> getSharingSystemFeedByKey(String sysId) {
        // The string key goes to the service's slug lookup; an empty Maybe means no system
        // matched.
        return mapService.sharingSystemBySlug(sysId);
    }

    @Override
    public Observable<TileOverlayOptions> createMapViewTileOverlayOptions(Context context, MapViewModel mapViewModel) {
        return mapService.getTripTiles(context, mapViewModel).map(tiles -> new TileOverlayOptions().tileProvider(tiles));
    }

    @Override
    public Observable<MapLayerPlacemark[]> getMapLayerPlacemarks(Observable<Pair<LatLngBounds, Float>> result, int layerId, boolean isPinned) {
        // The placemarks are put on the map's views by the subscriber: they arrive on the main thread.
        return mapService.getMapLayerPlacemarks(result, layerId, isPinned).observeOn(AndroidSchedulers.mainThread());
    }
}
