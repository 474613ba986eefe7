/*
 * Base for screens that show a Google map under their content. onAttach takes the TransitActivity
 * and the TransitLocationViewModel it shares, and onViewCreated observes location and location
 * availability. Subclasses call initMapIfReady, which either reapplies settings to a map already
 * held (onMapReady, then onMapRefreshed) or adds a MapFragment as a child and waits for
 * getMapAsync. Camera callbacks drive the compass, marker collapsing and the tracking flag:
 * tracking starts when the camera comes to rest near the user and stops on a user drag or when the
 * camera rests elsewhere. The tracking flag, lastZoom and locationSent together decide when
 * location updates move the camera and how the location button looks.
 */
package com.calvalio.droid.shared.screen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import org.greenrobot.eventbus.EventBus;

import butterknife.BindView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.TileOverlay;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.events.BannerEventBus;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.MapLayerAnnotationInfo;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.ui.AnimatedMapView;
import com.calvalio.droid.shared.ui.RoyaleNearbyBanner;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.shared.ui.MapInfoWindowAdapter;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.shared.util.CameraUtils;
import com.calvalio.droid.shared.util.LocationUtils;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import androidx.core.content.ContextCompat;

import java.util.List;

public abstract class BaseMapScreen extends BaseFragment implements GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener {

    protected TransitActivity activity;
    protected MapController mapController;
    @BindView(R.id.animatedMap)
    protected AnimatedMapView animatedMapView;
    @BindView(R.id.banner)
    protected TransitBanner banner;
    @BindView(R.id.compass)
    protected View compass;
    @BindView(R.id.mapView)
    protected View mapView;
    @BindView(R.id.royaleBanner)
    protected RoyaleNearbyBanner royaleBanner;
    protected ImageButton locationButton;
    protected Marker marker;
    protected TileOverlay mapTileOverlay;
    /**
     * Obtained from the activity's ViewModelProvider in onAttach, so every screen in the same
     * activity sees the same location state.
     */
    protected TransitLocationViewModel locationViewModel;
    /** True once this screen's view was destroyed, so the next view it shows is a return. */
    protected boolean returningToScreen;
    /**
     * Zoom when the camera last came to rest; it is reused when the camera follows the user.
     */
    private float lastZoom;
    private MapFragment mapFragment;
    /**
     * Null until onMapReady and reset on every onViewCreated, so each new view has to obtain its
     * map again.
     */
    private GoogleMap googleMap;
    private boolean tracking = false;
    /**
     * Set once the camera has been moved to the user and cleared on each camera idle, so
     * onLocationUpdate moves the camera at most once between two idles.
     */
    private boolean locationSent;
    private boolean firstUpdate = true;

    public BaseMapScreen(int layoutId, int secondaryId) {
        super(layoutId, secondaryId);
    }

    @Override
    protected void onViewRecreated(Boolean isDarkMode) {
        super.onViewRecreated(isDarkMode);
        ViewModelProviders.of(this).get(MapLayerViewModel.class).clearOverlays();

        MapMarkerRenderer.clearCache();
    }

    /**
     * Hiding slides the compass right by twice its width over 250 ms and sets it GONE at the end.
     * Showing starts at that offset and slides back to 0.
     */
    private void animateCompass(int visibility) {
        if (compass == null) return;
        if (visibility == View.GONE) {
            ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(compass);
            animatorCompat.translationX(compass.getWidth() * 2f);
            animatorCompat.setInterpolator(new AccelerateInterpolator());
            animatorCompat.setDuration(250);
            animatorCompat.withEndAction(this::hideCompass);
            animatorCompat.start();
        } else {
            compass.setTranslationX(compass.getWidth() * 2f);
            compass.setVisibility(View.VISIBLE);
            ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(compass);
            animatorCompat.translationX(0f);
            animatorCompat.setDuration(250);
            animatorCompat.start();
        }
    }

    private void initMap() {
        // The fragment is only created once; an existing one (found in onViewCreated or kept from
        // an earlier call) goes straight to getMapAsync.
        if (mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.zoomControlsEnabled(false);
            options.useViewLifecycleInFragment(true);

            if (activity.getCurrentPlacemark() != null) {
                LatLng probableLatLng = activity.getCurrentPlacemark().getLatLng();
                // A latitude of 0.0 is treated as unset. Example: a placemark at latitude 0.0 with
                // the live data holding latitude 45 starts the camera at that live data position.
                // If both have latitude 0.0, no start camera is set.
                if (probableLatLng.latitude == 0.0 && locationViewModel.getCurrentPlacemarkLiveData().getValue() != null) {
                    probableLatLng = locationViewModel.getCurrentPlacemarkLiveData().getValue().getLatLng();
                }
                if (probableLatLng.latitude != 0.0) {
                    options.camera(CameraPosition.fromLatLngZoom(probableLatLng, CameraUtils.defaultZoom));
                }
            }

            mapFragment = MapFragment.newInstance(options);

            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.none, R.anim.none, R.anim.none, R.anim.none);
                transaction.replace(R.id.mapView, mapFragment);
                transaction.commit();
                // The map container stays transparent until onMapReady fades it in.
                mapView.setAlpha(0);
            } catch (IllegalStateException e) {
                // The transaction could not be committed; the map is not added
                mapFragment = null;
                return;
            }
        }
        mapFragment.getMapAsync(this::onMapReady);
    }

    private void updateLocationButton() {
        if (locationButton == null) return;
        // While tracking with location available, the button slides out and is hidden; it is
        // tinted first only in the light theme. Otherwise the tint is cleared and a hidden button
        // slides back in. Each animation only runs on a real visibility change.
        if (tracking && Boolean.TRUE.equals(locationViewModel.getLocationAvailableLiveData().getValue())) {
            if (locationButton.getVisibility() == View.VISIBLE) {
                if (!ThemeHelper.isDarkMode())
                    locationButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.current_location));

                ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(locationButton);
                animatorCompat.translationX(locationButton.getWidth() * 2f);
                animatorCompat.setInterpolator(new AccelerateInterpolator());
                animatorCompat.setDuration(250);
                animatorCompat.withEndAction(this::hideLocationButton);
                animatorCompat.start();
            }
        } else {
            locationButton.setColorFilter(null);
            if (locationButton.getVisibility() != View.VISIBLE) {
                locationButton.setTranslationX(locationButton.getWidth() * 2f);
                locationButton.setVisibility(View.VISIBLE);
                ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(locationButton);
                animatorCompat.translationX(0f);
                animatorCompat.setDuration(250);
                animatorCompat.start();
            }
        }
    }

    private void moveToLocation(Location location, float zoom, boolean animate) {
        CameraUtils.moveCameraToLocation(googleMap, location, zoom, animate);
    }

    private BitmapDescriptor createMarkerIcon(MapLayerPlacemark placemark, MarkerOptions options) {
        // A null or empty layout type becomes "", which matches no branch, so the type is left as
        // it was.
        String layoutType = TextUtils.isEmpty(placemark.getAnnotationInfo().getLayoutTypes()) ? "" : placemark.getAnnotationInfo().getLayoutTypes();
        // Switches the placemark's own annotation info to the selected variant of its layout. The
        // order LEVEL, PIN, DEFAULT decides which variant wins when the string contains several
        // types.
        if (layoutType.contains(MapLayerAnnotationInfo.LayoutType.LEVEL.getType())) {
            placemark.getAnnotationInfo().setLayoutTypes(MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED.getType());
        } else if (layoutType.contains(MapLayerAnnotationInfo.LayoutType.PIN.getType())) {
            placemark.getAnnotationInfo().setLayoutTypes(MapLayerAnnotationInfo.LayoutType.PIN_SELECTED.getType());
        } else if (layoutType.contains(MapLayerAnnotationInfo.LayoutType.DEFAULT.getType())) {
            placemark.getAnnotationInfo().setLayoutTypes(MapLayerAnnotationInfo.LayoutType.DEFAULT_SELECTED.getType());
        }
        // The renderer returns a bitmap right away; the callback handles icons that finish loading
        // later.
        return BitmapDescriptorFactory.fromBitmap(MapMarkerRenderer.getPlacemarkBitmap(placemark, getContext(), false, createIconCallback(options)));
    }

    private IconRepository.OnBatchLoadedListener createIconCallback(MarkerOptions options) {
        return (shouldUpdate, iconList) -> onIconLoaded(options, shouldUpdate, iconList);
    }

    private void onIconLoaded(MarkerOptions options, boolean shouldUpdate, List<Bitmap> iconList) {
        // A late icon batch replaces the current marker only if it is still at the position these
        // options were built for; after another selection the result is dropped.
        if (shouldUpdate) {
            Marker selectedMarker = this.marker;
            GoogleMap map = googleMap;
            if (map == null || selectedMarker == null || !selectedMarker.getPosition().equals(options.getPosition())) return;
            options.icon(BitmapDescriptorFactory.fromBitmap(iconList.get(0)));
            // The new marker is added before the old one is removed and takes over its tag, so the
            // placemark stays attached to the selection.
            Marker newMarker = this.marker = map.addMarker(options);
            if (selectedMarker != null) {
                newMarker.setTag(selectedMarker.getTag());
                selectedMarker.remove();
            }
        }
    }

    private void showLocationServicesBanner() {
        banner.onBannerChanged(BannerEventBus.forFilter(Banner.Filter.LOCATION_SERVICES));
    }

    private void onBannerDismissed() {
        Activity activity = getActivity();
        if (activity == null) return;
        ((TransitActivity) activity).showLocationDeniedBanner();
    }

    private void resetCompassBearing(View view) {
        // Keeps the target, zoom and tilt and animates only the bearing to 0; the camera moves
        // that follow call updateCompass, which hides the compass once the bearing is 0.
        if (googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            CameraPosition.Builder newPosBuilder = new CameraPosition.Builder();
            newPosBuilder.target(position.target);
            newPosBuilder.zoom(position.zoom);
            newPosBuilder.tilt(position.tilt);
            newPosBuilder.bearing(0f);
            CameraPosition newPos = newPosBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPos));
        }
    }

    private void hideCompass() {
        compass.setVisibility(View.GONE);
    }

    private void onLocationButtonClick(View v) {
        if (getActivity() == null) return;
        if (!Boolean.TRUE.equals(locationViewModel.getLocationAvailableLiveData().getValue())) {
            locationViewModel.activateLocation(getActivity());
        } else {
            toggleTracking();
        }
    }

    private void hideLocationButton() {
        locationButton.setVisibility(View.GONE);
    }

    private void updateCompass() {
        if (googleMap == null) return;
        CameraPosition position = googleMap.getCameraPosition();
        // Show the compass when position.bearing is nonzero, and hide it once it returns to 0.
        if (compass != null && (position.bearing != 0 && compass.getVisibility() == View.GONE)) {
            animateCompass(View.VISIBLE);
        } else if (compass != null && (position.bearing == 0 && compass.getVisibility() == View.VISIBLE)) {
            animateCompass(View.GONE);
        }
        if (compass != null && compass.getVisibility() == View.VISIBLE) {
            compass.setRotation(-position.bearing);
        }
    }

    /**
     * Receives the location availability value. true posts the location services banner and turns
     * the map's my-location layer on; false posts the activity's location denied banner and turns
     * the layer off. Posting runs the banner change on the banner's message queue.
     */
    private void updateTrackingState(boolean showBanner) {
        if (banner != null) {
            if (showBanner) {
                banner.post(this::showLocationServicesBanner);
            } else {
                banner.post(this::onBannerDismissed);
            }
        }
        updateLocationButton();
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(showBanner);
        }
    }

    @Override
    public void onCameraIdle() {
        // Storing the resting zoom and clearing locationSent lets the next location update move
        // the camera again, at this zoom.
        if (googleMap != null) {
            lastZoom = googleMap.getCameraPosition().zoom;
            locationSent = false;
        }
        if (animatedMapView != null)
            animatedMapView.refreshMarkersIfActive();

        // Runs after the state above is updated, so the proximity check sees the resting camera.
        updateTracking();
    }

    /**
     * Runs both from getMapAsync and from initMapIfReady for a map already held, so every step
     * here must be safe to repeat.
     */
    protected void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setBuildingsEnabled(false);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(getActivity()));
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraMoveListener(this);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Boolean isActive = locationViewModel.getLocationAvailableLiveData().getValue();
            // Needs the fine location permission; an availability that is still unknown (null)
            // counts as available.
            googleMap.setMyLocationEnabled(isActive == null || isActive);
        }

        if (compass != null) compass.setRotation(-googleMap.getCameraPosition().bearing);

        // Fades the map in over 300 ms the first time; later calls find alpha already 1 and skip
        // it.
        if (mapView.getAlpha() != 1) {
            mapView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
        }
    }

    protected void clearRouteMarker() {
        // Removes the marker the activity keeps as location state, such as the one
        // showSimulatedLocation adds.
        if (activity.getLocationState() != null) {
            activity.getLocationState().remove();
            activity.setLocationState(null);
        }
    }

    protected void addPlacemarkMarker(MapLayerPlacemark placemark, MapLayerViewModel viewModel) {
        MarkerOptions options = viewModel.selectPlacemark(placemark);
        // A null from selectPlacemark means nothing is added and the current marker stays.
        if (options == null) return;
        // A z-index of 999 keeps the selected marker drawn above the layer markers.
        options.zIndex(999f);
        BitmapDescriptor bitmapDescriptor = createMarkerIcon(placemark, options);
        GoogleMap map = this.googleMap;
        options.icon(bitmapDescriptor);
        // Uses the map directly, so it must only be called after onMapReady.
        Marker ref = map.addMarker(options);
        if (this.marker != null) this.marker.remove();
        ref.setTag(placemark);
        this.marker = ref;
    }

    protected void setupLocationButton(View view) {
        locationButton = (ImageButton) view;
        locationButton.setOnClickListener(this::onLocationButtonClick);

        // Starts the button hidden while tracking, matching what updateLocationButton shows.
        if (locationButton != null) {
            if (tracking)
                locationButton.setVisibility(View.GONE);
            else
                locationButton.setVisibility(View.VISIBLE);
        }
    }

    protected void toggleTracking() {
        if (getActivity() == null) return;

        if (tracking) {
            stopTracking();
        } else {
            // Starting resets lastZoom to the default, and syncLocation takes the larger of it and
            // the current zoom, so a camera that is already zoomed in closer keeps its zoom.
            lastZoom = CameraUtils.defaultZoom;
            startTracking();
        }
    }

    protected void hideKeyboardAndStopTracking() {
        if (tracking) stopTracking();
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getView() != null)
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    protected void showSimulatedLocation() {
        Location location = locationViewModel.getLastKnownLocationLiveData().getValue();
        if (location == null) return;
        LatLng position = googleMap.getCameraPosition().target;
        // When the camera target is more than 2000 away from the last known location by
        // LocationUtils.distanceToLocation, a pin in the simulated location color is placed at the
        // camera target. The activity stores it so that clearRouteMarker can remove it. The map
        // must be ready.
        if (LocationUtils.distanceToLocation(position, location) > 2000) {
            TransitActivity activity = this.activity;
            GoogleMap googleMap = this.googleMap;
            MarkerOptions options = new MarkerOptions();
            options.position(position);
            options.icon(BitmapDescriptorFactory.fromBitmap(MapMarkerRenderer.createMePin(ContextCompat.getColor(this.activity, R.color.simulated_location), this.activity)));
            activity.setLocationState(googleMap.addMarker(options));
        }
    }

    protected void moveCamera(double latitude, double longitude, float zoom, boolean animate) {
        if (this.googleMap == null) return;

        CameraUtils.moveCamera(googleMap, latitude, longitude, zoom, animate);
    }

    protected void fitBounds(LatLngBounds locationBounds, boolean animate) {
        if (this.googleMap == null) return;
        CameraUtils.fitBounds(googleMap, getMapView(), locationBounds, animate);
    }

    public void syncLocation() {
        // Clears any simulated location before the real last known location is used.
        locationViewModel.getSimulatedLocationFlow().setValue(null);

        TransitLib lib = TransitLib.getInstance(getContext());
        final Location location = locationViewModel.getLastKnownLocationLiveData().getValue();
        // TransitLib gets the location even when it is null, before the null check below.
        lib.updateLocation(location);
        if (location == null || this.googleMap == null) return;
        LatLng newLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // The move is only animated within one city; a jump to another city is instant.
        boolean shouldAnimate = !lib.areCoordinatesInDifferentCities(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude, newLocation.latitude, newLocation.longitude);
        // Example: lastZoom 15 with a current zoom of 12 moves in at 15.
        moveToLocation(location, Math.max(lastZoom, googleMap.getCameraPosition().zoom), shouldAnimate);
        // Marks the camera as moved, so onLocationUpdate leaves it alone until the next camera
        // idle.
        locationSent = true;
    }

    public void stopTracking() {
        tracking = false;
        updateLocationButton();
    }

    protected void showWarningBanner(String tiTitle, String tiSubTitle, View.OnClickListener listener) {
        Banner banner = Banner.createWarningBanner(tiTitle, tiSubTitle, Banner.Filter.NEARBY_ERROR, getContext());
        banner.setOnClickListener(listener);
        EventBus.getDefault().post(BannerEventBus.forBanner(banner));
    }

    public void startTracking() {
        // The flag is set before syncLocation and the button update so both see tracking on.
        tracking = true;
        syncLocation();
        updateLocationButton();
    }

    public TransitBanner getBanner() {
        return banner;
    }

    public Placemark getSelectedPlacemark() {
        if (activity != null)
            return activity.getCurrentPlacemark();
        return null;
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    protected MapLayerViewModel createMapLayerViewModel(GoogleMap map, int cityId, boolean enableRouteLabels) {
        // The view model is scoped to this fragment and observes its lifecycle; attach gives it
        // the map, the animated map view and the shared location view model.
        MapLayerViewModel viewModel = ViewModelProviders.of(this).get(MapLayerViewModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.attach(map, animatedMapView, cityId, enableRouteLabels, this, locationViewModel);
        return viewModel;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Reason 1 is the gesture reason of the Maps listener, so only the user's own drags stop
        // tracking and hide the keyboard; moves made by the app keep tracking.
        if (reason == 1) hideKeyboardAndStopTracking();
        if (animatedMapView != null) animatedMapView.collapseMarkersIfActive();
    }

    public View getMapView() {
        return mapView;
    }

    protected void updateBanner(boolean reset) {
        if (banner != null) {
            if (reset) {
                banner.onBannerChanged(BannerEventBus.removeAll());
            } else {
                banner.onBannerChanged(BannerEventBus.forFilter(Banner.Filter.NEARBY_ERROR));
            }
        }
    }

    protected void initMapIfReady() {
        // Does nothing while the fragment is detached or being removed, or while its activity is
        // gone or finishing, since the child transaction and the map setup need a live activity.
        if (!isAdded() || isRemoving() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (googleMap != null) {
            // A map already held gets its settings again, then the subclass learns whether a theme
            // change rebuilt the view.
            onMapReady(googleMap);
            onMapRefreshed(refreshNeeded);
        } else {
            initMap();
        }
    }

    /**
     * Runs after an existing map got its settings again. refreshed tells whether the view was
     * rebuilt (for a theme change) since. Screens put their own selection back here.
     */
    protected void onMapRefreshed(Boolean refreshed) {
    }

    /** Hook for the sheet over the map changing state (a BottomSheetBehavior state; 1 is dragging). */
    public void onSheetStateChanged(int newState) {
    }

    /** Shows the activity's placemark action sheet. */
    protected void openActionSheet() {
        if (activity != null) activity.showPlacemarkActionSheet(getStatsSectionId());
    }

    /** The map's own control that screens move along with their content: the location button. */
    protected View getMapControls() {
        return locationButton;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stays true from then on; nothing in this class resets it.
        returningToScreen = true;
    }

    protected boolean isBannerVisible() {
        return banner != null && banner.isBannerVisible();
    }

    protected boolean isUserNearCamera() {
        Location userLocation = locationViewModel.getLastKnownLocationLiveData().getValue();
        GoogleMap map = getMap();

        if (userLocation != null && map != null) {
            LatLng userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            float distance = LocationUtils.distanceBetween(userLatLng, map.getCameraPosition().target);
            // Near means within 50 by LocationUtils.distanceBetween. An unknown location or a
            // missing map gives false, which makes updateTracking stop tracking.
            return distance <= 50f;
        }

        return false;
    }

    public boolean isMapVisible() {
        // true only after the fade-in from onMapReady has finished.
        return mapView.getAlpha() == 1;
    }

    @Override
    public void onCameraMove() {
        updateCompass();
    }

    public boolean isTrackingLocation() {
        return tracking;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        TransitApp.getComponent().inject(this);
        // Other hosts leave activity and locationViewModel null.
        if (activity instanceof TransitActivity) {
            this.activity = (TransitActivity) activity;
            this.locationViewModel = ViewModelProviders.of(this.activity).get(TransitLocationViewModel.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        // Any granted entry counts as a grant.
        for (int result : grantResults)
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        if (granted && requestCode == 83) {
            // Enables the my-location layer unless availability is explicitly false; null counts
            // as available.
            if (googleMap != null) googleMap.setMyLocationEnabled(!Boolean.FALSE.equals(locationViewModel.getLocationAvailableLiveData().getValue()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Boolean available = locationViewModel.getLocationAvailableLiveData().getValue();
        // Repeats the availability handling on resume; an unknown value is skipped.
        if (available != null) updateTrackingState(available);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers are tied to the view's lifecycle, so they stop when the view is destroyed
        // and are added again for the next view.
        locationViewModel.getLastKnownLocationLiveData().observe(getViewLifecycleOwner(), this::onLocationUpdate);
        locationViewModel.getLocationAvailableLiveData().observe(getViewLifecycleOwner(), this::updateTrackingState);

        googleMap = null;
        // Reuses a map fragment that the child fragment manager still holds, so initMap does not
        // add a second one.
        mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        if (compass != null) compass.setOnClickListener(this::resetCompassBearing);
    }

    protected void updateTracking() {
        boolean isNearCamera = isUserNearCamera();

        // Near and not tracking starts tracking; away from the camera always stops it; near and
        // already tracking changes nothing.
        if (isNearCamera && !tracking) {
            startTracking();
        } else if (!isNearCamera) {
            stopTracking();
        }
    }

    public void onLocationUpdate(Location location) {
        // Only a visible, tracking screen with a ready map reacts.
        if (!isVisible() || !tracking || googleMap == null) return;

        // The first update jumps to the default zoom without animation; later ones animate at
        // lastZoom. Because of locationSent, only the first update after each camera idle moves
        // the camera.
        float zoomLevel = firstUpdate ? CameraUtils.defaultZoom : lastZoom;
        boolean animate = !firstUpdate;

        if (!locationSent) {
            moveToLocation(location, zoomLevel, animate);
            locationSent = true;
        }

        firstUpdate = false;
    }
}
