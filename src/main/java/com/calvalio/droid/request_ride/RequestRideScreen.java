/*
 * Map screen where the user confirms a rideshare pickup and books the ride. onViewCreated reads
 * the pickup, destination and product from the arguments, leaves if the user is not signed in to
 * that product's system, then loads payment methods; success reveals the pin and location button
 * and sets up the map. The pickup view reports each PickupConfirmation through a BehaviorSubject,
 * which drives requestRide: a trip plan is created, booked under a loading dialog, and on success
 * emitted to the subject given to newInstance before the screen goes back. rideRequested forces
 * isFullScreen while a request is in flight.
 */
package com.calvalio.droid.request_ride;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import animation.AnimationInterpolator;

import app.timebar.TripPlanViewModel;

import com.google.android.gms.maps.GoogleMap;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.ui.ConfirmPickupLocationView;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel;
import com.calvalio.droid.shared.model.PickupConfirmation;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.screen.BaseMapScreen;
import com.calvalio.droid.shared.screen.LoadingDialogManager;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.CameraUtils;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.MapMarkerRenderer;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import nearby.rideshare.RideshareSource;

import app.rideshare.RideshareAuth;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.PendingTask;

public class RequestRideScreen extends BaseMapScreen {
    @BindView(R.id.confirmation_pickup)
    protected ConfirmPickupLocationView confirmPickupLocationView;
    @BindView(R.id.current_location_button)
    protected FloatingActionButton currentLocationButton;
    @BindView(R.id.location_pin)
    protected ImageView locationPin;
    /**
     * Cancelled when the camera settles while the pin is hidden, and again in onPause.
     */
    private PendingTask pendingCancel;
    protected MapController mapController2;
    protected TripPlanViewModel rideViewModel;
    /**
     * Stays true until the entering slide finishes. onStart initializes the map only once this is
     * false, so the first initialization waits for onExitAnimationEnd.
     */
    private boolean exitAnimationEnabled = true;
    /**
     * Set from large_pin_height at the end of onViewCreated and added to the pin's bottom padding
     * in onMapReady. Any onMapReady that runs before that point uses 0.
     */
    private int pinOffset = 0;
    private int analyticSource;
    /**
     * Set by requestRide and cleared on booking success, on trip-plan failure and on booking
     * failure. While it is set, isFullScreen returns true.
     */
    private boolean rideRequested;
    private MapLayerViewModel mapLayerViewModel;
    /**
     * Options remembered by replaceTileOverlay so that onResume can run it again after onPause
     * removed the overlay.
     */
    private TileOverlayOptions pendingTileOverlay;
    protected RideshareSource paymentMethodLoader;
    private RideshareProduct rideshareProduct;
    private Placemark pickup;
    private Placemark destination;

    public RequestRideScreen() {
        super(R.layout.screen_request_ride, 0);
    }

    /**
     * Pops the back stack through the SearchScreen entry inclusively, then removes any fragment
     * still in overlay_content, so the overlay closes whether or not it was on the back stack.
     * Does nothing when the fragment is detached.
     */
    private void removeOverlayFragment() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStackImmediate(SearchScreen.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            Fragment searchScreen = fm.findFragmentById(R.id.overlay_content);
            if (searchScreen != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(searchScreen);
                transaction.commit();
            }
        }
    }

    /**
     * Runs at the end of the entering slide started in onCreateAnimator; from then on onStart
     * initializes the map directly.
     */
    private void onExitAnimationEnd() {
        exitAnimationEnabled = false;
        initMapIfReady();
    }

    /**
     * Any failure loading payment methods leaves the screen, and the throwable itself is not shown
     * to the user.
     */
    private void goBackOnError(final Throwable throwable) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The pickup comes from the confirmation, which may differ from the argument pickup; the
     * destination is the one from the arguments.
     */
    private void onRideOptionSelected(PickupConfirmation pickupConfirmation) {
        requestRide(rideshareProduct, pickupConfirmation.getPickup(), destination, pickupConfirmation, getContext());
    }

    /**
     * Only a PackageRequestError is shown; other errors coming from the pickup view are ignored.
     */
    private void showRideshareError(final Throwable throwable) {
        if (throwable instanceof PackageRequestError) {
            new RideshareMessageDialog.ErrorDialogBuilder(getContext()).createDialog((PackageRequestError) throwable);
        }
    }

    /**
     * Emits the plan before leaving so the caller receives it. Leaves only when an activity is
     * attached.
     */
    private void finishRideRequest(TripPlan tripPlan, AlertDialog dialog) {
        emit(tripPlan);
        dialog.dismiss();
        rideRequested = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Clears rideRequested first so that isFullScreen reverts for every error type. Only a
     * PackageRequestError gets a dialog, and one whose shouldDismissFlow is true also closes the
     * search overlay.
     */
    private void handleRideRequestError(Context context, Throwable throwable) {
        rideRequested = false;
        if (throwable instanceof PackageRequestError) {
            PackageRequestError error = (PackageRequestError) throwable;
            if (error.shouldDismissFlow()) {
                removeOverlayFragment();
            }
            new RideshareMessageDialog.ErrorDialogBuilder(context).createDialog(error);
        }
    }

    private void startRideshareBooking(RideshareProduct rideshareProduct, Context context, TripPlan tripPlan) {
        bookRideshare(rideshareProduct.getSystemIdentifier(), tripPlan, context);
    }

    /**
     * These keys must match the ones read in onViewCreated. The subject is handed to the fragment
     * directly rather than through the bundle.
     */
    public static Fragment newInstance(Placemark startPlacemark, Placemark endPlacemark, RideshareProduct rideshareProduct, int analyticsSource, boolean isMultimodal, io.reactivex.subjects.Subject<TripPlan> subject) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("com.calvalio.droid.request_ride.RequestRideScreen.placemark_pickup", startPlacemark);
        arguments.putSerializable("com.calvalio.droid.request_ride.RequestRideScreen.placemark_destination", endPlacemark);
        arguments.putSerializable("com.calvalio.droid.request_ride.RequestRideScreen.rideshare_product", rideshareProduct);
        arguments.putInt("com.calvalio.droid.request_ride.RequestRideScreen.analytic_source", analyticsSource);
        arguments.putBoolean("com.calvalio.droid.request_ride.RequestRideScreen.from_multimodal", isMultimodal);
        RequestRideScreen fragment = new RequestRideScreen();
        fragment.setSubject(subject);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shows a loading dialog, then submits the plan, and the same success action serves both the
     * first request and any retry. On failure the dialog closes and rideRequested resets. A
     * PackageRequestError then opens an error dialog whose OK result either reports an http link
     * to analytics and closes the overlay, or retries with the returned data.
     */
    private void bookRideshare(SharingSystemIdentifier systemIdentifier, TripPlan tripPlan, Context context) {
        AlertDialog dialog = LoadingDialogManager.createLoadingDialog(context);
        dialog.show();
        Action action = () -> finishRideRequest(tripPlan, dialog);
        rideViewModel.requestRideshareRide(tripPlan).subscribe(action, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                dialog.dismiss();
                rideRequested = false;
                if (t instanceof PackageRequestError) {
                    RideshareMessageDialog.ErrorDialogBuilder dialog = new RideshareMessageDialog.ErrorDialogBuilder(context);
                    dialog.setResultListener((resultCode, data) -> {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            // The startsWith("http") check also accepts https links; any other
                            // non-null data is treated as retry input.
                            if (data.startsWith("http")) {
                                RideshareProduct product = tripPlan.getProduct();
                                // Without an attached activity or a product on the plan, neither
                                // tracking nor overlay removal happens.
                                if (activity == null || product == null) {
                                    return;
                                }
                                // If putting the URL property throws a JSONException, both the
                                // tracking call and removeOverlayFragment are skipped.
                                try {
                                    JSONObject prop = AnalyticUtility.getInstance(activity).buildRideshareProperties(product);
                                    prop.put(getString(R.string.stats_property_url), data);
                                    AnalyticUtility.getInstance(activity).trackWithProperties(analyticSource, R.string.stats_service_action_launch_service_app, prop);
                                    removeOverlayFragment();
                                } catch (JSONException e) {
                                }
                            } else {
                                // Passing this same consumer again routes retry failures through
                                // the same handling, so the user can retry repeatedly. No new
                                // loading dialog is shown for a retry.
                                rideViewModel.retryRequestRideshareRide(systemIdentifier, data).subscribe(action, this);
                            }
                        }
                    });
                    dialog.createDialog((PackageRequestError) t);
                }
            }
        });
    }

    /**
     * On error, shows the dialog and may close the overlay. On success, reveals the location
     * button, draws the pin in the positive color, and reruns onMapReady if a map exists so
     * padding and camera are set again. It then hands the payment methods to the pickup view.
     */
    private void onPaymentMethodsLoaded(ResponseWrapper<RidesharePaymentMethod[], PackageRequestError> response) {
        if (response.hasError()) {
            if (response.getError().shouldDismissFlow()) {
                removeOverlayFragment();
            }

            new RideshareMessageDialog.ErrorDialogBuilder(getContext()).createDialog(response.getError());
        } else {
            currentLocationButton.setVisibility(View.VISIBLE);
            locationPin.setImageBitmap(MapMarkerRenderer.favoriteMarkerWithSize(getContext(), null, ContextCompat.getColor(getContext(), R.color.positive), true));
            if (getMap() != null) {
                onMapReady(getMap());
            }
            confirmPickupLocationView.setPaymentMethods(response.getValue());
        }
    }

    /**
     * Sets rideRequested before the asynchronous trip-plan call. Success goes to booking and
     * failure goes to handleRideRequestError, both using the context captured at request time.
     */
    private void requestRide(RideshareProduct rideshareProduct, Placemark pickupPlacemark, Placemark dropoffPlacemark, PickupConfirmation pickupConfirmation, Context context) {
        rideRequested = true;
        rideViewModel.createRideshareTripPlan(rideshareProduct, pickupPlacemark, dropoffPlacemark, pickupConfirmation.getPaymentMethod(), pickupConfirmation.getRideOptions())
                .subscribe(tripPlan -> startRideshareBooking(rideshareProduct, context, tripPlan), throwable -> handleRideRequestError(context, throwable));
    }

    /**
     * Removes the current overlay and only remembers the new options; it does not add an overlay
     * itself.
     */
    private void replaceTileOverlay(TileOverlayOptions options) {
        if (mapTileOverlay != null) {
            mapTileOverlay.remove();
        }
        pendingTileOverlay = options;
    }

    /**
     * When camera movement stops and the pin is hidden (alpha 0), the pending task is cancelled
     * and the pin fades in, and the pickup location is not updated on that pass. Otherwise the
     * camera target becomes the pickup view's current location. The position goes to the layer
     * view model whenever one exists.
     */
    @Override
    public void onCameraIdle() {
        super.onCameraIdle();

        GoogleMap map = getMap();
        if (map != null) {
            CameraPosition position = map.getCameraPosition();
            if (locationPin.getAlpha() == 0) {
                if (pendingCancel != null) {
                    pendingCancel.cancel();
                    pendingCancel = null;
                }
                locationPin.animate().alpha(1).start();
            } else {
                LatLng center = position.target;
                confirmPickupLocationView.setCurrentLocation(center);
            }
            if (mapLayerViewModel != null) {
                mapLayerViewModel.onCameraMoved(position);
            }
        }
    }

    /**
     * Map padding keeps content between the top inset and the pickup view, and the pin gets extra
     * bottom padding of pinOffset plus 18 dp. With a view height of 300 px, a pinOffset of 60 px
     * and density 2, the map's bottom padding is 300 and the pin's is 396. The camera then moves
     * to pickup at zoom 18, so pickup must already be set.
     */
    @Override
    protected void onMapReady(final GoogleMap map) {
        super.onMapReady(map);
        int bottomPadding = confirmPickupLocationView.getHeight();
        map.setPadding(0, getCachedInsetTop(), 0, bottomPadding);

        // A fresh layer view model is created on every call, including the reruns from
        // onPaymentMethodsLoaded.
        mapLayerViewModel = createMapLayerViewModel(map, 128, false);
        locationPin.setPadding(0, getCachedInsetTop(), 0, bottomPadding + pinOffset + DimensionUtils.dpToPixelsInt(18, getContext()));
        CameraUtils.moveCameraToLocation(getMap(), pickup.getLocation(), 18.0F, isMapVisible());
    }

    /**
     * Forced full screen while a ride request is in flight; otherwise the base class decides.
     */
    @Override
    public boolean isFullScreen() {
        if (rideRequested) {
            return true;
        }
        return super.isFullScreen();
    }

    @Override
    public void onSheetStateChanged(int newState) {
        super.onSheetStateChanged(newState);

        if (newState == 1) {
            hideKeyboardAndStopTracking();
        }
    }

    /**
     * Runs injection on attach, ahead of onViewCreated, which needs paymentMethodLoader to be set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TransitApp.getComponent().inject(this);
    }

    /**
     * Unless refreshNeeded is set, the visible motion is a 1000 ms view slide. On enter, the view
     * slides from the offset set in onViewCreated back to 0 and then calls onExitAnimationEnd. On
     * exit, it slides down by the top inset. The returned 500 ms animator runs from 0 to 0 and
     * changes nothing by itself.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (!refreshNeeded) {
            if (enter) {
                getView().animate().translationY(0).setDuration(1000).setInterpolator(new AnimationInterpolator()).withEndAction(this::onExitAnimationEnd).start();
            } else {
                int viewOffset = getTopInset();
                getView().animate().translationY(viewOffset).setDuration(1000).setInterpolator(new AnimationInterpolator()).start();
            }
        }
        return ValueAnimator.ofInt(0, 0).setDuration(500);
    }

    /**
     * Does nothing without a known real location. The zoom never drops below the default, so a map
     * at zoom 17 stays at 17 when the default is lower. The pickup view is updated even when there
     * is no map.
     */
    @OnClick(R.id.current_location_button)
    protected void onCurrentLocationClick() {
        Location userLocation = locationViewModel.getRealLocationFlow().getValue();
        if (userLocation != null) {
            if (getMap() != null) {
                CameraUtils.moveCameraToLocation(getMap(), userLocation, Math.max(CameraUtils.defaultZoom, getMap().getCameraPosition().zoom), true);
            }
            confirmPickupLocationView.setCurrentLocation(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
        }
    }

    /**
     * Releases map resources before super.onPause: the layer subscriptions, the pending task and
     * the tile overlay. onResume restores the overlay options afterwards.
     */
    @Override
    public void onPause() {
        if (mapLayerViewModel != null) {
            mapLayerViewModel.disposeSubscriptions();
        }
        if (pendingCancel != null) {
            pendingCancel.cancel();
        }
        if (mapTileOverlay != null) {
            mapTileOverlay.remove();
        }
        super.onPause();
    }

    /**
     * Re-runs replaceTileOverlay with the options kept from earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingTileOverlay != null) {
            replaceTileOverlay(pendingTileOverlay);
        }
    }

    /**
     * On later starts, after the entering slide has finished, the map is initialized immediately;
     * the first start waits for the animation.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!exitAnimationEnabled) {
            initMapIfReady();
        }
    }

    /**
     * Without arguments nothing is set up, and rideViewModel stays null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            isFullScreen();
            return;
        }

        // Scoped to this fragment, so it lives as long as the fragment's ViewModel store.
        rideViewModel = ViewModelProviders.of(this).get(TripPlanViewModel.class);

        destination = (Placemark) bundle.getSerializable("com.calvalio.droid.request_ride.RequestRideScreen.placemark_destination");
        pickup = (Placemark) bundle.getSerializable("com.calvalio.droid.request_ride.RequestRideScreen.placemark_pickup");
        analyticSource = bundle.getInt("com.calvalio.droid.request_ride.RequestRideScreen.analytic_source");
        if (bundle.containsKey("com.calvalio.droid.request_ride.RequestRideScreen.rideshare_product")) {
            rideshareProduct = (RideshareProduct) bundle.getSerializable("com.calvalio.droid.request_ride.RequestRideScreen.rideshare_product");
        }
        if (bundle.containsKey("com.calvalio.droid.request_ride.RequestRideScreen.from_multimodal")) {
            boolean isMultimodal = bundle.getBoolean("com.calvalio.droid.request_ride.RequestRideScreen.from_multimodal");
        }
        // Requires the product argument, which is dereferenced here. Setup below is skipped after
        // onBackPressed is called.
        boolean signedIn = RideshareAuth.getInstance(getContext()).isSignedIn(rideshareProduct.getSystemIdentifier());
        // A signed-out user leaves the screen. With no activity attached, setup continues anyway.
        if (!signedIn && getActivity() != null) {
            getActivity().onBackPressed();
            return;
        }

        // Falls back to the current placemark when none was passed. This value is then used for
        // payment methods, the pickup view and the camera.
        if (pickup == null) {
            pickup = locationViewModel.getCurrentPlacemarkFlow().getValue();
        }

        // Payment methods are requested for this product, pickup and destination. Results go to
        // onPaymentMethodsLoaded, and failures leave the screen.
        paymentMethodLoader.getPaymentMethods(rideshareProduct.getSystemIdentifier(), rideshareProduct.getProductId(), pickup, destination).toObservable()
                .subscribe(paymentMethods -> onPaymentMethodsLoaded(paymentMethods), e -> goBackOnError(e));

        int viewOffset = getTopInset();
        currentLocationButton.setScaleType(ImageView.ScaleType.CENTER);
        setupLocationButton(currentLocationButton);
        // Starts the view shifted down by the top inset so the entering animation in
        // onCreateAnimator can slide it to 0.
        if (!refreshNeeded) {
            getView().setTranslationY(viewOffset);
        }

        // Subscribed before it is handed to the pickup view, so every confirmation reaches
        // onRideOptionSelected and errors reach showRideshareError.
        io.reactivex.subjects.BehaviorSubject subject = io.reactivex.subjects.BehaviorSubject.create();
        subject.subscribe((Consumer<PickupConfirmation>) pickupConfirmation -> onRideOptionSelected(pickupConfirmation), (Consumer<Throwable>) e -> showRideshareError(e));
        confirmPickupLocationView.bindWithPlacemark(rideshareProduct, analyticSource, pickup, subject);

        pinOffset = getContext().getResources().getDimensionPixelSize(R.dimen.large_pin_height);
    }
}
