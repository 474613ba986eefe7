/*
 * Drives the stop markers, tile overlays and nearby placemarks on a fragment's GoogleMap through
 * four RxJava subscriptions, each disposed and replaced when it is reloaded. attach stores the
 * map, view, mask and fragment, then calls loadStops and refreshRouteOverlay, and calls
 * loadPlacemarks when the host is a TransitActivity. onCameraMoved feeds cameraSubject, which the
 * stop and placemark streams turn into visible-bounds queries on the map controller. Placemark
 * results are cached, the selected one is filtered out and re-emitted on placemarkSubject, and the
 * rest go to the AnimatedMapView. Connectivity changes, observed only between resume and pause,
 * toggle labels and re-push the cached placemarks.
 */
package com.calvalio.droid.shared.core.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.layer.NearbyPlacemarkLayer;
import com.calvalio.droid.shared.layer.StopMarkerLayer;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.screen.BaseFragment;
import com.calvalio.droid.shared.ui.AnimatedMapView;
import com.calvalio.droid.shared.util.ConnectivityLiveData;
import com.calvalio.droid.shared.util.LocationUtils;
import com.calvalio.droid.shared.util.TransitConnectivityManager;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import com.google.android.gms.maps.model.TileOverlay;

import androidx.core.util.Pair;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class MapLayerViewModel extends AndroidViewModel implements LifecycleObserver {
    private GoogleMap map;
    private @Nullable
    NearbyPlacemarkLayer markerLayer;
    private @Nullable
    StopMarkerLayer stopLayer;
    private BaseFragment fragment;
    private @Nullable
    TileOverlay tileOverlay;
    private @Nullable
    TileOverlay routeOverlay;
    /**
     * When true, refreshOverlays makes markerLayer the map's camera-idle and marker-click listener
     * each time the placemark stream is subscribed.
     */
    private boolean overlayEnabled;
    /**
     * Display mask of the pickup-confirmation map (choose on map, request ride).
     */
    public static final int PICKUP_CONFIRMATION_MASK = 128;
    /**
     * Mask passed to every controller query. applyLayer may narrow it, while deselectPlacemark
     * resets it from savedDisplayMask, which only attach writes.
     */
    private int displayMask;
    private int savedDisplayMask;
    private @Nullable
    Disposable placemarkSubscription = null;
    private @Nullable
    Disposable overlaySubscription = null;
    private @Nullable
    Disposable stopsSubscription = null;
    private @Nullable
    Disposable routeSubscription = null;
    private @NonNull
    Subject<CameraPosition> cameraSubject = BehaviorSubject.create();
    private TransitLocationViewModel locationViewModel;
    private @Nullable
    MapLayerPlacemark[] placemarks = new MapLayerPlacemark[0];
    private @Nullable
    AnimatedMapView mapView;
    private @Nullable
    MapLayerPlacemark selectedPlacemark;
    private @NonNull
    Subject<MapLayerPlacemark> placemarkSubject = PublishSubject.create();

    protected MapController mapController;
    protected TransitConnectivityManager connectivityManager;

    private boolean connected;
    /**
     * Built once so that onPause removes the same instance that onResume added.
     */
    private Observer<ConnectivityLiveData.ConnectivityStatus> connectivityListener = createConnectivityListener();
    private LatLng lastCameraCenter;

    public MapLayerViewModel(Application application) {
        super(application);
        TransitApp.getComponent().inject(this);
        // Seeds the connectivity state because the listener only reports changes after onResume.
        connected = TransitConnectivityManager.isConnected(application);
    }

    private Observer<ConnectivityLiveData.ConnectivityStatus> createConnectivityListener() {
        return status -> MapLayerViewModel.this.onConnectivityChanged(status);
    }

    /**
     * Uses two passes, counting then filling, so the result array has exactly the right size. For
     * example, five placemarks where one shares the selected id give an array of four, and the
     * match is pushed to placemarkSubject. Matching uses the id alone, so duplicates of that id
     * are all dropped and each is emitted. With no selection, or with an empty input, the same
     * array is returned.
     */
    private MapLayerPlacemark[] excludeSelected(MapLayerPlacemark[] placemarks) {
        if (this.selectedPlacemark != null && placemarks.length > 0) {
            int countAfterFilter = 0;
            for (MapLayerPlacemark placemark : placemarks) {
                if (!placemark.getId().equals(selectedPlacemark.getId()))
                    countAfterFilter++;
            }
            MapLayerPlacemark[] filteredArray = new MapLayerPlacemark[countAfterFilter];
            int count = 0;
            for (MapLayerPlacemark placemark : placemarks) {
                if (!placemark.getId().equals(selectedPlacemark.getId())) {
                    filteredArray[count++] = placemark;
                } else {
                    this.placemarkSubject.onNext(placemark);
                }
            }
            placemarks = filteredArray;
        }
        return placemarks;
    }

    /**
     * Re-filters the cached placemarks so the view redraws with the new network state. This also
     * re-emits the selected placemark on placemarkSubject.
     */
    private void onConnectivityChanged(ConnectivityLiveData.ConnectivityStatus status) {
        this.connected = status.isConnected();
        if (this.markerLayer != null) {
            this.markerLayer.setShowAllLabels(this.connected);
        }
        if (this.mapView != null) {
            this.mapView.setHasNetworkConnectivity(this.connected);
            if (this.placemarks != null) {
                MapLayerPlacemark[] filtered = this.excludeSelected(placemarks);
                this.mapView.updatePlacemarks(Arrays.asList(filtered));
            }
        }
    }

    /**
     * The fields are left non-null. Later reloads call dispose on them again, which has no effect
     * on an already disposed DisposableObserver.
     */
    public void disposeSubscriptions() {
        if (placemarkSubscription != null) {
            placemarkSubscription.dispose();
        }
        if (overlaySubscription != null) {
            overlaySubscription.dispose();
        }
        if (stopsSubscription != null) {
            stopsSubscription.dispose();
        }
        if (routeSubscription != null) {
            routeSubscription.dispose();
        }
    }

    public Observable<MapLayerPlacemark> getPlacemarkEvents() {
        return this.placemarkSubject;
    }

    /**
     * Both the system identifier and the id must match. It returns the cached instance rather than
     * the argument, or null when nothing matches.
     */
    public @Nullable
    MapLayerPlacemark findPlacemark(MapLayerPlacemark mapLayerPlacemark) {
        for (MapLayerPlacemark p : this.placemarks) {
            if (p.getSystemIdentifier().equals(mapLayerPlacemark.getSystemIdentifier()) && p.getId().equals(mapLayerPlacemark.getId())) {
                return p;
            }
        }
        return null;
    }

    public void applyLayer(MapLayer layer) {
        // Only bits also set in the constant survive. savedDisplayMask is not touched, so a later
        // deselectPlacemark returns to the mask given to attach.
        displayMask = layer.getDisplayMask() & 0x7FFFFF10;
        loadPlacemarks();
    }

    /**
     * The bounds come from the map's projection at the moment this runs, not from cameraPosition.
     * Pairs are equal only when bounds and zoom both match, which lets distinctUntilChanged drop
     * repeats.
     */
    private Pair<LatLngBounds, Float> boundsAndZoom(CameraPosition cameraPosition) {
        LatLngBounds bounds = this.map.getProjection().getVisibleRegion().latLngBounds;
        float zoom = cameraPosition.zoom;
        return new Pair<>(bounds, zoom);
    }

    /**
     * The Disposable argument is ignored. It is there only to fit doOnSubscribe.
     */
    private void refreshOverlays(Disposable disposable) {
        if (this.overlayEnabled) {
            this.map.setOnCameraIdleListener(markerLayer);
            this.map.setOnMarkerClickListener(markerLayer);
        }
    }

    /**
     * Both flags are cleared before reloading, so repeated calls do nothing until one is set
     * again. This also makes loadPlacemarks read activity-visible as false and pass start=false.
     */
    public void refreshIfReady() {
        final TransitLib transitLib = TransitLib.getInstance(getApplication());
        if ((transitLib.isDataReady() || transitLib.isActivityVisible()) && map != null && fragment != null) {
            transitLib.setDataReady(false);
            transitLib.setActivityVisible(false);
            loadStops(false);
            refreshRouteOverlay(false);
            if (fragment.getActivity() instanceof TransitActivity) {
                loadPlacemarks();
            }
        }
    }

    /**
     * Only the tile cache is cleared, so the overlay stays on the map and re-fetches its tiles.
     */
    private void removeTileOverlay() {
        if (this.tileOverlay != null) {
            this.tileOverlay.clearTileCache();
        }
    }

    /**
     * Handed to the controller as its refresh callback. The cache clear runs on the main thread
     * after 200 ms.
     */
    private void scheduleRefresh() {
        AndroidSchedulers.mainThread().scheduleDirect(this::removeTileOverlay, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * aBoolean is ignored. With refreshOnCompletion true, the first options of each new stream are
     * dropped, so re-attaching with an unchanged mask keeps the overlay already on the map.
     */
    private ObservableSource createRefreshSource(boolean refreshOnCompletion, Boolean aBoolean) {
        return this.mapController.createRefreshingTileOverlayOptions(this.getApplication(), this.displayMask, this::scheduleRefresh).skip(refreshOnCompletion ? 1 : 0);
    }

    /**
     * Asks for stops inside the visible bounds at this zoom under displayMask. loadStops
     * switchMaps onto it, so a newer camera position drops the pending query.
     */
    private ObservableSource createPlacemarkSource(CameraPosition cameraPosition) {
        LatLngBounds bounds = this.map.getProjection().getVisibleRegion().latLngBounds;
        float zoom = cameraPosition.zoom;
        return this.mapController.getStopsInBounds(bounds, zoom, this.displayMask);
    }

    /**
     * The route overlay is removed from the map but stays referenced. refreshRouteOverlay calls
     * remove on it again before adding a new one.
     */
    public void clearOverlays() {
        if (this.tileOverlay != null) {
            this.tileOverlay.clearTileCache();
        }
        if (this.routeOverlay != null) {
            this.routeOverlay.remove();
        }
    }

    /**
     * Must run before the load methods, which read map, fragment and the fragment's activity.
     */
    public void attach(GoogleMap googleMap, AnimatedMapView mapView, int displayMask, boolean overlayEnabled, BaseFragment fragment,
                       TransitLocationViewModel locationViewModel) {
        this.locationViewModel = locationViewModel;
        this.map = googleMap;
        this.mapView = mapView;
        // Computed before displayMask is overwritten. The field starts at 0, so a first attach
        // with mask 0 already counts as unchanged and skips the first stop and tile results.
        boolean refreshOnCompletion = displayMask == this.displayMask;
        this.displayMask = displayMask;
        this.savedDisplayMask = displayMask;
        this.overlayEnabled = overlayEnabled;
        this.fragment = fragment;
        if (markerLayer != null) {
            markerLayer.attachMap(fragment.getActivity(), googleMap);
        }
        if (stopLayer != null) {
            stopLayer.attachMap(fragment.getActivity(), googleMap);
        }
        loadStops(refreshOnCompletion);
        refreshRouteOverlay(refreshOnCompletion);
        if (fragment.getActivity() instanceof TransitActivity) {
            if (this.mapView != null) {
                this.mapView.setGoogleMap(googleMap);
                loadPlacemarks();
            }
        }
    }

    /**
     * The selection is stored before loadPlacemarks so the new results exclude it. loadPlacemarks
     * always creates markerLayer, so null is returned only for a null argument.
     */
    public @Nullable
    MarkerOptions selectPlacemark(MapLayerPlacemark selectedPlacemark) {
        this.selectedPlacemark = selectedPlacemark;
        loadPlacemarks();
        if (this.markerLayer != null && selectedPlacemark != null) {
            return this.markerLayer.createMarkerOptions(selectedPlacemark);
        }
        return null;
    }

    /**
     * The reload is skipped when the fragment has no activity, because loadPlacemarks may need it
     * to build markerLayer.
     */
    public void deselectPlacemark() {
        this.displayMask = this.savedDisplayMask;
        if (this.fragment != null && this.fragment.getActivity() != null) {
            loadPlacemarks();
        }
        this.selectedPlacemark = null;
    }

    /**
     * Every position feeds cameraSubject. A full placemark reload happens only when the center
     * jumps more than 50000 from the previous call. Since lastCameraCenter updates on every call,
     * ten moves of 10 km each never reload, while one 60 km move does. The first call only records
     * the center.
     */
    public void onCameraMoved(CameraPosition cameraPosition) {
        this.cameraSubject.onNext(cameraPosition);
        if (this.lastCameraCenter != null && LocationUtils.distanceBetween(this.lastCameraCenter, cameraPosition.target) > 50000) {
            this.loadPlacemarks();
        }
        this.lastCameraCenter = cameraPosition.target;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {
        // observeForever takes no lifecycle owner, so this removal is what stops updates while
        // paused.
        this.connectivityManager.getConnectivityLiveData().removeObserver(this.connectivityListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        this.connectivityManager.getConnectivityLiveData().observeForever(this.connectivityListener);
    }

    /**
     * Each emitted options replaces the current route overlay: the old one is removed before the
     * new one is added.
     */
    private void refreshRouteOverlay(boolean refreshOnCompletion) {
        DisposableObserver<TileOverlayOptions> observer;
        observer = new DisposableObserver<TileOverlayOptions>() {
            @Override
            public void onNext(TileOverlayOptions tileOverlayOptions) {
                if (routeOverlay != null) {
                    routeOverlay.remove();
                }
                routeOverlay = map.addTileOverlay(tileOverlayOptions);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        // Disposing first ensures that only one stream writes routeOverlay.
        if (routeSubscription != null) {
            routeSubscription.dispose();
        }
        mapController
                .createTileOverlayOptions(getApplication(), displayMask)
                .subscribeWith(observer);
        routeSubscription = observer;
    }

    private void loadPlacemarks() {
        if (markerLayer == null) {
            // Needs fragment to be set by attach; otherwise this dereference fails.
            this.markerLayer = new NearbyPlacemarkLayer(this.fragment.getActivity(), map, this.locationViewModel);
            this.markerLayer.setShowAllLabels(connected);
        }
        if (mapView != null) {
            mapView.setHasNetworkConnectivity(connected);
        }

        DisposableObserver<MapLayerPlacemark[]> observer = new DisposableObserver<MapLayerPlacemark[]>() {
            @Override
            public void onNext(MapLayerPlacemark[] mapLayerPlacemarks) {
                // Cached before the view check, so findPlacemark and connectivity changes can use
                // the results even without a view.
                placemarks = mapLayerPlacemarks;
                MapLayerPlacemark[] filtered = excludeSelected(mapLayerPlacemarks);

                if (markerLayer == null || mapView == null)
                    return;
                mapView.updatePlacemarks(Arrays.asList(filtered));
                mapView.setMarkerUtility(MapLayerViewModel.this.markerLayer);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        };

        final TransitLib transitLib = TransitLib.getInstance(getApplication());
        // The activity-visible flag is consumed here: read once as start, then cleared.
        final boolean start = transitLib.isActivityVisible();
        transitLib.setActivityVisible(false);
        // Emits the current bounds and zoom, then one pair per new camera position, dropping
        // consecutive duplicates.
        Observable<Pair<LatLngBounds, Float>> searchObservable = cameraSubject
                .startWith(map.getCameraPosition())
                .map(this::boundsAndZoom)
                .distinctUntilChanged(Pair::equals)
                .subscribeOn(AndroidSchedulers.mainThread());

        if (placemarkSubscription != null) {
            placemarkSubscription.dispose();
        }
        mapController
                .getMapLayerPlacemarks(searchObservable, displayMask, start)
                .doOnSubscribe(this::refreshOverlays)
                .subscribeWith(observer);
        placemarkSubscription = observer;
    }

    private void loadStops(boolean refreshOnCompletion) {
        // Created lazily and kept across reloads. Only its items are replaced by the stops stream.
        if (this.stopLayer == null) {
            this.stopLayer = new StopMarkerLayer(this.getApplication(), map);
        }

        DisposableObserver<TileOverlayOptions> overlayObserver = new DisposableObserver<TileOverlayOptions>() {
            @Override
            public void onNext(TileOverlayOptions tileOverlayOptions) {
                if (tileOverlay != null) {
                    tileOverlay.remove();
                }
                tileOverlay = map.addTileOverlay(tileOverlayOptions);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        if (overlaySubscription != null) {
            overlaySubscription.dispose();
        }
        // startWith(true) builds a first overlay at once. Each later tile-subject emission starts
        // a fresh options stream through flatMap, and earlier inner streams keep running.
        TransitLib.getInstance(getApplication().getApplicationContext())
                .getTileSubject()
                .startWith(true)
                .flatMap(flag -> createRefreshSource(refreshOnCompletion, flag))
                .subscribeWith(overlayObserver);
        overlaySubscription = overlayObserver;


        DisposableObserver<Stop[]> stopsObserver = new DisposableObserver<Stop[]>() {
            @Override
            public void onNext(Stop[] stops) {
                stopLayer.setItems(stops);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        if (stopsSubscription != null) {
            stopsSubscription.dispose();
        }
        // Each loadStops call builds a new Predicate, so its stored center and zoom reset.
        // Positions are always compared with the first one, not the previous one. After switchMap,
        // skip(1) drops the first stop result when the mask is unchanged.
        cameraSubject.startWith(map.getCameraPosition())
                .filter(new Predicate<CameraPosition>() {
                    private LatLng center;
                    private float zoom;

                    // Lets the first position through, then only positions more than 5 m
                    // away from it or at a different zoom.
                    @Override
                    public boolean test(CameraPosition cameraPosition) {
                        if (center == null) {
                            center = cameraPosition.target;
                            zoom = cameraPosition.zoom;
                            return true;
                        }

                        return LocationUtils.distanceBetween(center, cameraPosition.target) > 5 || zoom != cameraPosition.zoom;
                    }
                })
                .switchMap(this::createPlacemarkSource)
                .skip(refreshOnCompletion ? 1 : 0)
                .subscribeWith(stopsObserver);
        stopsSubscription = stopsObserver;
    }
}
