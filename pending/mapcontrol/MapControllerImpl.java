package mapcontrol;

import android.content.Context;

import androidx.core.util.Pair;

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

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * The MapController the app injects: each query is answered by the map business service (the
 * native map core); tile streams are wrapped into TileOverlayOptions for the map.
 */
public class MapControllerImpl implements MapController {
    MapBusinessService mapService;

    public MapControllerImpl() {
        TransitApp.getComponent().inject(this);
    }

    @Override
    public Observable<Stop[]> getStopsInBounds(LatLngBounds latLngBounds, float zoomLevel, int type) {
        return mapService.tileStops(latLngBounds, zoomLevel, type);
    }

    @Override
    public Observable<TileOverlayOptions> createTileOverlayOptions(Context context, int type) {
        return mapService.getThrottledTiles(context, type).map(provider -> new TileOverlayOptions().tileProvider(provider));
    }

    @Override
    public Observable<TileOverlayOptions> createRefreshingTileOverlayOptions(Context context, int type, OnTileRefreshListener onTileRefreshListener) {
        return mapService.getOverlayTiles(context, type, onTileRefreshListener).map(provider -> new TileOverlayOptions().tileProvider(provider));
    }

    @Override
    public Maybe<SharingSystemFeed> getSharingSystemFeed(int sysId) {
        return mapService.sharingSystemById(sysId);
    }

    @Override
    public Observable<SharingSystemIdentifier[]> getSharingSystemIdentifiers(TransitActivity activity, long propvals) {
        return mapService.localMapLayerIdentifiers();
    }

    @Override
    public Maybe<SharingSystemFeed> getSharingSystemFeedByKey(String sysId) {
        return mapService.sharingSystemBySlug(sysId);
    }

    @Override
    public Observable<TileOverlayOptions> createMapViewTileOverlayOptions(Context context, MapViewModel mapViewModel) {
        return mapService.getTripTiles(context, mapViewModel).map(provider -> new TileOverlayOptions().tileProvider(provider));
    }

    @Override
    public Observable<MapLayerPlacemark[]> getMapLayerPlacemarks(Observable<Pair<LatLngBounds, Float>> result, int layerId, boolean isPinned) {
        return mapService.getMapLayerPlacemarks(result, layerId, isPinned);
    }
}
