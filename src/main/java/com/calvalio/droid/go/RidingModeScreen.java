/*
 * Runs the riding-mode screen: a trip list that can be dragged over a map, floating controls, and
 * a trip header that takes over while the screen is minimized. It gets a RideViewModel in one of
 * two ways: it builds one from the "trip" argument, or it binds to RidingModeService and takes the
 * session held there. subscribeToViewModels then routes that controller's streams (minibar, ride
 * states, prompts, bounds, legs, live stats, placemarks, banners, plan changes) onto the main
 * thread and into view updates. List top padding and map bottom padding come from the screen
 * height and the measured height of the list content. Onboarding and permission checks lead to
 * startRideService. Back presses minimize or remove the screen, and stopRide with finishRide ends
 * the ride.
 */
package com.calvalio.droid.go;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import audio.AudioRouteViewModel;

import butterknife.BindView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvalio.CAL.R;
import com.calvalio.droid.go.dialog.GoModeOBDDialog;
import com.calvalio.droid.go.dialog.GoStatsBottomSheet;
import com.calvalio.droid.go.dialog.OverlappingLinesDialog;
import com.calvalio.droid.go.dialog.RidingModeExitDialog;
import com.calvalio.droid.nearby.RideshareCancelDialog;
import com.calvalio.droid.request_ride.RequestRideScreen;
import com.calvalio.droid.routedetails.VehicleBottomSheet;
import com.calvalio.droid.schedule.SchedulesScreen;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.AppViewModel;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.EmptyObserver;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel;
import com.calvalio.droid.shared.data.PlacemarkActionSheetViewModel;
import com.calvalio.droid.shared.data.ScheduleAlarm;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.dialog.AlarmDeltaDialog;
import com.calvalio.droid.shared.events.BannerEventBus;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.model.CustomRidingModeAction;
import com.calvalio.droid.shared.model.cpp.AlternateRoute;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.BannerViewModel;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;
import com.calvalio.droid.shared.model.cpp.riding.Leg;
import com.calvalio.droid.shared.model.cpp.riding.ListViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;
import com.calvalio.droid.shared.model.cpp.riding.RidePrompt;
import com.calvalio.droid.shared.model.cpp.riding.RideState;
import com.calvalio.droid.shared.model.cpp.riding.RideshareSelectionLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.RideshareTrip;
import com.calvalio.droid.shared.model.cpp.riding.RupeeBadge;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;
import com.calvalio.droid.shared.screen.BaseMapScreen;
import com.calvalio.droid.shared.service.RidingModeService;
import com.calvalio.droid.shared.ui.RewardIncrementView;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;
import com.calvalio.droid.shared.ui.TouchThroughConstraintLayout;
import com.calvalio.droid.shared.ui.TouchThroughRecyclerView;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.shared.ui.TripHeader;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.CameraUtils;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.PushMessaging;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.PermissionUtility;
import com.calvalio.droid.shared.util.ReviewPrompt;
import com.calvalio.droid.shared.util.ServiceConnector;
import com.calvalio.droid.shared.util.SpeechAnnouncer;
import com.calvalio.droid.shared.util.TransitConnectivityManager;
import com.calvalio.droid.shared.view_model.NearbyServiceViewModel;
import com.calvalio.droid.stop_dialog.StopListDialog;

import app.touch.ViewUtils;

import app.dragdismiss.DragListenerDefaults;
import app.dragdismiss.DragToDismissListener;

import animation.AnimationInterpolator;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.servicealert.ActionCallback;

import org.json.JSONException;
import org.json.JSONObject;

import placemarks.PlacemarkManager;

import preferences.AppPreferences;

import app.ride.RideViewModel;

import riding.RidingModeAdapter;

/**
 * Fields such as animatedMapView, core, locationViewModel, locationButton and returningToScreen
 * are not declared here; they come from BaseMapScreen. Callbacks from that base class (onMapReady,
 * onLocationUpdate, onCameraMove, the tracking hooks) feed the map side of this screen.
 */
public class RidingModeScreen extends BaseMapScreen {
    /**
     * Percent of screen height used as the default bottom map padding in updateMapPadding; on a
     * 2000 px tall screen that gives 700 px unless the measured list content is smaller.
     */
    private static final int RECYCLER_PADDING_BEFORE_DRAG_MODIFY = 35;
    /**
     * Percent of screen height used as the default top padding of the list in
     * computeRecyclerPadding; on a 2000 px screen the first card starts 1300 px down, so the map
     * shows above it.
     */
    private static final int RECYCLER_PADDING_AFTER_DRAG_MODIFY = 65;

    /**
     * ButterKnife fills these view fields from screen_riding_mode; the methods below use them
     * without null checks, so they must only run while the view exists.
     */
    @BindView(R.id.riding_recycler) protected TouchThroughRecyclerView recyclerView;
    @BindView(R.id.static_summary) protected TripHeader tripHeader;
    @BindView(R.id.cancel_go) protected FloatingActionButton cancelRide;
    @BindView(R.id.mute_button) protected FloatingActionButton muteButton;
    @BindView(R.id.current_location_button) protected FloatingActionButton currentLocationButton;
    @BindView(R.id.reward_count_container) protected RewardIncrementView rewardCountContainer;
    @BindView(R.id.top_content) protected View topContent;
    @BindView(R.id.mapBackground) protected View mapBackground;
    @BindView(R.id.compass) protected View compass;
    @BindView(R.id.recyclerOverlay) protected View recyclerOverlay;
    @BindView(R.id.dragToDismissLayout) protected DragToDismissConstraintLayout dragToDismissLayout;
    @BindView(R.id.crowd_indicator) protected CrowdIndicatorView crowdIndicatorView;
    @BindView(R.id.banner) protected View banner;
    /**
     * Shared with tripHeader.bindModel and the adapter; updateStats pushes true into it after a
     * crowding survey answer comes back.
     */
    private final PublishSubject<Boolean> cardVisibilitySubject = PublishSubject.create();
    protected MapController mapController;
    /**
     * Null until initRideController builds it or onServiceConnected takes it from the service;
     * stopRide sets it back to null after asking the service to stop, which is why most handlers
     * check it first.
     */
    private RideViewModel ridingController;
    protected AppViewModel bottomSheetViewModel;
    private NearbyServiceViewModel<NearbyService> nearbyServiceViewModel;
    private RidingModeAdapter tripAdapter;
    /**
     * Set while maximizeAnimated runs and cleared when the list's slide-in ends, so
     * drag-to-dismiss cannot start during the animation.
     */
    private boolean dragDisabled = false;
    private LinearLayoutManager layoutManager;
    /**
     * Last bounds seen while the list was visible; onMapReady fits the map to them and clears
     * them, which also resets the animation choice in applyRouteBounds.
     */
    private LatLngBounds pendingBounds;
    /**
     * True after the user taps the location button; while true, updateBackButtonVisibility hides
     * that button because the camera already follows the user.
     */
    private boolean mapLocationEnabled = false;
    /**
     * Ride-level subscriptions (headphones, minibar, ride states, prompts, bounds);
     * subscribeToViewModels fills this group only when it is empty, and minimize leaves it alone.
     */
    private final CompositeDisposable rideSubscriptions = new CompositeDisposable();
    /**
     * List-level subscriptions; minimize and onPause clear this group, and the next
     * subscribeToViewModels call adds all of them again.
     */
    private final CompositeDisposable listSubscriptions = new CompositeDisposable();
    /**
     * Holds the tile overlay stream from bindMapOverlay and the one-shot layer request from
     * onMapReady.
     */
    private final CompositeDisposable mapSubscriptions = new CompositeDisposable();
    /**
     * The tile overlay subscription currently inside mapSubscriptions; removing it from the
     * composite disposes it before the next MapViewModel brings a new one.
     */
    private Disposable mapDisposable;
    /**
     * Copied from each minibar model and used by showAlarmDialog to pick the reminder dialog type.
     */
    private MinibarViewModel.ReminderType reminderType = MinibarViewModel.ReminderType.BeforeLeaving;
    /**
     * Set when cancelRide runs before a controller with a ride exists; onServiceConnected then
     * repeats the cancel once the session arrives.
     */
    private boolean pendingCancelRequested = false;
    /**
     * Kept in step with the banner by updateBanner; animateCancelButton uses it to decide whether
     * the floating buttons move clear of the banner.
     */
    private boolean bannerVisible;
    /**
     * True until the first enter animation ends; onViewCreated parks the view off screen only
     * while this is set.
     */
    private boolean shouldAnimateEnter = true;
    /**
     * When set, onCreateAnimator slides the view down instead of doing nothing; isFullScreen and
     * the drag listener set it for rides that have not started.
     */
    private boolean isDismissing = false;
    /**
     * The first minimize pops the search and request-ride entries; later minimizes pop only the
     * "test2" entry added by maximizeAnimated2.
     */
    private boolean firstBackPress = true;
    /**
     * -1 means not yet measured; refreshLayout stores the summed height of the attached list rows
     * here.
     */
    private int recyclerHeightOverride = -1; // This updates the bottom part the map padding associated with the recycler
    /**
     * Makes applyMinibarModel schedule the onboarding check at most once per screen instance.
     */
    private boolean startGoHandled;
    /**
     * Set by onViewRecreated when the list was hidden, so onViewCreated can minimize again without
     * animation on return.
     */
    private boolean startMinimized = false;
    /**
     * Live crowd stats; updateCrowdStats keeps them only for transit itineraries, and ride states
     * may also replace them.
     */
    private CrowdsourceLiveStats crowdsourceStats;
    private Avatar avatar;
    /**
     * Overlay currently on the map; replaced on each new TileOverlayOptions.
     */
    private TileOverlay overlay;
    /**
     * Overlay being replaced; DisposeRunnable removes it half a second after the new one is added.
     */
    private TileOverlay previousOverlay;
    /**
     * Onboarding dialog; while non-null, showOnboardingIfNeeded2 shows nothing and a permission
     * result does not start the ride by itself.
     */
    private GoModeOBDDialog obdDialog;
    private MapLayerViewModel mapLayerViewModel;
    private OverlappingLinesDialog overlappingLinesDialog;
    private PlacemarkManager placemarkManager;
    /**
     * Label of the animated marker last started; updateMapMarker restarts the animation only when
     * the label changes.
     */
    private String lastMapPlacemarkId;
    /**
     * Static pin used for offline rides; startTracking centers on it instead of using base
     * tracking while it exists.
     */
    private Marker userLocationMarker;
    /**
     * Rideshare action whose list position scrollToPendingAction uses after the next layout;
     * cleared after use.
     */
    private CustomRidingModeAction pendingAction;
    private AudioRouteViewModel settingsViewModel;
    private PlacemarkActionSheetViewModel placemarkActionSheetViewModel;

    /**
     * contentTop is the top padding plus the vertical scroll offset; each floating control is
     * hidden once that value reaches its bottom edge, so the list does not run under buttons.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            int scrollOffset = view.computeVerticalScrollOffset();
            float contentTop = view.getPaddingTop() + scrollOffset;
            // The location button only reacts when the camera is not following the user, and the
            // compass only when the map is rotated away from north.
            if (!isTrackingLocation()) {
                updateVisibilityForScroll(currentLocationButton, contentTop);
            }
            if (getMap() != null && getMap().getCameraPosition().bearing != 0.0F) {
                updateVisibilityForScroll(compass, contentTop);
            }
            // The mute button takes part only once the ride has started, since it stays hidden
            // before that.
            if (ridingController != null && ridingController.ride != null && ridingController.ride.isStarted) {
                updateVisibilityForScroll(muteButton, contentTop);
            }
            updateVisibilityForScroll(crowdIndicatorView, contentTop);
        }
    };

    /**
     * The item set on this callback is the tapped occupancy status; onOccupancyClicked reads it
     * back with getItem.
     */
    private final ActionCallback<VehicleLocation.OccupancyStatus> occupancyClickListener =
            new ActionCallback<VehicleLocation.OccupancyStatus>() {
        @Override
        public void onClick(View view) {
            onOccupancyClicked();
        }
    };

    /**
     * Routes taps on custom list actions by action.type; taps with no item or no controller do
     * nothing.
     */
    private final ActionCallback<CustomRidingModeAction> customActionListener =
            new ActionCallback<CustomRidingModeAction>() {
        @Override
        public void onClick(View view) {
            CustomRidingModeAction action = getItem();
            if (action != null && ridingController != null) {
                switch (action.type) {
                    case ChooseRideshareTrip:
                        onRideshareTripSelected(action);
                        break;
                    case ChangeCategory:
                        onChangeVehicleTypeSelected(action);
                        break;
                    case ChangeDestination:
                        onChangeDestinationSelected();
                        break;
                    case RequestRide:
                        onRequestRideSelected(action);
                        break;
                    case TapAlternativeTripPlan:
                        onManageTripSelected();
                        break;
                    case UserPerformAction: {
                        // For UserPerformAction the arguments must be a boxed Long reference;
                        // anything else makes this cast throw.
                        long actionRef = (Long) action.arguments;
                        ridingController.reportUserAction(actionRef);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Shared by the list adapter and the trip header, so taps from both places end up in this
     * switch.
     */
    private final ActionCallback<ActionViewModel> actionClickListener =
            new ActionCallback<ActionViewModel>() {
        @Override
        public void onClick(View view) {
            ActionViewModel model = getItem();
            if (model != null && ridingController != null) {
                switch (model.getType()) {
                    case StartGO:
                        // StartGO is ignored for rideshare plans; for transit it records the tap
                        // and switches riding mode.
                        if (!ridingController.isRideshare()) {
                            AnalyticUtility.getInstance(getContext()).trackWithTypeRes(R.string.stats_trip_plan_details,
                                    R.string.stats_go_button, R.string.stats_property_type_transit);
                            core.switchRidingMode(RidingModeScreen.this);
                        }
                        break;
                    case CustomWalk:
                        showCustomWalkDialog();
                        break;
                    case Alarm:
                        showAlarmDialog();
                        break;
                    // arguments[0] is the placemark id; the details sheet opens only when the
                    // placemark view model, its map marker and its map layer are all found.
                    case SharingSystemAction: {
                        ((TransitActivity) getActivity()).setStatsSection(R.string.stats_riding_mode);
                        PlacemarkViewModel placemarkViewModel =
                                placemarkManager.findPlacemarkViewModel(model.getArguments()[0]);
                        if (placemarkViewModel != null) {
                            Marker marker = placemarkManager.findMarker(placemarkViewModel.getMapLayerPlacemark());
                            if (marker != null) {
                                MapLayerPlacemark mapLayerPlacemark = placemarkViewModel.getMapLayerPlacemark();
                                MapLayer mapLayer = MapBusinessService.getMapLayer(
                                        mapLayerPlacemark.getSystemIdentifier().getSystemId());
                                if (mapLayer != null) {
                                    TransitActivity activity = (TransitActivity) getActivity();
                                    MapLayerActionHandler actionHandler =
                                            MapBusinessService.getLayerOverlay(mapLayer, activity);
                                    // The handler gets the current activity as context before any
                                    // isActionAllowed check runs.
                                    actionHandler.setContext(getActivity());
                                    List<MapLayerAction> availableActions = new ArrayList<>();
                                    for (MapLayerAction mapLayerAction : mapLayerPlacemark.getModelInfo().getActions()) {
                                        if (actionHandler.isActionAllowed(mapLayerAction, getActivity(), mapLayerPlacemark,
                                                mapLayer)) {
                                            availableActions.add(mapLayerAction);
                                        }
                                    }
                                    // The sheet also gets the user's current placemark from the
                                    // location flow, which may be null.
                                    placemarkActionSheetViewModel.showPlacemarkDetails(mapLayer, mapLayerPlacemark, marker,
                                            R.string.stats_trip_plan_details, locationViewModel.getCurrentPlacemarkFlow().getValue(),
                                            actionHandler, activity);
                                }
                            }
                        }
                        break;
                    }
                    case ContactDriver:
                        PlacemarkManager.contactDriver(getContext(), model.getArguments());
                        break;
                    case Destination:
                        onChangeDestinationSelected();
                        break;
                    case Cancel:
                        onCancelRideSelected();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Second attempt passes false, so a missing activity leads to at most one retry 200 ms later.
     */
    private void retryAddDecoration() {
        addDecorationWhenReady(false);
    }

    /**
     * Only index 0 is removed; onViewCreated adds exactly one decoration, the shadow, so this
     * swaps it rather than stacking a second one.
     */
    private void replaceItemDecoration(Activity activity) {
        if (recyclerView.getItemDecorationCount() > 0) { recyclerView.removeItemDecorationAt(0); }
        recyclerView.addItemDecoration(new RidingModeShadowDecoration(activity));
    }

    /**
     * Hidden while mapLocationEnabled is set; shown again once tracking stops or the user drags
     * the map.
     */
    private void updateBackButtonVisibility() {
        if (locationButton != null) {
            if (mapLocationEnabled) {
                locationButton.setVisibility(View.GONE);
            } else {
                locationButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isRecyclerVisible() {
        return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Pixel height from display metrics; every percent-based padding and the hidden offset come
     * from it.
     */
    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen sits this far down, below the bottom edge, while it is hidden. */
    private int getHiddenOffset() {
        return getScreenHeight();
    }

    /**
     * Builds a new main-looper handler on each call; posted work such as DisposeRunnable runs on
     * the UI thread.
     */
    private Handler getMapHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Half a second after start the list padding is measured again, once the layout settled. */
    private void onDelayedStart() {
        scheduleLayoutUpdate();
    }

    private void onUserActionPerformed(Long alternateRouteRef) {
        this.core.showAlternativeTripPlan(alternateRouteRef);
    }

    /**
     * Returns 1 for rotations 0 and 180, 2 for 90 and 270, and 0 without a context;
     * updateRecyclerPadding enables the crowd indicator when the result is 2.
     */
    private int getRotationState() {
        int orientation = 0;
        if (getContext() != null) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientation = 1; break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    orientation = 2;
            }
        }
        return orientation;
    }

    /**
     * Asks for an app review only when ReviewPrompt allows it, passing the route stats and the
     * total count of users helped.
     */
    private void showRouteStats(FragmentActivity currentActivity, CrowdsourceRouteStats routeStats) {
        if (currentActivity != null && ReviewPrompt.shouldPromptReview(currentActivity)) {
            ReviewPrompt.promptForReview(currentActivity, routeStats, crowdsourceStats.usersHelpedTotal);
        }
    }

    /**
     * Chooses one of four icons: headset muted or unmuted when headphones are connected, otherwise
     * speaker muted or speaker; the muted state is read for the current audio route.
     */
    private void updateMuteButton() {
        boolean isMuted = TransitLib.isSpeechMuted(settingsViewModel.isConnected());
        int res = 0;

        if (settingsViewModel.isConnected()) {
            if (isMuted) {
                res = R.drawable.riding_mode_headset_muted;
            } else {
                res = R.drawable.riding_mode_headset_unmuted;
            }
        } else {
            if (isMuted) {
                res = R.drawable.riding_mode_muted;
            } else {
                res = R.drawable.speaker;
            }
        }

        VectorDrawableCompat d = VectorDrawableCompat.create(getResources(), res, null);
        muteButton.setImageDrawable(d);
        // The content description follows only the muted state, not the audio route.
        int contentDescriptionId = isMuted ? R.string.muted : R.string.unmuted;
        muteButton.setContentDescription(getContext().getString(contentDescriptionId));
    }

    /**
     * Clears the dialog reference so showOverlappingRoutes can open a new one, and hides both
     * crowd views.
     */
    private void onOverlappingDismissed(DialogInterface dialogInterface) {
        overlappingLinesDialog = null;
        crowdIndicatorView.hideCrowdContainer();
        crowdIndicatorView.hideOverlappingHud(false);
    }

    /**
     * Each group subscribes only while its CompositeDisposable is empty, so repeated calls from
     * onResume, onServiceConnected and maximizeAnimated do not double-subscribe; a group comes
     * back only after it has been cleared.
     */
    private void subscribeToViewModels() {
        if (ridingController == null) { return; }

        if (rideSubscriptions.size() == 0) {
            // Headphone changes are observed on a computation thread and delivered on the main
            // thread; errors are dropped by IgnoreErrorConsumer.
            Disposable speechSubscription =
                settingsViewModel.observeHeadphones().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(b -> onSpeechChanged(b), IgnoreErrorConsumer.INSTANCE);
            rideSubscriptions.add(speechSubscription);
            Observable<MinibarViewModel> minibarSubscription = ridingController.minibarModels.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<MinibarViewModel> minibarObserver = new EmptyObserver<MinibarViewModel>() {
                @Override public void onNext(MinibarViewModel model) {
                    applyMinibarModel(model);
                }
            };
            minibarSubscription.subscribe(minibarObserver);
            // The observer itself is added, so clearing the group disposes it.
            rideSubscriptions.add((Disposable) minibarObserver);
            Observable<RideState> rideSubscription = ridingController.rideStates.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<RideState> rideObserver = new EmptyObserver<RideState>() {
                @Override public void onNext(RideState rideState) {
                    if (rideState.liveStats != null) {
                        crowdsourceStats = rideState.liveStats;
                    }
                    // totalSteps acts as a code here: 0 shows the stats sheet (which then finishes
                    // the ride), 1 shows the exit prompt, 2 finishes at once; other values only
                    // update the stats.
                    switch (rideState.totalSteps) {
                        case 0:
                            showStatsSheet(rideState.currentStep);
                            break;
                        case 1:
                            showRidePromptDialog();
                            break;
                        case 2:
                            finishRide();
                            break;
                    }
                }
            };
            rideSubscription.subscribe(rideObserver);
            rideSubscriptions.add((Disposable) rideObserver);
            Observable<RidePrompt> ridePromptSubscription = ridingController.prompts.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<RidePrompt> ridePromptObserver = new EmptyObserver<RidePrompt>() {
                @Override public void onNext(RidePrompt ridePrompt) {
                    // Prompt index 0 opens the overlapping routes dialog, 1 the stop list for
                    // ridePrompt.timestamp, 3 refreshes the crowd indicator; other indexes are
                    // ignored.
                    switch (ridePrompt.index) {
                        case 0:
                            showOverlappingRoutes(ridePrompt.alternates, ridePrompt.urgent);
                            break;
                        case 1:
                            FragmentManager fragmentManager = getFragmentManager();

                            // The stop list is skipped when the fragment is detached and has no
                            // fragment manager.
                            if (fragmentManager != null) {
                                StopListDialog.newInstance(ridePrompt.timestamp).show(fragmentManager, "StopListDialog");
                            }
                            break;
                        case 3:
                            updateCrowdIndicatorVisibility();
                            break;
                    }
                }
            };
            ridePromptSubscription.subscribe(ridePromptObserver);
            rideSubscriptions.add((Disposable) ridePromptObserver);
            Observable<LatLngBounds> fitBoundsSubscription = ridingController.mapBounds.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<LatLngBounds> fitBoundsObserver = new EmptyObserver<LatLngBounds>() {
                @Override public void onNext(LatLngBounds bounds) {
                    applyRouteBounds(bounds);
                }
            };
            fitBoundsSubscription.subscribe(fitBoundsObserver);
            rideSubscriptions.add((Disposable) fitBoundsObserver);
        }
        // The list group is rebuilt after each minimize or pause, and after each trip plan change.
        if (listSubscriptions.size() == 0) {
            Observable<ListViewModel> listObservable = ridingController.listModels.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<ListViewModel> listObserver = new EmptyObserver<ListViewModel>() {
                @Override public void onNext(ListViewModel listViewModel) {
                    updateListState(listViewModel);
                }
            };
            listObservable.subscribe(listObserver);
            listSubscriptions.add((Disposable) listObserver);
            Observable<Pair<CrowdsourceLiveStats, Avatar>> liveObservable = ridingController.liveStats.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<Pair<CrowdsourceLiveStats, Avatar>> liveObserver =
                    new EmptyObserver<Pair<CrowdsourceLiveStats, Avatar>>() {
                @Override public void onNext(Pair<CrowdsourceLiveStats, Avatar> pair) {
                    updateCrowdStats(pair.first, pair.second);
                }
            };
            liveObservable.subscribe(liveObserver);
            listSubscriptions.add((Disposable) liveObserver);
            Observable<RupeeBadge> rupeeBadgeSubscription =
                ridingController.rupeeBadges.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<RupeeBadge> rupeeBadgeObserver = new EmptyObserver<RupeeBadge>() {
                @Override public void onNext(RupeeBadge rupeeBadge) {
                    updateRupeeBadge(rupeeBadge);
                }
            };
            rupeeBadgeSubscription.subscribe(rupeeBadgeObserver);
            listSubscriptions.add((Disposable) rupeeBadgeObserver);

            Observable<MapViewModel> mapSubscription = ridingController.mapModels.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<MapViewModel> mapObserver = new EmptyObserver<MapViewModel>() {
                @Override public void onNext(MapViewModel mapViewModel) {
                    bindMapOverlay(mapViewModel);
                }
            };
            mapSubscription.subscribe(mapObserver);
            listSubscriptions.add((Disposable) mapObserver);

            // Raw Observable; each emitted map of placemark models is given to the marker manager,
            // the list adapter and the animated map in that order.
            Observable mapPlacemarks = ridingController.mapPlacemarks.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]>> placemarksObserver =
                    new EmptyObserver<Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]>>() {
                @Override public void onNext(Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]> placemarks) {
                    placemarkManager.updatePlacemarks(getContext(), getMap(), placemarks);
                    tripAdapter.setPlacemarks(placemarks);
                    animatedMapView.updatePlacemarkModels(placemarks);
                }
            };
            mapPlacemarks.subscribe(placemarksObserver);
            listSubscriptions.add((Disposable) placemarksObserver);

            Observable<BannerViewModel> messages = ridingController.banners.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<BannerViewModel> messagesObserver = new EmptyObserver<BannerViewModel>() {
                @Override public void onNext(BannerViewModel bannerViewModel) {
                    updateBanner(bannerViewModel);
                }
            };
            messages.subscribe(messagesObserver);
            listSubscriptions.add((Disposable) messagesObserver);
            Observable<Boolean> crowdIndicatorSubscription =
                ridingController.boolEvents.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<Boolean> crowdIndicatorObserver = new EmptyObserver<Boolean>() {
                @Override public void onNext(Boolean shouldUpdate) {
                    if (crowdIndicatorView != null) {
                        crowdIndicatorView.setCrowdEnabled(shouldUpdate);
                    }
                }
            };
            crowdIndicatorSubscription.subscribe(crowdIndicatorObserver);
            listSubscriptions.add((Disposable) crowdIndicatorObserver);
            Observable<Long> userActionSubscription =
                ridingController.serviceAlertRequests.observeOn(AndroidSchedulers.mainThread());
            EmptyObserver<Long> userActionObserver = new EmptyObserver<Long>() {
                @Override public void onNext(Long ref) {
                    core.showServiceAlertsById(ref);
                }
            };
            userActionSubscription.subscribe(userActionObserver);
            listSubscriptions.add((Disposable) userActionObserver);

            Observable<TripPlan> planSubscription =
                ridingController.tripPlans.observeOn(AndroidSchedulers.mainThread());
            // A plan different from the running ride's rebuilds the ride: all subscriptions are
            // cleared first so the old ride cannot emit into the screen, then the ride is
            // recreated with the master alternative as original, resubscribed, and forceUpdate
            // re-emits state to the new observers.
            EmptyObserver<TripPlan> planObserver = new EmptyObserver<TripPlan>() {
                @Override public void onNext(TripPlan plan) {
                    if (ridingController.ride != null && !plan.equals(ridingController.ride.tripPlan)) {
                        rideSubscriptions.clear();
                        listSubscriptions.clear();
                        mapSubscriptions.clear();
                        TripPlan originalTripPlan = ridingController.ride.getMasterAlternative();
                        ridingController.cleanup();
                        ridingController.createRide(getArguments(), plan, originalTripPlan);
                        subscribeToViewModels();
                        ridingController.forceUpdate();
                    }
                }
            };
            planSubscription.subscribe(planObserver);
            listSubscriptions.add((Disposable) planObserver);
            // Requests for an alternative plan open it through core; useAlternativeTripPlans feeds
            // onPlanChanged.
            Disposable changePlanDisposable =
                ridingController.alternativeTripPlanRequests.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onUserActionPerformed);
            listSubscriptions.add(changePlanDisposable);
            Disposable tripPlanSubscription = ridingController.useAlternativeTripPlans.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPlanChanged);
            listSubscriptions.add(tripPlanSubscription);
        }
    }

    /**
     * The header and list row 0 are bound only when a trip plan exists; the padding update is
     * scheduled on every model while a controller exists.
     */
    private void applyMinibarModel(MinibarViewModel vm) {
        reminderType = vm.reminderType;
        if (ridingController != null) {
            if (ridingController.getTripPlan() != null) {
                tripHeader.bindModel(vm, occupancyClickListener, cardVisibilitySubject);
                tripAdapter.setMinibar(vm);
                tripAdapter.notifyItemChanged(0);
            }

            Bundle args = getArguments();
            if (ridingController.ride != null && !startGoHandled && recyclerView != null && args != null) {
                // A ride context other than 2, or a start_go argument, starts the onboarding flow;
                // rideshare plans skip it because showOnboardingDialog starts them directly
                // elsewhere.
                boolean isStaleRun = ridingController.getRideContext() != 2;
                boolean startGo = args.getBoolean("start_go", false);

                if ((isStaleRun || startGo) && !ridingController.ride.tripPlan.isRideshare()) {
                    startGoHandled = true;
                    // Posted so the onboarding check runs after the list has laid out.
                    recyclerView.post(this::showOnboardingIfNeeded2);
                }
            }

            scheduleLayoutUpdate();
        }
    }

    /**
     * A new plan switches riding mode only before the ride starts and only when it differs from
     * the ride's current plan.
     */
    private void onPlanChanged(TripPlan tripPlan) {
        if (ridingController.ride != null && !ridingController.ride.isStarted &&
                !tripPlan.equals(ridingController.ride.tripPlan)) {
            core.switchRidingMode(RidingModeScreen.this);
        }
    }

    private void onSpeechChanged(Boolean shouldUpdate) {
        updateMuteButton();
    }

    /**
     * Flips the speech setting for the current audio route and stops any speech in progress if the
     * result is muted.
     */
    private void toggleSpeechMute() {
        TransitLib.toggleRidingModeSpeechSetting(settingsViewModel.isConnected());

        if (TransitLib.isSpeechMuted(settingsViewModel.isConnected())) {
            SpeechAnnouncer.getInstance(getContext()).stopSpeaking();
        }

        updateMuteButton();
    }

    /**
     * An entrance counts as selected when its annotation layout type is exactly one of the two
     * selected entrance strings.
     */
    private boolean isEntranceSelected(PlacemarkViewModel entrance) {
        return entrance != null && entrance.getMapLayerPlacemark() != null &&
                (entrance.getMapLayerPlacemark().getAnnotationInfo().getLayoutTypes().equals("entrance-enter-selected") ||
                        entrance.getMapLayerPlacemark().getAnnotationInfo().getLayoutTypes().equals("entrance-exit-selected"));
    }

    /**
     * Each MapViewModel replaces the previous tile overlay subscription, then updates the user
     * marker and the map layer view model when the map exists.
     */
    private void bindMapOverlay(MapViewModel mapViewModel) {
        if (mapDisposable != null) {
            mapSubscriptions.remove(mapDisposable);
        }

        DisposableObserver<TileOverlayOptions> mapSubscription = new DisposableObserver<TileOverlayOptions>() {
            @Override public void onNext(TileOverlayOptions tileOverlayOptions) {
                if (getMap() != null) {
                    if (overlay != null) {
                        previousOverlay = overlay;
                        final GoogleMap map = getMap();
                        // fadeIn(false) makes the new tiles appear at once, so the swap with the
                        // old overlay does not flash.
                        tileOverlayOptions.fadeIn(false);
                        overlay = map.addTileOverlay(tileOverlayOptions);
                        // The previous overlay is removed once the new one had time to show up
                        getMapHandler().postDelayed(new DisposeRunnable(previousOverlay), 500);
                    } else {
                        final GoogleMap map = getMap();
                        tileOverlayOptions.fadeIn(false);
                        overlay = map.addTileOverlay(tileOverlayOptions);
                    }
                }
            }

            // Overlay errors and completion are ignored; the overlay on the map stays as it was.
            @Override public void onError(Throwable e) { }

            @Override public void onComplete() { }
        };

        // distinctUntilChanged skips options equal to the previous ones, so an unchanged model
        // adds no new overlay.
        mapController.createMapViewTileOverlayOptions(getContext(), mapViewModel).distinctUntilChanged().subscribe(mapSubscription);
        mapDisposable = mapSubscription;
        mapSubscriptions.add(mapDisposable);

        if (getMap() != null) {
            updateMapMarker(mapViewModel);
            // The layer view model is built once from the first model's layers; later models only
            // attach it to the lifecycle again.
            if (mapLayerViewModel == null) {
                mapLayerViewModel = createMapLayerViewModel(getMap(), mapViewModel.mapLayers, false);
            } else {
                getLifecycle().addObserver(mapLayerViewModel);
            }
        }
    }

    /**
     * Removes one tile overlay when run; exceptions from remove are swallowed, and the reference
     * is dropped so a second run does nothing.
     */
    static class DisposeRunnable implements Runnable {
        private TileOverlay tileOverlay;

        DisposeRunnable(TileOverlay tileOverlay) {
            this.tileOverlay = tileOverlay;
        }

        @Override public void run() {
            try {
                if (tileOverlay != null) { tileOverlay.remove(); }
            } catch (Exception e) {
            }
            tileOverlay = null;
        }
    }

    /**
     * Schedules the trip alarm with the app package name and the push token given by the caller.
     */
    private void scheduleRideAlarm(int seconds, ScheduleAlarm.StatusChangeListener listener,
                                   String alarmToken) {
        TripPlan tripPlan = ridingController.getTripPlan();
        String packageName = getContext().getPackageName();
        ScheduleAlarm.scheduleTripAlarm(packageName, alarmToken, tripPlan, seconds, listener);
    }

    /**
     * Button 1 confirms; the chosen value is in minutes, so 5 becomes 300 seconds.
     */
    private void onAlarmDeltaConfirmed(DialogInterface dialogInterface, int whichButton, int value) {
        if (whichButton == 1) {
            int seconds = value * 60;
            setRideReminder(seconds);
            AnalyticUtility.trackRiding(
                    getContext(), R.string.stats_go_prompt_to_exit, settingsViewModel.isConnected(), ridingController);
        }
    }

    public interface ServiceIdCallback {
        void onServiceId(String serviceId);
    }

    private void onServiceIdSelected(String serviceId) {
        openRideshareBanner(serviceId);
    }

    /**
     * Works as a toggle: with an alarm offset already set it clears the reminder, otherwise it
     * opens the dialog preset with the stored default offset.
     */
    private void showAlarmDialog() {
        String serviceName = ridingController.getFirstStopName();
        SchedulesScreen.lastPageIndex = 900;

        if (ridingController.getAlarmOffset() != 0) {
            setRideReminder(0);
        } else {
            int rideReminderDelta = TransitLib.getInstance(getContext()).getRidingModeAlarmOffset();
            // The dialog type follows the last minibar reminderType, so it asks either before
            // leaving or before departure.
            AlarmDeltaDialog.AlarmDeltaDialogType type = reminderType == MinibarViewModel.ReminderType.BeforeLeaving ?
                    AlarmDeltaDialog.AlarmDeltaDialogType.BeforeLeaving : AlarmDeltaDialog.AlarmDeltaDialogType.BeforeDeparture;
            NearbyRoute route = nearbyServiceViewModel.getService() instanceof NearbyRoute
                    ? (NearbyRoute) nearbyServiceViewModel.getService() : null;
            AlarmDeltaDialog.show((TransitActivity) getActivity(), type, route, serviceName,
                    rideReminderDelta, (dlg, whichButton, value) -> onAlarmDeltaConfirmed(dlg, whichButton, value));
        }
    }

    /**
     * With an activity, the decoration swap is posted to the list; without one, it retries after
     * 200 ms only when retry is true.
     */
    private void addDecorationWhenReady(boolean retry) {
        Activity activity = getActivity();
        if (activity == null) {
            if (retry) {
                recyclerView.postDelayed(this::retryAddDecoration, 200);
            }
        } else {
            recyclerView.post(() -> replaceItemDecoration(activity));
        }
    }

    private static void resetElevation(View view) {
        view.setElevation(0);
    }

    /**
     * The estimated walk duration is turned into whole minutes, for example 450 s becomes 7.5 and
     * rounds to 8, and the dialog starts from the current walk duration.
     */
    private void showCustomWalkDialog() {
        String stopNameDestination = ridingController.getFirstStopName();
        float originalSeconds = ridingController.getEstimatedWalkDuration() / 60.0f;
        SchedulesScreen.lastPageIndex = Math.round(originalSeconds);

        int currentSeconds = ridingController.getWalkDuration();
        NearbyRoute route = nearbyServiceViewModel.getService() instanceof NearbyRoute
                ? (NearbyRoute) nearbyServiceViewModel.getService() : null;
        AlarmDeltaDialog.show((TransitActivity) getActivity(), AlarmDeltaDialog.AlarmDeltaDialogType.CustomWalk, route, stopNameDestination, currentSeconds,
                (dlg, whichButton, value) -> onCustomWalkDurationSet(dlg, whichButton, value)
        );
    }

    /**
     * Confirmed minutes become seconds, for example 4 minutes sets a 240 s walk.
     */
    private void onCustomWalkDurationSet(DialogInterface dialogInterface, int whichButton, int minutes) {
        if (whichButton == 1 && ridingController != null) {
            AnalyticUtility.trackRiding(getContext(), R.string.stats_go_set_custom_walk_duration, settingsViewModel.isConnected(), ridingController);

            int seconds = minutes * 60;
            ridingController.setWalkDuration(seconds);
        }
    }

    /**
     * Shows the controls when the list settles and hides them when a drag begins. Showing takes 70
     * ms with the red cancel icon, alpha 1 and scale 1. Hiding takes 200 ms with a down arrow,
     * alpha 0, scale 1.3, and moves the buttons up by the banner height when a banner is visible,
     * for example from 0 to -120 px for a 120 px banner.
     */
    private void animateCancelButton(final Integer visibility) {
        float bannerAlpha = getBanner() != null ? getBanner().getAlpha() : 0;
        float bannerY = cancelRide.getTranslationY();
        boolean updateShown = visibility == View.VISIBLE;
        float alpha = updateShown ? 1.0f : 0.0f;
        float y = 0;

        long duration = 70;
        float scale = 1;

        if (updateShown) {
            cancelRide.setImageResource(R.drawable.riding_mode_cancel);
            cancelRide.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(
                    cancelRide.getContext(), R.color.negative)));
        } else {
            duration = 200;
            cancelRide.setImageResource(R.drawable.down_arrow);
            cancelRide.setImageTintList(ColorStateList.valueOf(ColorUtils.resolveThemeColor(
                    cancelRide.getContext(), R.attr.colorPrimary)));

            if (getBanner() != null && bannerVisible) {
                y = -getBanner().getHeight();
            }
            scale = 1.3f;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        List<Animator> animators = new ArrayList<>();
        animators.add(ObjectAnimator.ofFloat(currentLocationButton, "alpha", currentLocationButton.getAlpha(), alpha));
        animators.add(ObjectAnimator.ofFloat(muteButton, "alpha", muteButton.getAlpha(), alpha));
        animators.add(ObjectAnimator.ofFloat(crowdIndicatorView, "alpha", crowdIndicatorView.getAlpha(), alpha));

        // Translation is animated only when a banner is showing or the buttons are still offset,
        // so they return from a previous offset when the banner goes away.
        if (bannerVisible || bannerY != 0) {
            animators.add(ObjectAnimator.ofFloat(getBanner(), "alpha", bannerAlpha, alpha));
            animators.add(ObjectAnimator.ofFloat(cancelRide, "translationY", bannerY, y));
            animators.add(ObjectAnimator.ofFloat(currentLocationButton, "translationY", bannerY, y));
            animators.add(ObjectAnimator.ofFloat(crowdIndicatorView, "translationY", bannerY, y));
            animators.add(ObjectAnimator.ofFloat(muteButton, "translationY", bannerY, y));
        }
        animatorSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
        animatorSet.start();

        // The cancel button's bounce scale runs twice as long as the rest, 140 ms or 400 ms.
        cancelRide.animate().scaleX(scale).scaleY(scale).setDuration(duration * 2)
                .setInterpolator(new BounceInterpolator())
                .start();
    }

    /**
     * Scrolls so a pending action below the fold comes into view: position 2500 on a 2000 px
     * screen scrolls by 500; zero or negative amounts do not scroll, and the action is dropped
     * either way.
     */
    private void scrollToPendingAction() {
        if (pendingAction != null) {
            int scrollAmount =  pendingAction.position - getScreenHeight();
            if (scrollAmount > 0) {
                recyclerView.smoothScrollBy(0, scrollAmount, new AnimationInterpolator());
            }
            pendingAction = null;
        }
    }

    /**
     * New legs go to the adapter; the layout refresh is posted so it measures the rows after they
     * are laid out.
     */
    private void updateListState(ListViewModel viewModel) {
        if (ridingController != null) {
            tripAdapter.setLegs(viewModel.legs);
            recyclerView.post(this::refreshLayout);
        }

        // In portrait with the list visible, the mute button hides while the list is loading and
        // shows with the cancel button once loading ends.
        if (getContext() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
                isRecyclerVisible()) {
            if (!viewModel.loading) {
                muteButton.show();
                cancelRide.setVisibility(View.VISIBLE);
            } else {
                muteButton.hide();
            }
        }
    }

    /**
     * Bounds are recorded only while the list is visible. Because pendingBounds stays set after
     * each call, the second argument is false for the first bounds and for the first call after
     * onMapReady clears them, and afterwards depends only on isMapVisible().
     */
    private void applyRouteBounds(LatLngBounds latLngBounds) {
        if (isRecyclerVisible()) {
            if (getMap() != null) {
                boolean wasSet = pendingBounds != null;
                fitBounds(latLngBounds, wasSet && isMapVisible());
            }
            // Stored even when the map does not exist yet, so onMapReady can fit them once it
            // does.
            pendingBounds = latLngBounds;
        }

    }

    /**
     * A banner with a title and a _ref other than -1 is shown in warning colors; any other model
     * returns the banner to the riding-mode filter and marks it hidden. Without a context or a
     * banner view nothing changes.
     */
    private void updateBanner(BannerViewModel bannerViewModel) {
        Context context = getContext();
        TransitBanner transitBanner = getBanner();
        if (context == null || transitBanner == null) {
            return;
        }

        if (bannerViewModel.title != null && bannerViewModel._ref != -1) {
            bannerViewModel.color = new Colors(ContextCompat.getColor(context, R.color.warning_banner));
            bannerViewModel.textColor = new Colors(ContextCompat.getColor(context, R.color.warning_banner_text));
            transitBanner.onBannerChanged(BannerEventBus.forBanner(bannerViewModel));
            bannerVisible = getBanner().isBannerVisible();
        } else {
            transitBanner.onBannerChanged(BannerEventBus.forFilter(Banner.Filter.RIDING_MODE));
            bannerVisible = false;
        }
    }

    /**
     * Posted so the padding is computed after the current layout pass.
     */
    private void scheduleLayoutUpdate() {
        recyclerView.post(this::updateRecyclerPadding);
    }

    /**
     * The measured content height replaces the default only when it is known, smaller than the
     * default, and every adapter item is attached as a child. Then the padding pushes the content
     * to the bottom: screen 2000, content 500 gives 1500 instead of 1300.
     */
    private int computeRecyclerPadding() {
        int screenHeight = getScreenHeight();
        int defaultTopPadding = screenHeight * RECYCLER_PADDING_AFTER_DRAG_MODIFY / 100;
        return recyclerHeightOverride != -1 && recyclerHeightOverride < defaultTopPadding &&
            tripAdapter.getItemCount() <= recyclerView.getChildCount()
                ? screenHeight - recyclerHeightOverride
                : defaultTopPadding;
    }

    /**
     * Padding changes only when the value differs, which also moves the drag overlay and scrolls
     * item 0 up by 20% of the screen, for example 400 px on a 2000 px screen.
     */
    private void updateRecyclerPadding() {
        int desiredPadding = computeRecyclerPadding();
        if (recyclerView.getPaddingTop() != desiredPadding) {
            recyclerView.setPadding(0, desiredPadding, 0, 0);
            dragToDismissLayout.updateOverlayPosition(desiredPadding);

            int scrollOffset = getScreenHeight() * 20 / 100;
            layoutManager.scrollToPositionWithOffset(0, -scrollOffset);
        }

        // In rotation state 2 the crowd indicator is enabled; otherwise rideshare rides get their
        // own drag title margin.
        if(getRotationState() == 2) {
            crowdIndicatorView.setCrowdEnabled(true);
        }else if(ridingController != null && ridingController.ride != null
                && ridingController.ride.tripPlan != null && ridingController.ride.tripPlan.isRideshare()) {
            int titleMargin = dragToDismissLayout.getContext().getResources().getDimensionPixelSize(R.dimen.ridingmode_rideshare_drag_dismiss_title_margin);
            dragToDismissLayout.setTitleMargin(titleMargin);
        }
    }

    /**
     * Hides the view when the given content top is at or above the view's bottom edge (its y plus
     * topContent's y plus its height), for example top 900 against an edge of 950 hides it.
     */
    private void updateVisibilityForScroll(View view, float firstItemHeight) {
        if (firstItemHeight <= view.getY() + topContent.getY() + view.getHeight()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bottom padding defaults to 35% of the screen and uses the measured list height when that is
     * smaller or the list has one item: screen 2000 gives 700, and content 400 gives 400.
     */
    private void updateMapPadding() {
        if (getContext() == null || getMap() == null) { return; }

        int sides = getContext().getResources().getDimensionPixelSize(R.dimen.five_o_padding);
        int top = getContext().getResources().getDimensionPixelSize(
                R.dimen.status_bar_height_and_padding);
        int screenHeight = getScreenHeight();
        int defaultBottomPadding = screenHeight * RECYCLER_PADDING_BEFORE_DRAG_MODIFY / 100;

        if (recyclerHeightOverride != -1 && (recyclerHeightOverride < defaultBottomPadding ||
                tripAdapter.getItemCount() == 1)) {
            defaultBottomPadding = recyclerHeightOverride;
        }

        // Right padding stays 0 while the left side gets the standard padding.
        getMap().setPadding(sides, top, 0, defaultBottomPadding);
    }

    /**
     * Builds a screen with no arguments; initRideController then binds to the running
     * RidingModeService.
     */
    public static RidingModeScreen create() {
        return new RidingModeScreen();
    }

    /**
     * "trip" makes the screen build its own controller, "context" is the launch context, and
     * "start_go" asks applyMinibarModel to start the onboarding flow.
     */
    public static RidingModeScreen newInstance(TripPlan plan, int launchContext, boolean startGo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("trip", plan);
        bundle.putSerializable("context", launchContext);
        bundle.putSerializable("start_go", startGo);
        RidingModeScreen screen = new RidingModeScreen();
        screen.setArguments(bundle);
        return screen;
    }

    /**
     * Passes the layout and the stats section to BaseMapScreen and enables the options menu.
     */
    public RidingModeScreen() {
        super(R.layout.screen_riding_mode, R.string.stats_trip_plan_details);
        setHasOptionsMenu(true);
    }

    /**
     * Keeps the button as an ImageButton, routes taps to onCurrentLocationClicked, and sets its
     * starting visibility.
     */
    @Override protected void setupLocationButton(View locationButton) {
        this.locationButton = (ImageButton) locationButton;
        this.locationButton.setOnClickListener(this::onCurrentLocationClicked);
        updateBackButtonVisibility();
    }

    /**
     * Needs a controller with a ride, since it turns on automatic map region updates before hiding
     * the button.
     */
    private void onCurrentLocationClicked(View view) {
        if (getActivity() != null) {
            startTracking();
            ridingController.ride.setMapRegionUpdateAutomatic(true);
            mapLocationEnabled = true;
            updateBackButtonVisibility();
        }
    }

    /**
     * Any tap on the map closes an open info window.
     */
    private void onMapClicked(LatLng latLng) {
        animatedMapView.hideInfoWindow();
    }

    /**
     * Returning true consumes the tap. Map-layer placemarks and actionable entrances at the
     * current zoom are selected on the ride; an entrance that is already selected returns false,
     * as does any other marker, so the map's default handling runs.
     */
    private boolean onMarkerClicked(Marker marker) {
        animatedMapView.hideInfoWindow();
        if (marker.getTag() instanceof MapLayerPlacemark && ridingController != null) {
            AnalyticUtility.getInstance(getContext()).sendTrackedEvent(null, "switch_bikes_share_trip", null, null);
            ridingController.ride.selectMaplayerPlacemark(placemarkManager.getPlacemarkFor(marker));
            return true;
        } else if (marker.getTag() instanceof PlacemarkViewModel) {
            PlacemarkViewModel vm = (PlacemarkViewModel)marker.getTag();
            if (isEntranceSelected(vm)) {
                return false;
            } else if (vm.getType() == PlacemarkViewModel.PlacemarkViewModelType.Entrance &&
                    vm.isActionable(getMap().getCameraPosition().zoom)) {
                ridingController.ride.selectMaplayerPlacemark(vm);
                return true;
            }
        }
        return false;
    }

    /**
     * The animated marker is restarted only when mapViewModel.label changes. An offline ride uses a
     * static pin instead. Without an animated marker or an offline pin, both marker kinds are
     * removed.
     */
    private void updateMapMarker(MapViewModel mapViewModel) {
        Context context = getContext();

        if (context == null) { return; }

        // The blue-dot layer follows the placemark manager's decision for this model.
        setMapLocationEnabled(placemarkManager.isMyLocationEnabled(mapViewModel));
        Placemark location = locationViewModel.getCurrentPlacemarkFlow().getValue();
        if (location != null && placemarkManager.hasAnimatedMarker(mapViewModel)) {
            if (lastMapPlacemarkId == null || !lastMapPlacemarkId.equals(mapViewModel.label)) {
                lastMapPlacemarkId = mapViewModel.label;
                if (userLocationMarker != null) {
                    userLocationMarker.remove();
                    userLocationMarker = null;
                }

                animatedMapView.setRidingVehicle(location.getLatitude(), location.getLongitude(),
                        mapViewModel.label, mapViewModel.avatar);
                // The animated vehicle replaces the static pin, so the pin branch below is
                // skipped.
                return;
            }
        }

        // Offline rides get a static pin, created once and then moved; online rides, or rides with
        // no known location, have the pin and the riding vehicle removed.
        if (!placemarkManager.hasAnimatedMarker(mapViewModel)) {
            int accentColor = mapViewModel.isOffline ? ContextCompat.getColor(context,
            R.color.offline_pin_foreground) : 0;
            Bitmap bitmap = mapViewModel.isOffline ? MapMarkerRenderer.createMePin(accentColor, getContext())
            : null;

            if (bitmap != null && location != null) {
                if (userLocationMarker != null) {
                    userLocationMarker.setPosition(location.getLatLng());
                    userLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(location.getLatLng());
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.zIndex(10000.0f);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    userLocationMarker = getMap().addMarker(markerOptions);
                }
            } else {
                if (userLocationMarker != null) {
                    userLocationMarker.remove();
                    userLocationMarker = null;
                    animatedMapView.removeRidingVehicle();
                }
            }
            // The riding vehicle is removed whenever there is no animated marker, even when the
            // offline pin is kept.
            animatedMapView.removeRidingVehicle();
        }
    }

    /**
     * With a "trip" argument the screen builds its own controller (its ride starts with GO, in RidingModeService). Without one, it
     * takes the controller that the already running RidingModeService holds.
     */
    private void initRideController() {
        // The character width is measured before the ride is restored so restoreRide can size its
        // text.
        int charWidth = measureCharWidth();

        if (ridingController == null) {
            if (getArguments() != null && getArguments().containsKey("trip")) {
                ridingController = new RideViewModel(getActivity().getApplication());
                ridingController.restoreRide(getArguments(), charWidth);
                // forceUpdate makes the new controller emit its current state for the
                // subscriptions made later.
                ridingController.forceUpdate();
            } else {
                Context context = getContext();
                // Binding is asynchronous; the rest of the setup runs in onServiceConnected.
                ServiceConnector.bind(context, new Intent(context, RidingModeService.class), this::onServiceConnected);
            }
        }
    }

    /**
     * An entering screen slides from the offset set in onViewCreated up to 0 over one second, but
     * only once. A dismissing screen slides down by the visible height with elevation 10, which is
     * reset at the end.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        View view = getView();

        if (view == null) {
            return null;
        }
        if (enter && shouldAnimateEnter) {
            view.animate().translationY(0).setDuration(1000)
                    .setInterpolator(new AnimationInterpolator())
                    .withEndAction(() -> disableEnterAnimation())
                    .start();
        } else if (isDismissing) {
            int offset = ViewUtils.INSTANCE.getVisibleHeight(getActivity());
            view.setElevation(10);
            view.animate().translationY(offset).setDuration(1000)
                    .setInterpolator(new AnimationInterpolator())
                    .withEndAction(() -> resetElevation(view))
                    .start();
        }
        // The views are animated above; the fragment transition itself does nothing visible
        return ValueAnimator.ofInt(0, 0).setDuration(500);
    }

    /**
     * A null session shows the empty screen; a pending cancel runs now; otherwise the controls
     * appear after layout and the view is raised to the animation elevation.
     */
    private void onServiceConnected(RidingModeService.RideBinder binder) {
        this.ridingController = binder.getSession();
        // Subscribing returns at once for a null session, so it is safe to call before the null
        // check.
        subscribeToViewModels();

        if (ridingController == null) {
            core.showEmptyScreen();
        } else if (pendingCancelRequested) {
            cancelRide();
        } else {
            final View view = getView();
            cancelRide.post(this::showControls);
            if (view != null) {
                view.setElevation(
                        getResources().getDimension(R.dimen.elevation_view_animation));
            }
        }
    }

    private void disableEnterAnimation() {
        shouldAnimateEnter = false;
    }

    private void showControls() {
        cancelRide.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);
    }

    /**
     * All three groups and the layer view model's subscriptions are dropped while paused; onResume
     * subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();

        rideSubscriptions.clear();
        listSubscriptions.clear();
        mapSubscriptions.clear();
        if (mapLayerViewModel != null) {
            mapLayerViewModel.disposeSubscriptions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeToViewModels();

        // A replay plan starts the ride service when no ride is running. Otherwise, without
        // arguments or with start_go, only rideshare rides start here, since transit rides go
        // through onboarding.
        if (TransitLib.getInstance(getActivity()).getReplayTripPlan() != null && !RidingModeService.isRiding()) {
            startRideService();
        } else if (getArguments() == null || getArguments().getBoolean("start_go", false)) {
            if (ridingController != null && ridingController.getTripPlan() != null &&
                    ridingController.isRideshare()) {
                startRideService();
            }
        }
    }

    /**
     * Runs when the list's slide-in ends, undoing the lock set by maximizeAnimated.
     */
    private void enableDragToDismiss() {
        dragDisabled = false;
        dragToDismissLayout.setIsDragToDismissEnabled(true);
    }

    private void onTripHeaderClicked(View view) {
        maximizeAnimated2();
    }

    private void onMuteClicked(View view) {
        toggleSpeechMute();
    }

    private void onCancelClicked(View view) {
        cancelRide();
    }

    /**
     * Stops automatic map region updates when the user takes over the map; it needs the
     * controller's ride to exist.
     */
    @Override protected void hideKeyboardAndStopTracking() {
        if (ridingController != null) {
            ridingController.ride.setMapRegionUpdateAutomatic(false);
            mapLocationEnabled = false;
            updateBackButtonVisibility();
        }
    }

    /**
     * Locks dragging, hides the header and resubscribes, because minimize cleared the list and map
     * groups. For a started ride it slides the map background and map up from the visible height,
     * and the top content and list from 2000 px further down over the same second. For example,
     * visible height 1800 gives a start of 1800 for the map and 3800 for the list.
     */
    private void maximizeAnimated() {
        if (dragToDismissLayout == null) {
            return;
        }

        dragDisabled = true;
        dragToDismissLayout.setIsDragToDismissEnabled(false);
        tripHeader.setVisibility(View.GONE);
        subscribeToViewModels();

        if (ridingController != null && ridingController.isRideStarted()) {
            int offset = ViewUtils.INSTANCE.getVisibleHeight(getActivity());
            mapBackground.setTranslationY(offset);
            mapBackground.setVisibility(View.VISIBLE);

            mapBackground.animate().translationY(0)
                .setDuration(1000)
                .setStartDelay(0).setInterpolator(new AnimationInterpolator()).start();

            animatedMapView.setTranslationY(offset);
            animatedMapView.setVisibility(View.VISIBLE);
            animatedMapView.animate().translationY(0)
                    .setDuration(1000)
                    .setStartDelay(0).setInterpolator(new AnimationInterpolator()).start();

            int delta = offset + 2000;
            topContent.setTranslationY(delta);
            topContent.setVisibility(View.VISIBLE);
            topContent.animate().translationY(0)
                .setDuration(1000)
                .setStartDelay(0).setInterpolator(new AnimationInterpolator()).start();

            recyclerView.setTranslationY(delta);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.animate().translationY(0)
                    .setDuration(1000)
                    .setStartDelay(0).setInterpolator(new AnimationInterpolator())
                    .withEndAction(() -> enableDragToDismiss())
                    .start();
            // With the offline pin on the map the blue-dot layer is turned off so only one
            // location mark shows.
            if (userLocationMarker != null) {
                setMapLocationEnabled(false);
            }
            AnalyticUtility.trackRiding(
                    getContext(), R.string.stats_go_maximize, settingsViewModel.isConnected(), ridingController);
        }
    }

    /**
     * Animated form of minimize.
     */
    private void minimizeAnimated() {
        minimize(true);
    }

    /**
     * Used as the onboarding dialog's cancel callback: leaving before the ride starts closes the
     * screen.
     */
    private void finishIfNotRiding() {
        if (!ridingController.isRideStarted()) {
            core.showEmptyScreen();
        }
    }

    /**
     * The list and map groups are cleared even when nothing else happens; the slide-down runs only
     * for a started ride on an attached fragment.
     */
    private void minimize(boolean animated) {
        listSubscriptions.clear();
        mapSubscriptions.clear();
        if (ridingController == null || !ridingController.isRideStarted() || !isAdded()) {
            return;
        }

        // Without animation the duration is 0, and the end actions still hide each view.
        long duration = animated ? 1000 : 0;
        // Views move down by the full screen height, out of sight.
        int delta = getHiddenOffset();
        topContent.animate().translationY(delta)
                .setDuration(duration).setStartDelay(0).setInterpolator(new AnimationInterpolator())
                .withEndAction(() -> hideTopContent()).start();
        mapBackground.animate().translationY(delta)
                .setDuration(duration).setStartDelay(0).setInterpolator(new AnimationInterpolator())
                .withEndAction(() -> hideMapBackground()).start();

        animatedMapView.animate().translationY(delta)
                .setDuration(duration).setStartDelay(0).setInterpolator(new AnimationInterpolator())
                .withEndAction(() -> hideAnimatedMap()).start();
        recyclerView.animate().translationY(delta)
                .setDuration(duration).setStartDelay(0).setInterpolator(new AnimationInterpolator())
                .withEndAction(() -> hideRecycler()).start();

        // The trip header shows at its final height, which is sent as the billing pending value.
        if (tripAdapter != null) {
            bottomSheetViewModel.getBilling().setPendingValue(tripHeader.getFinalHeight());
            tripHeader.show();
        }

        AnalyticUtility.trackRiding(getContext(), R.string.stats_go_minimize, settingsViewModel.isConnected(), ridingController);
    }

    private void hideTopContent() {
        this.topContent.setVisibility(View.GONE);
    }
    
    private void hideMapBackground() {
        this.mapBackground.setVisibility(View.GONE);
    }

    private void hideAnimatedMap() {
        this.animatedMapView.setVisibility(View.GONE);
    }
    
    private void hideRecycler() {
        this.recyclerView.setVisibility(View.GONE);
        // The list is hidden only when the minimize ends, after the back stack was popped: the ticket bar takes the minibar style now.
        refreshActivity();
    }

    /**
     * After maximizing, the fragment in the R.id.screen container is removed in a back-stack
     * transaction named "test2", which a later back press pops to bring that fragment back.
     */
    public void maximizeAnimated2() {
        maximizeAnimated();
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.screen);
        if (fragment != null && fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(false);
            transaction.remove(fragment);
            transaction.addToBackStack("test2");
            transaction.commit();
        }
    }

    /**
     * No controller removes the screen, an unstarted ride closes it, and arriving at the final
     * stop stops and finishes without asking. Otherwise rideshare rides go to the cancel dialog
     * and transit rides to the exit dialog, which shows users helped (0 without stats).
     */
    private void exitRiding() {
        if (ridingController == null) {
            FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        } else if (!ridingController.isRideStarted()) {
            core.showEmptyScreen();
        } else if (ridingController.isArrivingAtFinalStop()) {
            stopRide();
            finishRide();
        } else {
            DialogInterface.OnClickListener onExitRideListener =
                    (dialogInterface, i) -> onExitRideConfirmed(dialogInterface, i);

            if (ridingController.isRideshare()) {
                cancelRide();
            } else {
                int usersHelped = crowdsourceStats != null ? crowdsourceStats.usersHelpedTotal : 0;
                RidingModeExitDialog.show2(getActivity().getSupportFragmentManager(), usersHelped, onExitRideListener);
            }
            AnalyticUtility.trackRiding(
                    getContext(), R.string.stats_go_prompt_to_exit, settingsViewModel.isConnected(), ridingController);
        }
    }

    /**
     * Confirming exit stops the service-side ride before leaving the screen.
     */
    private void onExitRideConfirmed(DialogInterface dialog, int whichButton) {
        stopRide();
        finishRide();
    }

    /**
     * Closing the exit prompt leaves the screen without stopping the ride.
     */
    private void onRideExitDismissed(DialogInterface dialog) {
        finishRide();
    }

    /**
     * Closes any overlapping lines dialog, then enables and refreshes the crowd indicator only
     * when live stats exist.
     */
    private void updateCrowdIndicatorVisibility() {
        if (overlappingLinesDialog != null) {
            overlappingLinesDialog.dismissAllowingStateLoss();
            overlappingLinesDialog = null;
        }

        if (crowdsourceStats != null) {
            crowdIndicatorView.setCrowdEnabled(true);
            crowdIndicatorView.refreshIndicator();
        } else {
            crowdIndicatorView.setCrowdEnabled(false);
        }
    }

    /**
     * Opens the stats sheet with the current stats and avatar, both of which may be null.
     */
    private void onCrowdsourcingTapped() {
        if (ridingController != null) {
            ridingController.showStatsSheet(getActivity(), crowdsourceStats, avatar);
            AnalyticUtility.getInstance(getContext()).trackSimpleScreen(R.string.stats_riding_mode, R.string.stats_go_tap_crowdsourcing_hud);
        }
    }

    /**
     * A tap on the overlap HUD asks the controller to show the overlapping lines dialog.
     */
    private void onCrowdIndicatorDismissed() {
        if (ridingController != null) {
            ridingController.showOverlappingLinesDialog();
        }
    }

    /**
     * Adds up the heights of the attached rows only, for example 200 + 150 + 300 = 650; rows not
     * laid out are not counted, which is why computeRecyclerPadding checks the item count against
     * the child count.
     */
    private int computeRecyclerContentHeight() {
        int sumOfHeights = 0;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            sumOfHeights += recyclerView.getChildAt(i).getHeight();
        }

        return sumOfHeights;
    }

    /**
     * Order matters: measure content, then recompute list padding and map padding from it, then
     * scroll to any pending action.
     */
    private void refreshLayout() {
        recyclerHeightOverride = computeRecyclerContentHeight();
        scheduleLayoutUpdate();
        updateMapPadding();
        scrollToPendingAction();
    }

    /**
     * The avatar is always kept; stats are kept only for transit itineraries, and the indicator
     * shows only when there is at least one route stat.
     */
    private void updateCrowdStats(CrowdsourceLiveStats crowdsourceLiveStats, Avatar avatar) {
        this.avatar = avatar;

        if (ridingController != null &&
                ridingController.getItineraryType() == TripPlan.ItineraryType.TRANSIT) {
            crowdsourceStats = crowdsourceLiveStats;
        } else {
            crowdsourceStats = null;
        }

        if (crowdsourceStats != null && crowdsourceStats.routeStats.size() > 0) {
            crowdIndicatorView.setLiveStats(crowdsourceLiveStats);
            crowdIndicatorView.refreshIndicator();
        }  else {
            crowdIndicatorView.hideCrowdContainer();
        }
    }

    /**
     * Runs for each billing height. A started ride pads the list footer by that height plus 16 dp;
     * an unstarted ride, unless it is rideshare, uses the header height. A header shorter than its
     * final height during a ride requests the final height.
     */
    private void onHeaderHeightChanged(int padding, Integer headerHeight) {
        if (tripAdapter != null) {
            if (ridingController != null && ridingController.isRideStarted()) {
                tripAdapter.setFooterCount(bottomSheetViewModel.getBilling().getValue() + padding);
            } else if (ridingController == null || !ridingController.isRideshare()) {
                tripAdapter.setFooterCount(headerHeight);
            }
        }

        if (tripHeader != null) {
            tripHeader.setTicketHeight(bottomSheetViewModel.getBilling().getOffsetValue());

            int finalHeight = tripHeader.getFinalHeight();
            boolean magicRidingModeShown =
                    ridingController != null && ridingController.isRideStarted();

            if (headerHeight < finalHeight && magicRidingModeShown) {
                bottomSheetViewModel.getBilling().setPendingValue(finalHeight);
            }
        }
    }

    /**
     * The service takes over the controller; the controls become visible and the list footer grows
     * by the billing height plus 16 dp.
     */
    private void onRideStartRequestedBinder(RidingModeService.RideBinder binder) {
        binder.startRide(ridingController);
        cancelRide.setVisibility(View.VISIBLE);
        muteButton.setVisibility(View.VISIBLE);

        if (tripAdapter != null) {
            int width = DimensionUtils.dpToPixelsInt(16, getContext());
            tripAdapter.setFooterCount(bottomSheetViewModel.getBilling().getValue() + width);
        }
    }

    /**
     * Does nothing for a started ride. Otherwise it starts tracking, titles the drag handle, marks
     * the ride as mission-only when motion permission is missing, raises the view, switches mode
     * and binds the service to start the ride. Without a context only tracking and the title
     * change.
     */
    private void startRideService() {
        if (ridingController.isRideStarted()) {
            return;
        }

        startTracking();
        dragToDismissLayout.setTitle(R.string.minimize);
        Context context = getContext();
        View view = getView();

        if (context != null) {
            if (!(new PermissionUtility(context)).isPermissionGranted(
                    PermissionUtility.PermissionType.MOTION)) {
                ridingController.setRideIsMission();
            }
            if (view != null) {
                    view.setElevation(10);
            }

            core.switchRidingMode(RidingModeScreen.this);

            ServiceConnector.bind(context, new Intent(context, RidingModeService.class), this::onRideStartRequestedBinder);
        }
    }

    /**
     * The offset is stored for every value; alarms are scheduled or canceled only before the ride
     * starts. A positive delta fetches a push token and schedules; zero or a negative delta
     * cancels.
     */
    private void setRideReminder(int reminderTimeDelta) {
        if (ridingController == null || ridingController.ride == null) { return; }

        ridingController.setAlarmOffset(reminderTimeDelta);

        if (!ridingController.isRideStarted()) {
            ScheduleAlarm.StatusChangeListener listener = new ScheduleAlarm.StatusChangeListener() {
                @Override public void onAlarmAdded(boolean success, int requestCode, int value) {
                    // Half a second after the alarm changes the controller re-emits its state so
                    // the list shows the new reminder.
                    new Handler(Looper.getMainLooper()).postDelayed(this::refreshOne, 500);
                }

                private void refreshOne() {
                    ridingController.forceUpdate();
                }

                @Override public void onAlarmRemoved(boolean success) {
                    new Handler(Looper.getMainLooper()).postDelayed(this::refreshTwo, 500);
                }

                private void refreshTwo() {
                    ridingController.forceUpdate();
                }
            };

            if (reminderTimeDelta > 0) {
                PushMessaging.fetchTokenWithContext(getContext(), s -> scheduleRideAlarm(reminderTimeDelta, listener, s));
            } else {
                ScheduleAlarm.cancelTripAlarm(ridingController.getTripPlan(), listener);
            }
        }

        // Only non-zero reminders are counted in analytics, so clearing one is not tracked.
        if (reminderTimeDelta != 0) {
            AnalyticUtility.trackRiding(
                    getContext(), R.string.stats_go_set_reminder, settingsViewModel.isConnected(), ridingController);
        }
    }

    private void updateRewardCount(int rewardCount) {
        rewardCountContainer.showIncrement(rewardCount);
    }

    /**
     * Reward increments show only while the activity window has focus; null badges are ignored.
     */
    private void updateRupeeBadge(RupeeBadge rupeeBadge) {
        if(rupeeBadge != null) {
            if(getActivity() != null && getActivity().hasWindowFocus()) {
                updateRewardCount(rupeeBadge.getAmount());
            }
        }
    }

    /**
     * Builds a query with the real location's latitude and longitude and the service id, then
     * opens it in a Custom Tab; the location must be known.
     */
    private void openRideshareBanner(String serviceId) {
        Location location = locationViewModel.getRealLocationFlow().getValue();
        String url = String.format(
                "%s?lat=%s&lng=%s&service_id=%s",
                "https://rides.example/banners/rideshare/",
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), serviceId);
        ScreenNavigator.openCustomTab(getContext(), url);
    }

    /**
     * Marks both onboarding and the activity recognition request as done so neither is asked
     * again, then starts the ride.
     */
    private void onOnboardingAccepted(
            SharedPreferences preferences, DialogInterface dialogInterface) {
        preferences.edit().putBoolean("go_mode_onboarding_shown", true)
                .putBoolean("asked_activity_recognition_permission", true).apply();
        startRideService();
    }

    /**
     * Only one dialog at a time; further prompts are ignored until onOverlappingDismissed clears
     * the reference.
     */
    private void showOverlappingRoutes(AlternateRoute[] alternateRoutes, boolean isShowingNow) {
        if (overlappingLinesDialog == null) {
            overlappingLinesDialog = OverlappingLinesDialog.newInstance(getFragmentManager(), alternateRoutes, isShowingNow, di -> onOverlappingDismissed(di));
        }
    }

    /**
     * The exit prompt's dismiss finishes the ride.
     */
    private void showRidePromptDialog() {
        placemarkManager.showExitPrompt(getContext(), di -> onRideExitDismissed(di));
    }

    /**
     * The value passed in is the ride state's currentStep. The sheet shows only when it is
     * positive, stats exist and the fragment is attached; a missing badge gives amount and
     * precision 0. finishRide runs in every case.
     */
    private void showStatsSheet(int usersHelped) {
        if (usersHelped > 0 && ridingController != null && this.crowdsourceStats != null && isAdded()) {
            int amount = 0;
            int precision = 0;
            RupeeBadge badge = crowdsourceStats.rupeeBadge;
            if (badge != null) {
                amount = badge.getAmount();
                precision = badge.getPrecision();
            }
            // The activity is captured now because the sheet callback may run after the fragment
            // is detached.
            final FragmentActivity activity = getActivity();
            FragmentManager fm = getParentFragmentManager();
            GoStatsBottomSheet.showExitSheet(fm, ridingController.getRideServices(), crowdsourceStats.routeStats,
                crowdsourceStats.usersHelpedTotal, amount, precision,
                R.string.stats_trip_plan_details, stats -> RidingModeScreen.this.showRouteStats(activity, stats));
        }

        finishRide();
    }

    /**
     * Adds the crowding level to the analytics properties when known; JSON errors leave them
     * empty. The sheet opens only for a NearbyRoute service.
     */
    private void showVehicleDetails(VehicleLocation vehicleLocation) {
        JSONObject properties = new JSONObject();

        try {
            Context context = getContext();

            if (context != null && vehicleLocation.getOccupancy() != null) {
                properties.put(getString(R.string.stats_property_crowding_level),
                        context.getString(vehicleLocation.getOccupancy().getStatRes()));
            }
        } catch (JSONException e1) {
        }

        if (nearbyServiceViewModel.getService() instanceof NearbyRoute) {
            VehicleBottomSheet.newInstance(vehicleLocation, (NearbyRoute) nearbyServiceViewModel.getService())
                    .show(getActivity().getSupportFragmentManager(), "vehicleBottomSheet");
            AnalyticUtility.getInstance(getActivity()).trackWithProperties(
                    getSecondaryId(), R.string.stats_route_map_tap_vehicle_annotation, properties);
        }
    }

    /**
     * Opens onboarding only if no onboarding dialog is already held.
     */
    private void showOnboardingIfNeeded2() {
        if (obdDialog == null) {
            showOnboardingDialog();
        }
    }

    /**
     * Shows the trip header only while the list is hidden, which is the minimized state.
     */
    public void updateTracking2() {
        if (tripHeader != null && !isRecyclerVisible()) {
            tripHeader.show();
        }
    }

    /**
     * Rideshare rides start at once. With location permission and onboarding seen but motion
     * missing and never asked, Android Q and later request activity recognition (request code 82)
     * and the ride starts from onRequestPermissionsResult; older versions start directly. Both
     * permissions and onboarding seen starts at once. Any other case shows the onboarding dialog.
     */
    public void showOnboardingDialog() {
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (ridingController != null && ridingController.ride.tripPlan.isRideshare()) {
            startRideService();
            return;
        }

        SharedPreferences sharedPreferences = AppPreferences.get(activity);
        boolean viewed =
                sharedPreferences.getBoolean("go_mode_onboarding_shown", false);
        boolean askedForActivityRecognition =
                sharedPreferences.getBoolean("asked_activity_recognition_permission", false);
        PermissionUtility permissionUtility = new PermissionUtility(activity);
        boolean hasLocationPermission =
                permissionUtility.isPermissionGranted(PermissionUtility.PermissionType.LOCATION);
        boolean hasPermissionToTrackMotion =
                permissionUtility.isPermissionGranted(PermissionUtility.PermissionType.MOTION);

        if (hasLocationPermission && viewed && !askedForActivityRecognition &&
                !hasPermissionToTrackMotion) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(
                            activity, new String[] { Manifest.permission.ACTIVITY_RECOGNITION }, 82);
                sharedPreferences.edit()
                        .putBoolean("asked_activity_recognition_permission", true)
                        .apply();
            } else {
                startRideService();
            }
        } else if (hasLocationPermission && hasPermissionToTrackMotion && viewed) {
            startRideService();
        } else {
            obdDialog = GoModeOBDDialog.show(
                    activity, getFragmentManager(), nearbyServiceViewModel.getService(),
                    (dialog -> onOnboardingAccepted(sharedPreferences, dialog)),
                    this::finishIfNotRiding);

            // A null dialog means none was shown, so the ride starts without it.
            if (obdDialog == null) {
                startRideService();
            }

            AnalyticUtility.trackRiding(activity, R.string.stats_go_prompt_permissions,
                    settingsViewModel.isConnected(), ridingController);
        }
    }

    /**
     * Handles back: clears the placemark selection and first collapses a loading action sheet. A
     * started ride with the list visible minimizes and pops back-stack entries, consuming the
     * press. A started ride with the list hidden only runs pending transactions, and an unstarted
     * ride removes the screen; neither consumes it.
     */
    @Override public boolean isFullScreen() {
        boolean wasConsumed = false;
        final FragmentActivity activity = getActivity();

        if (isAdded() && activity != null) {
            if (ridingController != null) {
                ridingController.ride.selectMaplayerPlacemark(null);
            }

            if (placemarkActionSheetViewModel.collapseIfLoading(activity)) {
                return true;
            }

            try {
                FragmentManager fm = activity.getSupportFragmentManager();

                if (ridingController != null && ridingController.isRideStarted()) {
                    if (isRecyclerVisible()) {
                        minimizeAnimated();
                        if (firstBackPress) {
                            fm.popBackStackImmediate(RequestRideScreen.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fm.popBackStackImmediate(SearchScreen.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fm.popBackStackImmediate("test", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            firstBackPress = false;
                        } else {
                            fm.popBackStackImmediate("test2", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        wasConsumed = true;
                    } else {
                        // Returns false so the activity handles the press.
                        fm.executePendingTransactions();
                    }
                } else {
                    isDismissing = true;
                    if (ridingController != null) {
                        ridingController.cleanup();
                    }
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.remove(RidingModeScreen.this);
                    transaction.commit();
                    fm.executePendingTransactions();
                }
            } catch (IllegalStateException e) {
            }
        }
        return wasConsumed;
    }

    /**
     * Without a controller or ride the cancel is remembered for onServiceConnected; rideshare
     * rides confirm in a dialog, others take the exit path.
     */
    public void cancelRide() {
        if (ridingController == null || ridingController.ride == null) {
            pendingCancelRequested = true;
            return;
        }

        pendingCancelRequested = false;

        if (ridingController.isRideshare()) {
            RideshareCancelDialog.showCancelDialog(
                    getFragmentManager(), ridingController, this::onCancelRideSelected);
        } else {
            exitRiding();
        }
    }

    /**
     * Resets the pending billing height and stops speech. With the list visible the empty screen
     * shows; with it hidden the back handling runs. The activity is told riding mode changed.
     */
    public void finishRide() {
        bottomSheetViewModel.getBilling().setPendingValue(0);

        if (getContext() != null) {
            SpeechAnnouncer.getInstance(getContext()).stopSpeaking();
        }

        if (isRecyclerVisible()) {
            core.showEmptyScreen();
        } else {
            isFullScreen();
        }

        TransitActivity activity = (TransitActivity) getActivity();
        if (activity != null) {
            activity.onRidingModeToggled();
        }
    }

    /**
     * A started ride is stopped by a "stop-go" intent carrying the ride ref, and the controller is
     * dropped only when a context exists; an unstarted ride is only cleaned up and kept.
     */
    public void stopRide() {
        if (ridingController != null) {
            if (ridingController.isRideStarted()) {
                if (getContext() != null) {
                    Intent intent = new Intent(getContext(), RidingModeService.class);
                    intent.setAction("stop-go");
                    intent.putExtra("ride_ref", ridingController.ride.get_ref());
                    getContext().startService(intent);
                    ridingController = null;
                }
            } else {
                ridingController.cleanup();
            }
        }
    }

    /**
     * Turns off automatic map region updates only when tracking was on, then lets the base class
     * stop tracking.
     */
    @Override public void stopTracking() {
        if (super.isTrackingLocation()) {
            if (ridingController != null) {
                ridingController.ride.setMapRegionUpdateAutomatic(false);
                updateBackButtonVisibility();
            }
        }
        super.stopTracking();
    }

    /**
     * With the offline pin present the camera moves to it at the default zoom or closer, instead
     * of using base tracking.
     */
    @Override public void startTracking() {
        if (ridingController != null) {
            ridingController.ride.setMapRegionUpdateAutomatic(true);
        }

        if (userLocationMarker == null) {
            super.startTracking();
        } else {
            LatLng position = userLocationMarker.getPosition();
            if (getMap() != null) {
                moveCamera(position.latitude, position.longitude, Math.max(CameraUtils.defaultZoom, getMap().getCameraPosition().zoom), true);
            }
        }
    }

    public boolean isDragDisabled() {
        return dragDisabled;
    }

    /** The activity's back press: minimizes a running ride or closes the screen (see isFullScreen). */
    @Override public boolean onBackPressed() {
        return isFullScreen();
    }

    /** Called by the activity when riding mode refreshes: the onboarding shows if the ride runs. */
    public void showPendingSheet() {
        showOnboardingIfNeeded();
    }

    /**
     * Expanded means the list is visible.
     */
    public boolean isPanelExpanded() {
        return isRecyclerVisible();
    }

    public void refreshTripHeader() {
        updateTracking2();
    }

    /** A tap on the ride notification brings the minimized ride back to full screen. */
    public void minimizeToFragment() {
        maximizeAnimated2();
    }

    @Override public void onStart() {
        super.onStart();
        final View rootView = getView();
        rootView.postDelayed(this::onDelayedStart, 500);
    }

    /**
     * Seeds the nearby service from the first leg of the "trip" argument that has a service. It
     * wires the list, header, buttons and drag listener, and then initRideController.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        NearbyService service = null;
        if (args != null) {
            TripPlan trip = (TripPlan) args.getSerializable("trip");
            if (trip != null && trip.legs != null) {
                for (Leg leg : trip.legs) {
                    if (leg.service != null) {
                        service = leg.service;
                        break;
                    }
                }
            }
        }
        // The billing view model is scoped to the activity, so the header height is shared with
        // other screens; the service, audio and action sheet view models are per fragment.
        bottomSheetViewModel = ViewModelProviders.of(getActivity()).get(AppViewModel.class);
        nearbyServiceViewModel = ViewModelProviders.of(this).get(NearbyServiceViewModel.class);
        nearbyServiceViewModel.setService(service);
        settingsViewModel = ViewModelProviders.of(this).get(AudioRouteViewModel.class);

        // The banner is driven by updateBanner, not by its own updates.
        if (getBanner() != null) {
            getBanner().setShouldUpdate(false);
            getBanner().setFilter(Banner.Filter.RIDING_MODE);
        }

        recyclerView.setHasFixedSize(false);
        // No item animator, so row updates such as notifyItemChanged(0) apply without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(scrollListener);

        // The adapter and layout manager are created once per instance; a recreated view reuses
        // them.
        if (tripAdapter == null) {
            tripAdapter = new RidingModeAdapter((TransitActivity) getActivity(), actionClickListener, customActionListener,
                s -> onServiceIdSelected(s), occupancyClickListener, cardVisibilitySubject);
        }

        if (recyclerView.getAdapter() == null) {
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(tripAdapter);

            // The list background shifts by the translation dimension plus the overlap margin so
            // it lines up under the first card.
            int translationOffset =
                    getResources().getDimensionPixelOffset(R.dimen.trip_recycler_bg_translation_y) +
                        getResources().getDimensionPixelSize(R.dimen.overlap_margin);
            recyclerView.setBackgroundTranslationY(translationOffset);
            recyclerView.addItemDecoration(new RidingModeShadowDecoration(getActivity()));
        }

        tripHeader.setOverlay(true);
        tripHeader.hide();
        tripHeader.setOnActionClickListener(actionClickListener);
        tripHeader.setOnClickListener(this::onTripHeaderClicked);
        updateMuteButton();
        muteButton.setOnClickListener(this::onMuteClicked);
        muteButton.setScaleType(ImageView.ScaleType.CENTER);
        // The mute button stays invisible until the ride starts or the controls are shown.
        muteButton.setVisibility(View.INVISIBLE);
        crowdIndicatorView.setListener(new CrowdIndicatorView.CrowdIndicatorListener() {
            @Override public void onCrowdClick() {
                onCrowdsourcingTapped();
            }

            @Override public void onOverlapHudClick() {
                onCrowdIndicatorDismissed();
            }
        });
        // Crowd features start enabled only while the device is connected.
        crowdIndicatorView.setCrowdEnabled(TransitConnectivityManager.isConnected(getContext()));
        // Runs after the views and listeners exist, because a "trip" argument restores the ride at
        // once.
        initRideController();
        cancelRide.setScaleType(ImageView.ScaleType.CENTER);
        cancelRide.setOnClickListener(this::onCancelClicked);
        currentLocationButton.setScaleType(ImageView.ScaleType.CENTER);
        setupLocationButton(currentLocationButton);
        // Parked one screen height down so onCreateAnimator can slide it in.
        if (shouldAnimateEnter) {
            view.setTranslationY(getHiddenOffset());
        }

        LayoutTransition transition = new LayoutTransition();
        transition.setAnimateParentHierarchy(false);
        ((TouchThroughConstraintLayout) topContent).setLayoutTransition(transition);
        int bannerMargin = DimensionUtils.dpToPixelsInt(16, getContext());
        // The 16 dp margin is fixed here and passed with every billing height change.
        bottomSheetViewModel.getBilling().observe(this, headerHeight -> onHeaderHeightChanged(bannerMargin, headerHeight));
        dragToDismissLayout.setListener(new DragToDismissListener() {
            @Override public void onTranslationChanged() {
                animateCancelButton(View.VISIBLE);
            }

            @Override public void onDragBegin() {
                animateCancelButton(View.INVISIBLE);
            }

            // Dismissing an unstarted ride uses the slide-down exit animation; a started ride just
            // leaves the screen.
            @Override public void onDismissed() {
                if (ridingController == null || !ridingController.isRideStarted()) {
                    isDismissing = true;
                }
                core.showEmptyScreen();
            }

            @Override public void onDragEnd() {
                DragListenerDefaults.onDragEnd(this);
            }
        });
        // Only the list overlay is a custom overlay and only the list moves with the drag.
        dragToDismissLayout.setupCustomOverlayViewIds(new ArrayList<Integer>() {{
            add(R.id.recyclerOverlay);
        }});
        dragToDismissLayout.setupMovableViewIds(new ArrayList<Integer>() {{
            add(R.id.riding_recycler);
        }});
        dragToDismissLayout.setHideOverlayWhenDismissed(true);

        // A screen that was minimized before recreation comes back minimized without animation.
        if (returningToScreen && startMinimized) {
            minimize(false);
        }
        placemarkActionSheetViewModel =
                ViewModelProviders.of(this).get(PlacemarkActionSheetViewModel.class);
        placemarkActionSheetViewModel.initViewModel(locationViewModel);
    }

    /**
     * Returns null while no controller exists.
     */
    public TripPlan getRideTripPlan() {
        TripPlan tripPlan = null;

        if (ridingController != null) {
            tripPlan = ridingController.getTripPlan();
        }

        return tripPlan;
    }

    public void hideTripHeader() {
        if (tripHeader != null) {
            tripHeader.hide();
        }
    }

    /**
     * Inflates an entrance cell at the full screen size and divides its surtitle width by 16, for
     * example 480 px gives 30.
     */
    private int measureCharWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY);
        View view =
            LayoutInflater.from(getContext()).inflate(R.layout.cell_entrance_leg, null);
        TextView surtitle = view.findViewById(R.id.surtitle);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return surtitle.getMeasuredWidth() / 16;
    }

    /**
     * After the next layout a one-shot listener removes itself, re-adds the shadow decoration with
     * a retry and recomputes the list padding.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ViewTreeObserver vto = recyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                addDecorationWhenReady(true);
                scheduleLayoutUpdate();
            }
        });
    }

    @Override protected void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        animatedMapView.setGoogleMap(map);
        animatedMapView.setOnVehicleClickListener(this::onVehicleClicked);
        map.setOnMapClickListener(this::onMapClicked);

        // Padding is set first so the pending bounds are fitted inside it.
        updateMapPadding();
        if (pendingBounds != null) {
            fitBounds(pendingBounds, false);
            pendingBounds = null;
        }

        // Map layers are built only when forceUpdate returns true. A single MapViewModel is taken
        // from mapModels for this. An existing MapLayerViewModel is attached to the lifecycle
        // again instead of being rebuilt.
        if (ridingController != null && ridingController.forceUpdate()) {
            io.reactivex.Maybe<MapViewModel> single = ridingController.mapModels
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread());

            DisposableMaybeObserver<MapViewModel> observer = new DisposableMaybeObserver<MapViewModel>() {
                @Override public void onSuccess(MapViewModel mapState) {
                    if (mapLayerViewModel == null) {
                        mapLayerViewModel = createMapLayerViewModel(map, mapState.mapLayers, false);
                    } else {
                        getLifecycle().addObserver(mapLayerViewModel);
                    }
                }

                @Override public void onError(Throwable e) { }

                @Override public void onComplete() { }
            };

            single.subscribe(observer);
            mapSubscriptions.add(observer);
        }

        // The marker listener is set last, after the map and its layers are wired.
        map.setOnMarkerClickListener(c -> onMarkerClicked(c));
    }

    private void onVehicleClicked(VehicleLocation vehicle) {
        showVehicleDetails(vehicle);
    }

    /**
     * Passes the pin and the animated map so the placemark manager can move them with each fix.
     */
    @Override public void onLocationUpdate(Location l) {
        super.onLocationUpdate(l);
        placemarkManager.onLocationChanged(getContext(), getMap(), l, userLocationMarker, animatedMapView);
    }

    /**
     * Camera changes reach the placemark manager and the layer view model.
     */
    @Override public void onCameraMove() {
        super.onCameraMove();
        GoogleMap map = getMap();

        if (map != null) {
            CameraPosition cameraPosition = map.getCameraPosition();
            placemarkManager.onCameraChanged(cameraPosition);
            if (mapLayerViewModel != null) {
                mapLayerViewModel.onCameraMoved(cameraPosition);
            }
        }
    }

    /**
     * Left empty so the base class's tracking update does nothing on this screen.
     */
    @Override protected void updateTracking() {
    }

    @Override public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final FragmentActivity activity = getActivity();

        if (activity != null) {
            (new PermissionUtility(activity))
                    .onRequestPermissionsResult(requestCode, grantResults, getSecondaryId());
        }

        // Request 82 comes from showOnboardingDialog; without an onboarding dialog the ride starts
        // whether or not the permission was granted.
        if (obdDialog == null && requestCode == 82) {
            startRideService();
        }
    }

    /**
     * The placemark manager is built here, before onViewCreated and onMapReady use it, from the
     * inherited locationViewModel.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        TransitApp.getComponent().inject(this);
        placemarkManager = new PlacemarkManager(locationViewModel);
    }

    /**
     * A showing onboarding dialog is dismissed and rebuilt, the action sheet is closed, and the
     * minimized state is remembered for onViewCreated.
     */
    @Override protected void onViewRecreated(Boolean didEverRotate) {
        super.onViewRecreated(didEverRotate);

        if (obdDialog != null && obdDialog.isAdded()) {
            obdDialog.dismiss();
            showOnboardingDialog();
        }

        placemarkActionSheetViewModel.dismissIfNotNull(getContext());
        startMinimized = !isRecyclerVisible();
    }

    /**
     * Success handler for setDestination, whose result is not needed.
     */
    private static void onNoOp() { }

    /**
     * Writes nothing into the bundle and skips the base implementation.
     */
    @Override public void onSaveInstanceState(Bundle onSaveState) { }

    /**
     * Shows onboarding only for a started ride; the controller must exist.
     */
    public void showOnboardingIfNeeded() {
        if (ridingController.isRideStarted()) {
            showOnboardingDialog();
        }
    }

    /**
     * Changes the blue-dot layer only with location permission and a map; otherwise the call is
     * ignored.
     */
    private void setMapLocationEnabled(boolean enabled) {
        PermissionUtility utility = new PermissionUtility(getContext());
        boolean hasPermission = utility.isPermissionGranted(PermissionUtility.PermissionType.LOCATION);
        if (getMap() != null && hasPermission) {
            getMap().setMyLocationEnabled(enabled);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the destination search started by launchSearchForLeg
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            final Placemark place = (Placemark)data.getSerializableExtra("RESULT_OBJ");
            AnalyticUtility.getInstance(getContext()).trackSimpleScreen(
                R.string.stats_riding_mode, R.string.stats_rideshare_change_destination);
            // Failures show a dialog only for PackageRequestError; successful results need no
            // handling here.
            ridingController.setDestination(place)
                .subscribe(RidingModeScreen::onNoOp, this::showRideshareError);
        }
    }

    /**
     * Only package request errors get a dialog; other errors are dropped.
     */
    private void showRideshareError(Throwable throwable) {
        if (throwable instanceof PackageRequestError) {
            new RideshareMessageDialog.ErrorDialogBuilder(getContext())
                .createDialog((PackageRequestError)throwable);
        }
    }

    /**
     * arguments must be a RideshareSelectionLegViewModel; the chosen trip is applied and the
     * action kept so the list scrolls to it after the next layout.
     */
    private void onRideshareTripSelected(CustomRidingModeAction action) {
        if (ridingController != null) {
            RideshareSelectionLegViewModel selectionVm =
                (RideshareSelectionLegViewModel) action.arguments;
            RideshareTrip rideshareTrip =
                selectionVm.getProductPicker().getTrip();
            rideshareTrip.getProduct();
            ridingController.setRideshareTripFrom(action);
            pendingAction = action;
        }
    }

    /**
     * Applies the new vehicle category and keeps the action for the same scroll after layout.
     */
    private void onChangeVehicleTypeSelected(CustomRidingModeAction action) {
        if (ridingController != null) {
            ridingController.setRideshareTripFrom(action);
            pendingAction = action;
        }
    }

    /**
     * Rideshare opens the destination search, whose result comes back in onActivityResult; other
     * rides let the ride handle the destination tap.
     */
    private void onChangeDestinationSelected() {
        if (ridingController != null) {
            if (ridingController.isRideshare()) {
                ridingController.launchSearchForLeg(RidingModeScreen.this);
            } else {
                ridingController.ride.tapSetDestination();
            }
        }
    }

    /**
     * A trip that can be requested now connects the rideshare directly; otherwise the confirmation
     * is shown first.
     */
    private void onRequestRideSelected(CustomRidingModeAction action) {
        if (ridingController != null) {
            RideshareSelectionLegViewModel selectionVm =
                (RideshareSelectionLegViewModel) action.arguments;
            RideshareTrip rideshareTrip = selectionVm.getProductPicker().getTrip();
            boolean validTrip = ridingController.ride.shouldRequestRideshareTripNow(
                rideshareTrip.getProduct(), rideshareTrip.getOrigin(),
                rideshareTrip.getDestination()
            );

            rideshareTrip.getProduct().getAvailability();
            if (validTrip) {
                ridingController.connectRideshare(getActivity(), selectionVm);
            } else {
                ridingController.showRideshareConfirmation(
                    getActivity(), selectionVm);
            }
        }
    }

    private void onManageTripSelected() {
        if (ridingController != null) {
            ridingController.tapAlternativePlan();
        }
    }

    /**
     * Stops the ride before leaving the screen.
     */
    private void onCancelRideSelected() {
        stopRide();
        finishRide();
    }

    /**
     * The survey answer's stats go back through liveStats with the current avatar, so they
     * follow the same path as stats from the ride. Errors are ignored.
     */
    private void onOccupancyClicked() {
        VehicleLocation.OccupancyStatus occupancyStatus =
                occupancyClickListener.getItem();

        if (ridingController == null) {
            return;
        }

        // The controller's ride must exist; answer stats go to updateStats and errors are ignored.
        ridingController.ride.sendCrowdingSurveyAnswer(occupancyStatus)
                .subscribe(this::updateStats, RidingModeScreen::ignoreError);
    }

    private static void ignoreError(Throwable t) { }

    /**
     * Pushes the stats with the current avatar into liveStats, so updateCrowdStats processes them,
     * then marks the card visible.
     */
    private void updateStats(CrowdsourceLiveStats liveStats) {
        if (ridingController == null) {
            return;
        }

        ridingController.liveStats.onNext(new Pair<>(liveStats, avatar));
        cardVisibilitySubject.onNext(true);
    }
}
