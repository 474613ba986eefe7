/*
 * Connects the map screen to native code by wrapping native calls and callbacks in RxJava
 * Observable and Maybe streams, and maps a sharing system's service id to its layer handler
 * through static helpers. Native results come back through anonymous CppValueCallback and
 * CppEmptyCallback objects, which check for disposal before signalling. Tile streams hand out
 * renderers from the sibling provider classes, which call the package-private native render
 * methods and share the lazily created tileCache. getMapLayerPlacemarks runs a round every 20
 * seconds: read bounds, initialise placemarks natively, then refresh placemarks for each bounds
 * value.
 */
package com.calvalio.droid.shared.core.service;

import android.content.Context;

import app.quanorex.FlexLayer;
import car2go.Car2GoLayer;
import carsharehfx.CarsharehfxFlexLayer;
import carsharehfx.CarsharehfxLayer;
import com.google.android.gms.maps.model.TileProvider;
import quanorex.communauto.CommunautoLayer;
import communautoflex.CommunautoFlexLayer;
import app.quanorex.ExtendedFlexLayer;
import communautoparis.CommunautoParisLayer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.data.js_package.JsPackageService;
import com.calvalio.droid.shared.layer.BitmapThreadLocal;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.layer.MapLayerActionProvider;
import com.calvalio.droid.shared.layer.MapLayerRenderer;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;

import io.reactivex.functions.Function;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

import io.reactivex.MaybeEmitter;
import io.reactivex.Observable;
import io.reactivex.Maybe;

import androidx.core.util.Pair;

import pogo.PogoCarLayer;

import schedulers.SchedulerProvider;

import app.ticketing.BelsavikTicketingPlugin;

import vrtucar.VrtucarLayer;

public class MapBusinessService {
    /**
     * Starts at 1, so the take(1) branch of getThrottledTiles emits as soon as it is subscribed.
     */
    private final BehaviorSubject<Integer> zoomSubject = BehaviorSubject.createDefault(1);

    /**
     * One bitmap cache shared by every tile renderer; it stays null until the first trip, overlay
     * or placemark provider creates it, and is reused after that, so the context seen first fixes
     * its size.
     */
    BitmapThreadLocal tileCache;

    /**
     * Returns the layer native code already holds for the feed's system id; when getMapLayer
     * yields null it builds a new MapLayer from the feed instead, which is not stored here, so
     * each such call builds another.
     */
    public static MapLayer getOrCreateMapLayer(final SharingSystemFeed feed) {
        MapLayer layer = getMapLayer(feed.getIdentifier().getSystemId());
        if (layer == null) {
            return new MapLayer(feed);
        }
        return layer;
    }

    /**
     * Resolves layer to identifier to service id slug, then to a handler through
     * getOverlayForSlug.
     */
    public static MapLayerActionHandler getLayerOverlay(MapLayer layer, final TransitActivity activity) {
        return getIdentifierOverlay(layer.getIdentifier(), activity);
    }

    public static MapLayerActionHandler getIdentifierOverlay(final SharingSystemIdentifier identifier, final TransitActivity activity) {
        return getOverlayForSlug(identifier.getServiceId(), activity);
    }

    public static MapLayerActionHandler getOverlayForSlug(final String slug, final TransitActivity activity) {
        // Matching is exact and case-sensitive: "pogo" gives PogoCarLayer, but "Pogo" falls
        // through to the JS package layer. A null slug makes the String switch throw
        // NullPointerException. Keep the cases in step with getAllLayers.
        switch (slug) {
            case "car2go":
                return Car2GoLayer.getInstance(activity);
            case "automobile-flex":
                return FlexLayer.getInstance(activity);
            case "carsharehfx":
                return CarsharehfxLayer.getInstance(activity);
            case "carsharehfx-flex":
                return CarsharehfxFlexLayer.getInstance(activity);
            case "communauto-flex-alberta":
                return ExtendedFlexLayer.getInstance2(activity);
            case "communauto":
                return CommunautoLayer.getInstance(activity);
            case "communauto-flex":
                return CommunautoFlexLayer.getInstance(activity);
            case "communauto-paris":
                return CommunautoParisLayer.getInstance(activity);
            case "vrtucar":
                return VrtucarLayer.getInstance(activity);
            case "belsavik":
                return BelsavikTicketingPlugin.getInstance(activity);
            case "pogo":
                return PogoCarLayer.getInstance(activity);
        }
        // Slugs without a dedicated layer use the JS package layer
        return JsPackageService.getInstance(activity);
    }

    /**
     * Starts the next round 20 seconds after a round completes, so the placemarks are refreshed
     * every 20 seconds (a timeout here let the completed just(1) repeat at once, without end).
     */
    private static ObservableSource withTimeout(Observable source) {
        return source.delay(20L, TimeUnit.SECONDS);
    }

    /**
     * Ignores the tick and yields only the first bounds value the source emits on this
     * subscription; the inner stream ends after that value.
     */
    private static ObservableSource retryOnRefresh(Observable boundsSource, Integer tick) {
        return boundsSource.firstElement().toObservable();
    }

    /**
     * Runs emitTilePlacemarks on the background scheduler, so the native updateBounds call stays
     * off the subscribing thread.
     */
    private ObservableSource tilePlacemarkStream(int zoomLevel, Pair bounds) {
        ObservableSource stream = Observable.create(emitter -> emitTilePlacemarks(bounds, zoomLevel, emitter)).subscribeOn(SchedulerProvider.background());
        return stream;
    }

    /**
     * Each bounds value from the source starts its own placemark refresh; the placemarks argument
     * is not read, and zoom becomes the zoomLevel passed to updateBounds.
     */
    private ObservableSource flatMapTiles(Observable boundsSource, int zoom, Object newPlacemarks) {
        ObservableSource tiles = boundsSource.flatMap((Function<Pair, ObservableSource>) bounds -> tilePlacemarkStream(zoom, bounds));
        return tiles;
    }

    /**
     * Emits true once native placemark initialisation for these bounds finishes, or emits the
     * native error.
     */
    private ObservableSource placemarksForBounds(boolean forceRefresh, Pair bounds) {
        ObservableSource placemarks = Observable.create(emitter -> initPlacemarksInBounds(bounds, forceRefresh, emitter));
        return placemarks;
    }

    /**
     * Emits a single trip tile provider; disposing the subscription calls the native
     * cleanupTripOverlay.
     */
    public Observable<TileProvider> getTripTiles(Context context, MapViewModel model) {
        return Observable.create(new TripTileProvider(this, context, model)).doOnDispose(this::cleanupTripOverlay);
    }

    /**
     * Package-private hook for TripTileRenderer that passes the model's nativeRef, so native code
     * draws the trip for tile z/x/y.
     */
    final MapLayerRenderer renderTrip(int z, int x, int y, MapViewModel model, boolean darkMode) {
        return renderTripTile(z, x, y, model.nativeRef, darkMode);
    }

    /**
     * Emits one Stop array for the given bounds and never completes; the native call runs on the
     * subscribing thread.
     */
    public Observable<Stop[]> tileStops(LatLngBounds bounds, float mapZoom, int zoomLevel) {
        return Observable.create(emitter -> emitTileStops(bounds, mapZoom, zoomLevel, emitter));
    }

    // The first value passes at once, later ones are debounced
    public Observable<TileProvider> getThrottledTiles(final Context context, int id) {
        // With the default value of 1, the first provider arrives at once; a later provider
        // follows only after zoomSubject stays quiet for 120 seconds. Each value goes through
        // PlacemarkTileProvider.apply, which clears the native placemark tile overlay first.
        return zoomSubject.take(1L).concatWith(zoomSubject.skip(1L).debounce(120L, TimeUnit.SECONDS)).map(new PlacemarkTileProvider(this, context, id));
    }

    /**
     * The emitted provider's subscribe registers tileRefresh with native overlay code before it
     * hands out the renderer.
     */
    public Observable<TileProvider> getOverlayTiles(final Context context, int id, MapController.OnTileRefreshListener tileRefresh) {
        return Observable.create(new OverlayTileProvider(this, tileRefresh, context, id));
    }

    // Repeats through withTimeout and reads the current bounds on each round
    public Observable<MapLayerPlacemark[]> getMapLayerPlacemarks(Observable<Pair<LatLngBounds, Float>> boundsSource, int id, boolean forceRefresh) {
        // One round works like this: just(1) emits, retryOnRefresh takes the first bounds pair,
        // and the chain moves to the background scheduler. placemarksForBounds then waits for
        // native initialisation of those bounds, and flatMapTiles calls updateBounds for each
        // bounds value and emits the arrays. When just(1) completes, withTimeout resubscribes it
        // 20 seconds later. A new round does not cancel the inner boundsSource subscriptions from
        // earlier rounds.
        Observable placemarks = Observable.just(1).repeatWhen(completions -> withTimeout(completions)).flatMap(tick -> retryOnRefresh(boundsSource, tick)).observeOn(SchedulerProvider.background()).flatMap(bounds -> placemarksForBounds(forceRefresh, (Pair) bounds)).flatMap(initialized -> flatMapTiles(boundsSource, id, initialized));
        return placemarks;
    }

    public static native MapLayer getMapLayer(int id);

    public Observable<SharingSystemIdentifier[]> localMapLayerIdentifiers() {
        // Each native response emits a new array and the stream never completes on its own;
        // disposing it calls removeLocalMapLayersObserver.
        Observable identifiers = Observable.create(emitter -> emitLocalMapLayerIdentifiers(emitter)).doOnDispose(() -> removeLocalMapLayersObserver());
        return identifiers;
    }
    private native void addLocalMapLayerIdentifiersObserver(CppValueCallback<String[]> callback);

    private native void removeLocalMapLayersObserver();

    public Maybe<SharingSystemFeed> sharingSystemById(int id) {
        // Completes empty when native code answers with null, succeeds with the feed otherwise,
        // and fails on a native error.
        return Maybe.create(emitter -> maybeSharingSystemById(id, emitter));
    }
    private native void getSharingSystemById(int id, CppValueCallback<SharingSystemFeed> callback);

    public Maybe<SharingSystemFeed> sharingSystemBySlug(String slug) {
        // Same contract as sharingSystemById, but looked up by slug.
        return Maybe.create(emitter -> maybeSharingSystemBySlug(slug, emitter));
    }
    private native void getSharingSystemBySlug(String slug, CppValueCallback<SharingSystemFeed> callback);

    private native void initMapLayersPlacemarks(boolean forceRefresh, double north, double east, double south, double west, CppEmptyCallback callback);

    final native void initMapLayersOverlay(MapController.OnTileRefreshListener callback);

    private native MapLayerPlacemark[] updateBounds(double north, double east, double south, double west, float mapZoom, int zoomLevel);

    public static native MapViewModel getMapViewModel(long nativeRef);

    private native Stop[] getTileStops(double north, double west, double south, double east, float mapZoom, int zoomLevel);
    private native MapLayerRenderer renderTripTile(int z, int x, int y, long nativeRef, boolean darkMode);

    public native void cleanupTripOverlay();
    final native MapLayerRenderer renderMapLayerTile(int z, int x, int y, int id, boolean darkMode);

    final native MapLayerRenderer renderMapLayerPlacemarksTile(int id, int z, int x, int y, boolean darkMode);

    final native void cleanupMapLayerPlacemarkTileOverlay();

    /**
     * getAllLayers calls each layer's getInstance with this activity; the loop then detaches the
     * listener from all twelve.
     */
    public static void removeListenerFromAllLayers(MapLayerActionProvider.ActionListener listener, TransitActivity activity) {
        MapLayerActionHandler[] allLayers = getAllLayers(activity);
        for (MapLayerActionHandler layer : allLayers) {
            layer.removeListener(listener);
        }
    }

    /**
     * Mirrors removeListenerFromAllLayers; adding the same listener twice depends on each layer's
     * addListener, not on this loop.
     */
    public static void addListenerToAllLayers(MapLayerActionProvider.ActionListener listener, TransitActivity activity) {
        MapLayerActionHandler[] allLayers = getAllLayers(activity);
        for (MapLayerActionHandler layer : allLayers) {
            layer.addListener(listener);
        }
    }

    /**
     * Lists the same twelve handlers that getOverlayForSlug can return, JsPackageService included;
     * a new slug case needs a matching entry here, or its layer gets no listeners.
     */
    private static MapLayerActionHandler[] getAllLayers(TransitActivity activity) {
        return new MapLayerActionHandler[]{
                Car2GoLayer.getInstance(activity),
                FlexLayer.getInstance(activity),
                CommunautoLayer.getInstance(activity),
                VrtucarLayer.getInstance(activity),
                CommunautoParisLayer.getInstance(activity),
                CarsharehfxLayer.getInstance(activity),
                CommunautoFlexLayer.getInstance(activity),
                CarsharehfxFlexLayer.getInstance(activity),
                ExtendedFlexLayer.getInstance2(activity),
                PogoCarLayer.getInstance(activity),
                BelsavikTicketingPlugin.getInstance(activity),
                JsPackageService.getInstance(activity)
        };
    }

    /**
     * Splits the bounds into north and east (northeast latitude and longitude) and south and west
     * (southwest latitude and longitude) for the native call.
     */
    private MapLayerPlacemark[] updateTileBounds(LatLngBounds bounds, float mapZoom, int zoomLevel) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        MapLayerPlacemark[] placemarks = this.updateBounds(northeast.latitude, northeast.longitude, southwest.latitude, southwest.longitude, mapZoom, zoomLevel);
        return placemarks;
    }

    private void emitTileStops(LatLngBounds bounds, float mapZoom, int zoomLevel, ObservableEmitter emitter) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        // Argument order is north, west, south, east to match getTileStops, not the north, east,
        // south, west order that updateBounds and initMapLayersPlacemarks take.
        Stop[] stops = this.getTileStops(northeast.latitude, southwest.longitude, southwest.latitude, northeast.longitude, mapZoom, zoomLevel);
        emitter.onNext(stops);
    }

    private void initPlacemarksInBounds(Pair boundsSource, boolean forceRefresh, ObservableEmitter emitter) {
        CppEmptyCallback onResponse = new CppEmptyCallback() {
            @Override
            public void onError(Throwable e) {
                // Disposal checks stop a late native callback from signalling a stream that was
                // already disposed.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }

            @Override
            public void onResponse() {
                if (!emitter.isDisposed()) {
                    // A single true followed by completion lets the flatMap in
                    // getMapLayerPlacemarks move on to flatMapTiles exactly once per round.
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        };

        // Only the LatLngBounds in the pair is used; the zoom in second is not read here.
        LatLngBounds bounds = (LatLngBounds)boundsSource.first;
        LatLng northeast = bounds.northeast;
        double north = northeast.latitude;
        double east = northeast.longitude;
        LatLng southwest = bounds.southwest;
        MapBusinessService.this.initMapLayersPlacemarks(forceRefresh, north, east, southwest.latitude, southwest.longitude, onResponse);
    }

    private void emitTilePlacemarks(Pair bounds, int zoomLevel, ObservableEmitter emitter) {
        // bounds.second must be a Float, or the cast throws ClassCastException. zoomLevel is
        // passed unchanged to updateBounds, and the stream completes after one array.
        MapLayerPlacemark[] newPlacemarks = updateTileBounds((LatLngBounds)bounds.first, (Float)bounds.second, zoomLevel);
        emitter.onNext(newPlacemarks);
        emitter.onComplete();
    }

    private void emitLocalMapLayerIdentifiers(ObservableEmitter emitter) {
        CppValueCallback<String[]> callback = new CppValueCallback<String[]>() {
            @Override
            public void onError(Throwable e) {
                if (emitter.isDisposed()) {
                    return;
                }
                emitter.onError(e);
            }

            @Override
            public void onResponse(String[] identifiersJson) {
                if (emitter.isDisposed()) {
                    return;
                }
                // Each string is parsed by SharingSystemIdentifier.fromJSON into the same index,
                // so an empty array from native code emits an empty identifier array.
                SharingSystemIdentifier[] identifiers = new SharingSystemIdentifier[identifiersJson.length];
                for (int i = 0; i < identifiersJson.length; i++) {
                    identifiers[i] = SharingSystemIdentifier.fromJSON(identifiersJson[i]);
                }
                emitter.onNext(identifiers);
            }
        };

        // Registration happens at subscribe time; responses then arrive through the callback until
        // removeLocalMapLayersObserver runs on disposal.
        addLocalMapLayerIdentifiersObserver(callback);
    }

    private void maybeSharingSystemById(int id, MaybeEmitter maybeEmitter) {
        CppValueCallback<SharingSystemFeed> callback = new CppValueCallback<SharingSystemFeed>() {
            @Override
            public void onError(Throwable e) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                maybeEmitter.onError(e);
            }

            @Override
            public void onResponse(SharingSystemFeed resp) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                // A null response skips onSuccess, so onComplete ends the Maybe empty; after
                // onSuccess the Maybe has already terminated, so onComplete has no effect.
                if (resp != null) {
                    maybeEmitter.onSuccess(resp);
                }
                maybeEmitter.onComplete();
            }
        };

        // The Maybe finishes when native code calls back, not when this method returns.
        getSharingSystemById(id, callback);
    }

    private void maybeSharingSystemBySlug(String slug, MaybeEmitter maybeEmitter) {
        CppValueCallback<SharingSystemFeed> callback = new CppValueCallback<SharingSystemFeed>() {
            @Override
            public void onError(Throwable e) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                maybeEmitter.onError(e);
            }

            @Override
            public void onResponse(SharingSystemFeed resp) {
                if (maybeEmitter.isDisposed()) {
                    return;
                }
                // Same null handling as maybeSharingSystemById.
                if (resp != null) {
                    maybeEmitter.onSuccess(resp);
                }
                maybeEmitter.onComplete();
            }
        };

        getSharingSystemBySlug(slug, callback);
    }
}
