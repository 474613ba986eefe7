/*
 * Shows nearby content pinned to one placemark, either a stop or a route with its native map view
 * model, instead of following the device. The factories put the placemark into the arguments, plus
 * the native map reference for routes. onViewCreated reads them and attaches a
 * TileOverlayViewModel, then onMapReady streams tile overlays onto the map and adds a marker at
 * the placemark. The view slides in on first entry and slides out after an unconsumed back press,
 * and dragging the list can dismiss the screen. Location updates, tracking and the map pointer
 * stay inert, and each resume reloads at the placemark.
 */
package com.calvalio.droid.nearby;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.ConnectingLines;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.shared.util.CameraUtils;
import com.calvalio.droid.shared.util.MapMarkerRenderer;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;
import tileoverlay.TileOverlayViewModel;
import animation.AnimationInterpolator;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class ConnectingLinesScreen extends NearbyScreen {
    /**
     * Key for the placemark in both factories, read back in onViewCreated.
     */
    private static String ARG_PLACEMARK = "stop";
    private Placemark placemark;
    /**
     * True until the first enter animation ends, so only that entry slides in.
     */
    private boolean shouldSlideIn = true;
    private MapViewModel mapViewModel;
    private TileOverlayViewModel routeViewModel;
    private io.reactivex.observers.DisposableObserver<TileOverlayOptions> tileOverlaySubscriber;
    /**
     * Set by an unconsumed back press so the next exit animation slides the view away.
     */
    private boolean hasDismissRequest = false;
    /**
     * Marker at the placemark, added at most once; hidden while the simulated location shows and
     * shown again when the route marker is cleared.
     */
    private Marker locationMarker;

    public ConnectingLinesScreen() {
        super(R.string.connecting_lines);
    }

    private void onRoutesLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
        updateRoutesPadding();
    }

    private void onEnterAnimationEnd() {
        shouldSlideIn = false;
    }

    public static Fragment newInstance(ConnectingLines route) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLACEMARK, route.getPlacemark());
        args.putSerializable("route", route.getRoute());
        // Only the native reference is passed; onViewCreated resolves it again through
        // MapBusinessService.
        args.putLong("map_cpp_ref", route.getMapViewModel().nativeRef);
        Fragment screen = new ConnectingLinesScreen();
        screen.setArguments(args);

        return screen;
    }

    /**
     * No map_cpp_ref is stored, so onViewCreated passes getLong's default of 0 to getMapViewModel.
     */
    public static Fragment newInstanceForStop(Stop stop) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLACEMARK, stop.getPlacemark());
        Fragment screen = new ConnectingLinesScreen();
        screen.setArguments(args);

        return screen;
    }

    private void subscribeTileOverlays() {
        // Drops the observer of an earlier call from disposables before replacing it.
        if (tileOverlaySubscriber != null) {
            disposables.remove(tileOverlaySubscriber);
        }
        tileOverlaySubscriber = new io.reactivex.observers.DisposableObserver<TileOverlayOptions>() {
            @Override
            public void onNext(TileOverlayOptions tileOverlayOptions) {
                // Each emitted overlay replaces the previous one; emissions are skipped while
                // there is no map.
                if (getMap() != null) {
                    if (mapTileOverlay != null) {
                        mapTileOverlay.remove();
                    }
                    mapTileOverlay = getMap().addTileOverlay(tileOverlayOptions);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
        routeViewModel.loadTileOverlay(getContext())
                .subscribe(tileOverlaySubscriber);
        disposables.add(tileOverlaySubscriber);

        // Adds the marker only once per instance, because later calls see locationMarker set. The
        // center anchor puts the pin on the placemark, and the high z-index draws it above markers
        // with a lower one.
        if (placemark != null && locationMarker == null && getContext() != null) {
            Bitmap mePin = MapMarkerRenderer.createMePin(ContextCompat.getColor(getContext(), R.color.simulated_location), getContext());
            MarkerOptions options = new MarkerOptions();
            options.position(placemark.getLatLng());
            options.anchor(0.5f, 0.5f);
            options.zIndex(10000f);
            options.icon(BitmapDescriptorFactory.fromBitmap(mePin));
            locationMarker = getMap().addMarker(options);
        }
    }

    private void setupDragToDismiss() {
        dragToDismissLayout.setIsDragToDismissEnabled(true);
        dragToDismissLayout.setListener(new DragToDismissListener() {
            @Override
            public void onDismissed() {
                // Finishing a drag-to-dismiss asks core for the empty screen.
                core.showEmptyScreen();
            }

            @Override
            public void onTranslationChanged() {
                updateListLayout();
            }

            @Override
            public void onDragBegin() {
                DragListenerDefaults.onDragBegin(this);
            }

            @Override
            public void onDragEnd() {
                DragListenerDefaults.onDragEnd(this);
            }
        });
        dragToDismissLayout.setupCustomOverlayViewIds(new ArrayList<Integer>() {{
            add(R.id.dragToDismisssOverlay);
        }});
        dragToDismissLayout.setupMovableViewIds(new ArrayList<Integer>() {{
            add(R.id.shadow_line_view);
            add(R.id.routes_recycler);
        }});
        // The layout listener removes itself, so the overlay is placed once, after the search bar
        // has a height: with routesPaddingTop 300 and a bar 120 high, it goes to 180.
        floatingSearchBar.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        floatingSearchBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        dragToDismissLayout.updateOverlayPosition(routesPaddingTop - floatingSearchBar.getHeight());
                    }
                });
    }

    @Override
    public void onCameraMove() {
        com.google.android.gms.maps.GoogleMap map = getMap();
        if (map != null) {
            // Camera moves reach the map layer view model only when both it and the map exist.
            CameraPosition cameraPosition = map.getCameraPosition();
            if (mapLayerViewModel != null) {
                mapLayerViewModel.onCameraMoved(cameraPosition);
            }
        }
    }

    @Override
    protected void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        super.onMapReady(map);
        subscribeTileOverlays();
    }

    @Override
    protected void setupSearchBarListeners() {
        floatingSearchBar.setSearchTouchListener(this);
        routesRecycleView.addOnLayoutChangeListener(this::onRoutesLayoutChanged);
    }

    @Override
    protected void clearRouteMarker() {
        // Shown again before the base class clears the route marker.
        if (locationMarker != null) {
            locationMarker.setVisible(true);
        }
        super.clearRouteMarker();
    }

    @Override
    public void loadNearbyAt(LatLng latLng) {
        // Twice the current time lies far ahead, so the 20-minute staleness check in
        // refreshOnResume stays false after this load.
        lastUpdateTime = 2L * System.currentTimeMillis();
        needsLocationRefresh = false;
        stopTracking();
        updateLocation(latLng, CameraUtils.defaultZoom);
    }

    @Override
    protected Placemark getDefaultPlacemark() {
        return placemark;
    }

    @Override
    public boolean onBackPressed() {
        // A loading action sheet collapses and consumes the back press; otherwise the press is
        // left to the caller and the slide-out is armed.
        if (actionSheetViewModel.collapseIfLoading(getContext())) {
            return true;
        }

        hasDismissRequest = true;
        return false;
    }

    @Override
    protected void setLoadingVisible(boolean showLoading) {
        // The argument is ignored, so the loading indicator stays hidden.
        super.setLoadingVisible(false);
    }

    @Override
    protected void showSimulatedLocation() {
        // Hides the placemark marker while the base class shows the simulated location.
        if (locationMarker != null) {
            locationMarker.setVisible(false);
        }
        super.showSimulatedLocation();
    }

    @Override
    public void onLocationUpdate(Location location) {
    }

    @Override
    public void onStateChanged(int newState) {
        // State 1 starts a drag of the dismiss layout and 0 ends it; other states change nothing.
        if (newState == 1) {
            dragToDismissLayout.beginDrag();
        } else if (newState == 0) {
            dragToDismissLayout.endDrag();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TransitApp.getComponent().inject(this);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // First entry slides the view from the offset set in onViewCreated to 0 over 1000 ms and
        // then clears shouldSlideIn; after a dismiss request it slides down by the top inset. The
        // returned 500 ms animator from 0 to 0 changes nothing, so the visible motion comes from
        // the view animations.
        if (enter && shouldSlideIn) {
            getView().setElevation(getResources().getDimension(R.dimen.elevation_view_animation));
            getView().animate()
                    .translationY(0)
                    .setDuration(1000)
                    .setInterpolator(new AnimationInterpolator())
                    .withEndAction(() -> onEnterAnimationEnd())
                    .start();
        } else if (hasDismissRequest) {
            final int forwardoffset = getTopInset();

            getView().setElevation(getResources().getDimension(R.dimen.elevation_view_animation));
            getView().animate()
                    .translationY(forwardoffset)
                    .setDuration(1000)
                    .setInterpolator(new AnimationInterpolator())
                    .start();
        }

        return ValueAnimator.ofInt(0, 0).setDuration(500);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TransitBanner transitBanner = getBanner();
        if (transitBanner != null) transitBanner.setFilter(Banner.Filter.OFFLINE_BANNER);
        if (getArguments() != null) {
            // Read before routeViewModel is attached below, which needs mapViewModel.
            placemark = (Placemark) getArguments().getSerializable(ARG_PLACEMARK);
            mapViewModel = MapBusinessService.getMapViewModel(getArguments().getLong("map_cpp_ref"));
        }

        // The pointer stays off, as enableMapPointer is empty here.
        disableMapPointer();
        ivTransitLogo.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);

        // Created and attached only while still null, so a new view of the same instance keeps the
        // attached model.
        if (routeViewModel == null) {
            routeViewModel = ViewModelProviders.of(this).get(TileOverlayViewModel.class);
            routeViewModel.attachViewModel(mapViewModel);
        }

        if (shouldSlideIn) {
            // Starts the view offset down by the top inset, the starting point of the enter slide.
            view.setTranslationY(getTopInset());
        }

        setupDragToDismiss();
    }

    @Override
    protected void enableMapPointer() {
    }

    @Override
    protected void setupBannerLayoutListener() {
    }

    /**
     * The screen stays on its placemark: an idle camera there (where loadNearbyAt put the simulated
     * location) does not start tracking the device.
     */
    @Override
    protected void updateTracking() {
    }

    @Override
    public void onDrag(float startX, float startY, float curX, float curY, float changeX, float changeY) {
        // Example: with the list offset 50 and a changeY of 80, the offset is used up, the drag
        // resets and the list scrolls by round(|50-80|) = 30. While some offset remains, or for a
        // negative changeY with the list at its top, the dismiss layout moves; anything else
        // scrolls the list by changeY cut to an int.
        float currentPadding = routesRecycleView.getTranslationY();
        if (currentPadding > 0 && changeY > 0 && changeY > currentPadding) {
            // The list offset is used up; the list scrolls by what is left of the drag
            routesRecycleView.setTranslationY(0);
            dragToDismissLayout.resetDrag();
            int remaining = Math.round(Math.abs(currentPadding - changeY));
            routesRecycleView.scrollBy(0, remaining);
        } else if (routesRecycleView.isScrolledToTop() && changeY < 0 || currentPadding > 0) {
            dragToDismissLayout.dragBy(changeY);
        } else {
            routesRecycleView.scrollBy(0, (int) changeY);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void refreshOnResume() {
        if (progressDialog != null)
            progressDialog.dismiss();
        // 1200000 ms is 20 minutes; when a placemark is present, loadNearbyAt below clears the
        // flag again.
        if (lastUpdateTime < System.currentTimeMillis() - 1200000L)
            needsLocationRefresh = true;

        if (placemark != null) {
            loadNearbyAt(placemark.getLatLng());
            // The search bar shows this placemark together with the current placemark from
            // locationViewModel2.
            floatingSearchBar.applyPlacemarks(false,
                    placemark,
                    locationViewModel2.getCurrentPlacemarkFlow().getValue());
            floatingSearchBar.updateFavoritePrediction();
        }
        updateListLayout();
    }
}
