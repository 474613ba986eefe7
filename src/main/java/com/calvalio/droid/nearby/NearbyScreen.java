/*
 * Shows nearby transit services as a scrolling list laid over a Google map, with a floating search
 * bar, centre pin and loading spinner whose positions follow how far the list is pulled up. Device
 * location updates, camera idles and showNearbyAt calls go through updateLocation, which decides
 * whether to refetch and then calls fetchNearbyResults. Results stream from nearbyRepository into
 * handleNearbyResult, which fills routesAdapter, scrolls the list or shows an error banner. Scroll
 * and layout changes funnel into updateListLayout, which moves the search bar, map padding and
 * overlays together. Tapping a list item or map placemark opens an action sheet, and while an
 * action is in progress the list and search bar are hidden and later restored; lifecycle order
 * matters because onCreate supplies the location view model, onViewCreated wires the adapter and
 * observers, and onStart creates the handler that onResume posts to.
 */
package com.calvalio.droid.nearby;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.common.base.Strings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.adapter.RouteRecyclerAdapter;
import com.calvalio.droid.nearby.adapter.cell.RouteCellHolder;
import com.calvalio.droid.royale.UpsellScreen;
import com.calvalio.droid.royale.util.RoyaleUtils;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.AppViewModel;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.core.viewmodel.MapLayerViewModel;
import com.calvalio.droid.shared.data.PlacemarkActionSheetViewModel;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.events.BannerEventBus;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.livedata.DestinationPlacemarkLiveData;
import com.calvalio.droid.shared.model.ErrorType;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.FavoritePredictionResult;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAnnotationInfo;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.NearbyResult;
import com.calvalio.droid.shared.model.cpp.NearbyRideshare;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RouteDetails;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.screen.BaseMapScreen;
import com.calvalio.droid.shared.screen.LoadingDialogManager;
import com.calvalio.droid.shared.service.RidingModeService;
import com.calvalio.droid.shared.service.UserAccountBusinessService;
import com.calvalio.droid.shared.ui.FloatingSearchBar;
import com.calvalio.droid.shared.ui.SettingButton;
import com.calvalio.droid.shared.ui.TouchThroughRecyclerView;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.CameraUtils;
import com.calvalio.droid.shared.util.CalendarEventsManager;
import com.calvalio.droid.shared.util.ClickDetector;
import com.calvalio.droid.shared.util.ConnectivityLiveData;
import com.calvalio.droid.shared.util.DimenConstants;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.LocationUtils;
import com.calvalio.droid.shared.util.PermissionUtility;
import com.calvalio.droid.shared.util.StubUtility;
import com.calvalio.droid.shared.util.TransitConnectivityManager;
import com.calvalio.droid.shared.util.UnsupportedRegionHandler;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;
import com.calvalio.droid.ticketing.TicketingBusinessService;

import data.InsetProvider;
import nearby.rideshare.IntSubject;
import nearby.rideshare.NearbyRouteSource;

import app.drawables.ArcSpinnerDrawable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.timebar.TripPlanViewModel;

import app.touch.ViewUtils;

/**
 * Implements ClickDetector.GestureListener so the search bar can forward its clicks, drags and
 * state changes here, and View.OnLayoutChangeListener so every layout of the routes list
 * recomputes padding and offsets.
 */
public class NearbyScreen extends BaseMapScreen implements ClickDetector.GestureListener, View.OnLayoutChangeListener {
    /**
     * Activity-scoped view model for device and simulated location, shared with other screens of
     * the same activity; it is assigned in onCreate, so it must not be read before that callback.
     */
    protected TransitLocationViewModel locationViewModel2;
    /**
     * Assigned in onViewCreated; its billing LiveData supplies the paywall value that becomes
     * contentOffset.
     */
    protected AppViewModel activityViewModel;

    /**
     * Its top padding is set by updateRoutesPadding so the first rows start near the bottom of the
     * screen, leaving the map visible above them.
     */
    @BindView(R.id.routes_recycler)
    protected TouchThroughRecyclerView routesRecycleView;

    @BindView(R.id.nearby_loading)
    protected ImageView loading;

    @BindView(R.id.iv_transit_logo)
    protected ImageView ivTransitLogo;

    @BindView(R.id.nearby_loading_container)
    protected View loadingContainer;

    @BindView(R.id.avatarView)
    protected SettingButton avatarView;

    /**
     * Centre pin over the map; updateLayoutOffsets shifts it by half the list's scroll distance
     * together with the map controls.
     */
    @BindView(R.id.view_manual_map_pointer)
    protected NearbyMapOverlay draggingMapPurpleDot;

    @BindView(R.id.floating_search_bar)
    protected FloatingSearchBar floatingSearchBar;

    @BindView(R.id.dragToDismissLayout)
    protected DragToDismissConstraintLayout dragToDismissLayout;


    /**
     * Source of nearby results observed in fetchNearbyResults; it is also told which visible rows
     * need route data and when a route should be updated or cleared.
     */
    protected NearbyRouteSource nearbyRepository;

    /**
     * Set in onAttach only when the host activity implements InsetProvider; onResume subscribes to
     * it, so the host is expected to provide it.
     */
    protected InsetProvider insetProvider;

    protected IntSubject dataRepository;

    /**
     * Point the last nearby request was made for; compared against new positions for the 100 m
     * refresh rule and against the device's last fix for the 50 m cached rule.
     */
    protected LatLng lastLatLng;
    /**
     * Epoch milliseconds of the last accepted location update; anything older than 20 minutes
     * forces a refresh in shouldRefreshLocation and refreshOnResume.
     */
    long lastUpdateTime;

    protected RouteRecyclerAdapter routesAdapter;

    /**
     * Created in onViewCreated and set to null after each dismissal, so later loading-dialog
     * checks do nothing until a new view creates another one.
     */
    protected AlertDialog progressDialog;

    protected PlacemarkActionSheetViewModel actionSheetViewModel;
    protected MapLayerViewModel mapLayerViewModel;
    protected DestinationPlacemarkLiveData destinationPlacemarkLiveData;
    protected UserAccountBusinessService userAccountService;
    protected TripPlanViewModel tripPlanViewModel;
    protected TransitConnectivityManager connectivityManager;
    protected CalendarEventsManager calendarEventsManager;
    /**
     * Subscription to placemark updates for the placemark shown in the action sheet; each
     * showPlacemarkOnMap call disposes the previous one before subscribing again.
     */
    private Disposable searchDisposable;
    /**
     * Current nearby subscription; disposing it triggers sendLastResult through doOnDispose.
     */
    private Disposable nearbyDisposable;
    /**
     * Together with serverErrorShown, makes each of these two banners log its analytics event once
     * per fragment instance.
     */
    private boolean regionUnsupportedShown;
    private boolean serverErrorShown;
    /**
     * Zoom passed to the last accepted updateLocation call; onMapReady restores the camera with
     * it.
     */
    private float mapZoom;
    /**
     * Last result received, kept even when the fragment is detached; it is handed back to the
     * repository for route fetches and clearing.
     */
    private NearbyResult nearbyResult;
    /**
     * Delayed loading-dialog check posted in onResume and removed in onPause.
     */
    private Runnable pendingCheckRunnable;
    /**
     * Created lazily in onStart on the thread that runs onStart, so posts from onResume and
     * showLoadingDialogIfNeeded rely on onStart having run first.
     */
    private Handler handler;
    private LinearLayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Paywall value from the billing LiveData; subtracted from the available height when padding
     * the list and added to the search bar gap when the list is collapsed.
     */
    private int contentOffset = 0;
    /**
     * Keeps the billing observer from being registered twice; cleared in onDestroyView, where the
     * observers are removed.
     */
    private boolean paywallObserved = false;
    /**
     * Map placemark currently highlighted with a marker, or null when none is; while set, a fresh
     * result does not auto-scroll the list.
     */
    private MapLayerPlacemark selectedPlacemark;
    private boolean firstLayoutPending = true; //First layout is before the api has replied
    /**
     * When true, the next location update starts tracking and forces a fetch; showNearbyAt clears
     * it so a chosen point is not overridden by the device location.
     */
    boolean needsLocationRefresh = true;
    private boolean initialLoadPending = true; // Flag to set after api replies to animate recycler view
    private boolean firstImpressionLogged = false;
    /**
     * Counts attempts in openSimpleItem so the camera-move-and-retry loop stops after the fifth
     * call.
     */
    private int retryCount = 0;
    /**
     * True from a user-started camera move until the camera goes idle; while true, requests to
     * hide the spinner are ignored.
     */
    private boolean userScrolling = false;

    public NearbyScreen() {
        this(R.string.stats_nearby);
    }

    public NearbyScreen(int statsSectionId) {
        super(R.layout.screen_nearby, statsSectionId);
    }

    /**
     * Returns null here; the result is passed as the origin placemark when opening itinerary
     * details, so subclasses can supply one.
     */
    protected Placemark getDefaultPlacemark() {
        return null;
    }

    /**
     * Last top padding applied to the list; updateRoutesPadding compares against it so it only
     * re-pads when the value changes.
     */
    int routesPaddingTop = 0;

    /**
     * Main-looper handler for the delayed list hides; showNearbyContent clears all of its
     * callbacks, cancelling any hide still pending.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Undoes hideNearbyContent when an action sheet action ends: cancels pending hides, scrolls
     * back to the row remembered in smoothScroller, shows the pin and search bar, drops the
     * placemark selection and its map click listener, and restores the banner.
     */
    private void showNearbyContent() {
        uiHandler.removeCallbacksAndMessages(null);
        routesRecycleView.setVisibility(View.VISIBLE);
        // The saved target row is only used when it still exists, e.g. a target of 4 needs at
        // least 5 items; the layout manager's IllegalArgumentException is recorded instead of
        // crashing the screen.
        if (routesAdapter.getItemCount() > smoothScroller.getTargetPosition()) {
            try {
                layoutManager.startSmoothScroll(smoothScroller);
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        draggingMapPurpleDot.setVisibility(View.VISIBLE);
        floatingSearchBar.setVisibility(View.VISIBLE);
        floatingSearchBar.setAlpha(1);
        // The tile overlay belongs to the placemark that was shown in the sheet, so it goes away
        // with the selection.
        if (mapTileOverlay != null) {
            mapTileOverlay.remove();
        }

        GoogleMap map = getMap();
        // The selection reset needs both a map and a layer view model; before onMapReady it is
        // skipped.
        if (activity != null && map != null && mapLayerViewModel != null) {
            mapLayerViewModel.deselectPlacemark();
            clearRouteMarker();
            clearSelectedPlacemark();
            updateSearchBar();
            map.setOnMapClickListener(null);
            avatarView.setVisibility(View.VISIBLE);
        }
        // The banner is only brought back when it has content and was hidden, matching the
        // condition hideNearbyContent used to hide it.
        if (getBanner() != null && getBanner().hasCurrentBanner() && !getBanner().isBannerVisible()) {
            getBanner().setVisibility(View.VISIBLE);
        }
        // Pairs with pauseMarkers in hideNearbyContent.
        animatedMapView.resumeMarkers();
    }

    /**
     * Clears the screen for an action in progress: hides the avatar and banner, scrolls the list
     * away, makes the search bar and pin invisible, recomputes offsets and pauses marker
     * animation.
     */
    private void hideNearbyContent() {
        avatarView.setVisibility(View.GONE);
        if(getBanner() != null && getBanner().isBannerVisible()){
            getBanner().setVisibility(View.GONE);
        }
        hideRoutesUntilScrolled();
        floatingSearchBar.setAlpha(0);
        floatingSearchBar.setVisibility(View.INVISIBLE);
        draggingMapPurpleDot.setVisibility(View.INVISIBLE);
        updateListLayout();
        animatedMapView.pauseMarkers();
    }

    /**
     * Run 2 s after onResume; shows the dialog only when the list is empty and no banner is
     * visible, and not while riding. In every empty-list case onPermissionTimeout is scheduled 10
     * s later.
     */
    private void showLoadingDialogIfNeeded() {
        if (progressDialog == null || getActivity() == null || !isVisible()) {
            return;
        }
        if (!hasNearbyItems()) {
            if (!RidingModeService.isRiding()) {
                progressDialog.show();
            }
            handler.postDelayed(() -> onPermissionTimeout(), 10000);
        } else {
            dismissLoadingDialog();
        }

    }

    /**
     * The list item's placemark may not be loaded into the map layer yet, so the camera is moved
     * to it and the lookup retried 200 ms later. retryCount is bumped first: calls one to four
     * retry, the fifth shows whatever was found, and showPlacemarkOnMap ignores a null placemark.
     */
    private void openSimpleItem(NearbySimpleItems nearbySimpleItems) {
        if (mapLayerViewModel == null) {
            return;
        }
        retryCount++;
        MapLayer mapLayer = MapBusinessService.getMapLayer(nearbySimpleItems.getSharingSystemId());
        MapLayerPlacemark placemark = mapLayerViewModel.findPlacemark(nearbySimpleItems.getCurrentPlacemark());
        if (placemark == null && retryCount < 5) {
            this.getMap().moveCamera(CameraUpdateFactory.newLatLng(nearbySimpleItems.getCurrentPlacemark().getPosition()));
            new Handler().postDelayed(() -> retrySimpleItem(nearbySimpleItems), 200);
            return;
        }
        showPlacemarkOnMap(mapLayer, placemark, R.string.stats_nearby_list);
        // Reset only after showing, so the next item tapped gets a fresh five attempts.
        retryCount = 0;
    }

    /**
     * Starts a nearby request for lastLatLng, or the last device fix when no point has been
     * chosen. The spinner is shown before the early return, and while the splash logo is still
     * visible nothing is fetched; the logo's end listener calls this again once it is gone.
     */
    private synchronized void fetchNearbyResults() {
        setLoadingVisible(true);
        if (ivTransitLogo.getVisibility() != View.GONE) {
            return;
        }
        if (nearbyDisposable != null) {
            // Disposing the old subscription also runs sendLastResult for the previous result.
            nearbyDisposable.dispose();
        }
        Location realLocation = locationViewModel2.getLastKnownLocationLiveData().getValue();
        // The request counts as cached when the device's last fix lies within 50 m of lastLatLng,
        // e.g. 30 m away is cached and 80 m is not.
        boolean cached = realLocation != null && LocationUtils.distanceToLocation(lastLatLng, realLocation) <= 50;

        DisposableObserver<NearbyResult> disposableObserver = new DisposableObserver<NearbyResult>() {
            // Makes sure visible-row tracking is posted only once per subscription, on the first
            // non-empty result without an error.
            private boolean scheduled;

            private void trackRoutes() {
                trackVisibleRoutes();
            }

            @Override
            public void onNext(NearbyResult nearbyResult) {
                handleNearbyResult(nearbyResult);
                View root = getView();
                if (!scheduled && nearbyResult.getError() == null && routesAdapter.getItemCount() > 0 && root != null) {
                    scheduled = true;
                    root.postDelayed(this::trackRoutes, 500);
                }
                // While the action sheet is expanded the list stays hidden even though its data is
                // refreshed.
                if (getActionSheetState() != ActionSheetState.EXPANDED) {
                    routesRecycleView.setVisibility(View.VISIBLE);
                }
            }

            // Stream errors end the subscription with no change on screen; error states reach the
            // UI only through NearbyResult.getError in handleNearbyResult.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // When neither a chosen point nor a device fix exists, null is passed to the repository.
        LatLng latLng = lastLatLng;
        if (latLng == null && realLocation != null) {
            latLng = new LatLng(realLocation.getLatitude(), realLocation.getLongitude());
        }
        nearbyRepository.observeNearby(latLng, cached)
                .doOnDispose(this::sendLastResult)
                .subscribeWith(disposableObserver);
        this.nearbyDisposable = disposableObserver;
        View loadingRoot = getView();
        if (loadingRoot != null) {
            // After 5 s the intro animation runs whether or not a reply arrived, so a slow request
            // does not leave the search bar in its splash state.
            loadingRoot.postDelayed(this::updateInitialAnimation, 5000);
        }

    }

    /**
     * Only when the camera is away from the user does the destination follow the selected
     * placemark.
     */
    private void refreshDestination() {
        if (isUserNearCamera()) {
            return;
        }
        destinationPlacemarkLiveData.updateCenter(getSelectedPlacemark());
    }

    /**
     * Needs a selected placemark and an action sheet with a drag layout. On the sheet overlay's
     * next layout it remembers the first visible row for showNearbyContent and scrolls the list to
     * the top; the list is hidden 500 ms after that scroll settles, or right away (after 500 ms)
     * when it was already at row 0 and no scroll will happen.
     */
    private void hideRoutesUntilScrolled() {
        if (getActivity() == null || selectedPlacemark == null || activity.getPlacemarkActionSheet() == null || activity.getPlacemarkActionSheet().getDragLayout() == null) {
            return;
        }
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            private void hideRoutes() {
                routesRecycleView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the settled state counts, and the listener removes itself so it hides the
                // list once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.OnScrollListener self = this;
                    uiHandler.postDelayed(this::hideRoutes, 500);
                    routesRecycleView.removeOnScrollListener(self);
                }
            }
        };

        routesRecycleView.addOnScrollListener(scrollListener);

        View overlayView = activity.getPlacemarkActionSheet().getOverlayView();
        overlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private void hideRoutes() {
                routesRecycleView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onGlobalLayout() {
                if (getActivity() == null || activity.getPlacemarkActionSheet() == null || activity.getPlacemarkActionSheet().getOverlayView() == null) {
                    return;
                }
                // Removed first so the scroll-to-top runs on one layout pass only.
                overlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition == 0) {
                    routesRecycleView.removeOnScrollListener(scrollListener);
                    uiHandler.postDelayed(this::hideRoutes, 500);
                }
                smoothScroller.setTargetPosition(firstVisiblePosition);
                routesRecycleView.smoothScrollToPosition(0);
                // The search bar is faded out as the list goes away.
                floatingSearchBar.setAlpha(0);
            }
        });
    }

    /**
     * Re-arms the first-load path of handleNearbyResult so the next full result scrolls the list
     * to half screen.
     */
    private void enableInitialScroll() {
        initialLoadPending = true;
    }

    private Placemark getCurrentPlacemark() {
        return locationViewModel2.getCurrentPlacemarkLiveData().getValue();
    }

    /**
     * Sums the absolute scroll offset and the visible extent, a value that grows as the list is
     * pulled up; e.g. offset 200 and extent 600 give 800.
     */
    private int getScrollDistance(TouchThroughRecyclerView touchThroughRecyclerView) {
        int scrollOffset = Math.abs(touchThroughRecyclerView.computeVerticalScrollOffset());
        return scrollOffset + touchThroughRecyclerView.computeVerticalScrollExtent();
    }

    /**
     * Coordinates with a zero latitude or longitude are treated as unset and never refresh.
     * Otherwise it refreshes when there is no previous point or the last update is older than 20
     * minutes (1,200,000 ms), else only after moving more than 100 m, e.g. 80 m after 5 minutes
     * gives false and 150 m gives true.
     */
    private boolean shouldRefreshLocation(LatLng latLng) {
        if ((latLng.longitude == 0 || latLng.latitude == 0)) {
            return false;
        }
        if (lastLatLng == null || lastUpdateTime < System.currentTimeMillis() - (20 * 60 * 1000)) {
            return true;
        }
        return LocationUtils.distanceBetween(latLng, lastLatLng) > 100;
    }

    /**
     * UNKNOWN when there is no activity or no action sheet, which every caller treats as not
     * expanded.
     */
    private ActionSheetState getActionSheetState() {
        ActionSheetState state = ActionSheetState.UNKNOWN;
        if (activity != null) {
            PlacemarkActionSheetFragment placemarkActionSheet = activity.getPlacemarkActionSheet();
            if (placemarkActionSheet != null) {
                state = placemarkActionSheet.getState();
            }
        }
        return state;
    }

    /**
     * Collects the services of attached route rows; any exception gives an empty list so the
     * profile screen can still open.
     */
    private ArrayList<NearbyService> getVisibleServices() {
        try {
            ArrayList<NearbyService> services = new ArrayList<>();
            for (RecyclerView.ViewHolder holder : routesAdapter.getAttachedHolders()) {
                if (holder instanceof RouteCellHolder) {
                    services.add(((RouteCellHolder) holder).service);
                }
            }
            return services;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Records a view for every item from the top through the last visible row, not only the rows
     * on screen; e.g. last visible position 4 with 10 items records items 0 to 4. User properties
     * are refreshed once per instance, then the repository is asked to fetch route data for the
     * visible range.
     */
    private void trackVisibleRoutes() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        StatsManager stats = StatsManager.obtain(context);
        int end = Math.min(routesAdapter.getItemCount(), layoutManager.findLastVisibleItemPosition() + 1);
        for (int i = 0; i < end; i++) {
            stats.recordNearbyView(routesAdapter.getItem(i));
        }
        if (!firstImpressionLogged) {
            AnalyticUtility.getInstance(getContext())
                    .refreshUserProperties();
            firstImpressionLogged = true;
        }

        int[] visibleRange = routesRecycleView.getVisibleRange();
        nearbyRepository.fetchRoutes(visibleRange[0], visibleRange[1], false, 3L, nearbyResult);
    }

    /**
     * The origin is the user's current placemark when the camera is near the user, otherwise the
     * activity's current placemark; the resulting plan opens riding mode.
     */
    private void planRideshareTrip(NearbyRideshare rideshare) {
        ((TransitActivity) getActivity()).getCurrentPlacemark();
        Placemark currentPlacemark = getCurrentPlacemark() != null && isUserNearCamera() ? new Placemark(getCurrentPlacemark()) : new Placemark(((TransitActivity) getActivity()).getCurrentPlacemark());
        tripPlanViewModel.createNearbyRideshareTripPlan(currentPlacemark, rideshare).subscribe(tripPlan -> openTripPlan(tripPlan));
    }

    /**
     * Triggered by a row toggle; asks the repository to update the route around the selected
     * placemark.
     */
    private synchronized void refreshNearbyFromLocation() {
        Location location = getSelectedPlacemark().getLocation();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        nearbyRepository.updateRoute(latLng, nearbyResult);
    }

    /**
     * Stores the result before the attach check so sendLastResult and route fetches use the newest
     * one. A non-null result is handled as error, partial update, full load or empty, and each
     * case hides the spinner at the end; a null result changes nothing on screen.
     */
    private synchronized void handleNearbyResult(NearbyResult nearbyResult) {
        this.nearbyResult = nearbyResult;
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (!paywallObserved) {
            paywallObserved = true;
            // Registered on the first result after view creation because onDestroyView removes it.
            activityViewModel.getBilling().observe(this, this::onPaywallIndexChanged);
        }


        TransitLib instance = TransitLib.getInstance(getContext());
        dismissLoadingDialog();

        if (nearbyResult != null) {
            updateInitialAnimation();
            // An error clears the list and, on the first load, still lets the map initialise.
            if (nearbyResult.getError() != null) {
                showError(nearbyResult.getError(), null, null);
                routesAdapter.clear();
                if (initialLoadPending) {
                    initMapIfReady();
                }
            } else if (nearbyResult.getServices() != null && nearbyResult.getType() == NearbyResult.UPDATE) {
                if (nearbyResult.getServices().length > 1) {
                    routesAdapter.swap(nearbyResult.getServices(), nearbyResult.getInactives());
                } else if (nearbyResult.getServices().length == 1) {
                    NearbyService service = nearbyResult.getServices()[0];
                    routesAdapter.updateItem(service);
                }
            } else if (nearbyResult.hasServices()) {
                // A full load marks the library data as not ready.
                instance.setDataReady(false);
                boolean shouldScroll = true;
                savePaywallIndex(nearbyResult.getPaywallIndex());
                // Scrolls only on the first load or when the list is empty; e.g. a second full
                // result while six rows are showing keeps the user's scroll position.
                if (!initialLoadPending && routesAdapter.getItemCount() >= 1) {
                    shouldScroll = false;
                } else {
                    initialLoadPending = false;
                    View view = getView();
                    if (view != null) {
                        // The map is initialised 500 ms after the first full load.
                        view.postDelayed(this::refreshAfterDelay, 500);
                    }
                }
                routesAdapter.setData(nearbyResult.getServices(), nearbyResult.getInactives());
                showError(null, null, null);
                // No auto-scroll while a placemark is selected, since the list is hidden behind
                // the action sheet.
                shouldScroll = shouldScroll && selectedPlacemark == null;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Jumps to the top, then pulls the list up by paddingTop minus half the screen;
                // e.g. screen 2000 px and padding 1500 give currentSize 500 and diff 500, so the
                // first row ends at mid-screen.
                if (shouldScroll && metrics != null) {
                    int screenSize = metrics.heightPixels;
                    int currentSize = screenSize - routesRecycleView.getPaddingTop();
                    int diff = (screenSize / 2) - currentSize;
                    routesRecycleView.scrollBy(0, -Integer.MAX_VALUE);
                    routesRecycleView.smoothScrollBy(0, diff);
                } else if (nearbyResult.getInactives() != null) {
                    int inactivesOffset = (int) DimensionUtils.dpToPixels(100, getContext());
                    routesRecycleView.smoothScrollBy(0, inactivesOffset);
                }
            } else {

                // An empty result on the first load still lets the map initialise.
                if (initialLoadPending) {
                    initMapIfReady();
                }
                // For an empty result, an error banner is shown only if TransitLib is valid,
                // isLocationStale(20 min) is false and location is available. Otherwise the fetch
                // is retried after 3 s. Either way the list is cleared.
                if (instance.isValid() && !isLocationStale(20 * 60 * 1000) && locationViewModel2.getLocationAvailableFlow().getValue()) {
                    if (instance.isInSupportedRegion()) {
                        showError(ErrorType.NO_NEARBY_LINES, null, null);
                    } else {
                        showError(ErrorType.REGION_UNSUPPORTED, null, null);
                    }
                } else {
                    // Each retry re-enters fetchNearbyResults, so this repeats every 3 s while
                    // results stay empty and the conditions are not met.
                    routesRecycleView.postDelayed(this::retryFetch, 3000);
                }

                routesAdapter.clear();
            }
            setLoadingVisible(false);
        }
    }

    /**
     * Reverts a selected layout type to its unselected form unless the placemark is reserved; the
     * selection reference is dropped only when a marker exists to remove.
     */
    private void clearSelectedPlacemark() {
        if (selectedPlacemark != null && !selectedPlacemark.getModelInfo().isReserved()) {
            if (MapLayerAnnotationInfo.LayoutType.PIN_SELECTED.getType().equals(selectedPlacemark.getAnnotationInfo().getLayoutTypes())) {
                selectedPlacemark.getAnnotationInfo().setLayoutTypes(MapLayerAnnotationInfo.LayoutType.PIN.getType());
            } else if (MapLayerAnnotationInfo.LayoutType.LEVEL_SELECTED.getType().equals(this.selectedPlacemark.getAnnotationInfo().getLayoutTypes())) {
                selectedPlacemark.getAnnotationInfo().setLayoutTypes(MapLayerAnnotationInfo.LayoutType.LEVEL.getType());
            } else if (MapLayerAnnotationInfo.LayoutType.DEFAULT_SELECTED.getType().equals(this.selectedPlacemark.getAnnotationInfo().getLayoutTypes())) {
                selectedPlacemark.getAnnotationInfo().setLayoutTypes(MapLayerAnnotationInfo.LayoutType.DEFAULT.getType());
            }
        }
        if (marker != null) {
            marker.remove();
            selectedPlacemark = null;
        }
    }

    /**
     * A visible banner counts as content, so an error banner keeps the loading dialog from
     * appearing.
     */
    private boolean hasNearbyItems() {
        return routesAdapter.getItemCount() != 0 || (getBanner() != null && getBanner().isBannerVisible());
    }

    /**
     * When offline, pushes a warning banner filtered as OFFLINE_BANNER; when connected, sends an
     * event carrying only that filter.
     */
    private void updateOfflineBanner(boolean connected) {
        Activity activity = getActivity();
        if (getBanner() == null || !isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        if (!connected) {
            Banner offlineBanner = Banner.createWarningBanner(getString(R.string.offline_mode), "", Banner.Filter.OFFLINE_BANNER, activity);
            getBanner().onBannerChanged(BannerEventBus.forBanner(offlineBanner));
        } else {
            getBanner().onBannerChanged(BannerEventBus.forFilter(Banner.Filter.OFFLINE_BANNER));
        }
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
     * which is ignored; the field is always nulled, so later show attempts do nothing.
     */
    private void dismissLoadingDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing() && progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }
        progressDialog = null;
    }

    /**
     * While tracking, the search bar starts from the current location; otherwise it shows the
     * selected placemark and the destination follows it.
     */
    private void updateSearchBar() {
        clearDestinationPlacemark();
        Placemark currentPlacemark = getCurrentPlacemark();
        if (isTrackingLocation()) {
            floatingSearchBar.applyPlacemarks(true, getSelectedPlacemark(), currentPlacemark);
        } else {
            floatingSearchBar.applyPlacemarks(false, getSelectedPlacemark(), currentPlacemark);
            refreshDestination();
        }
    }

    /**
     * Fades the banner as the search bar slides over it: alpha is the fraction of the banner's
     * height still above the bar, e.g. banner y 100, height 80 and bar y 140 give 0.5; the bar
     * below 180 gives 1 and above 100 gives 0.
     */
    private void updateBannerAlpha(TransitBanner transitBanner) {
        if (transitBanner.isBannerVisible() && floatingSearchBar.getVisibility() == View.VISIBLE) {
            float searchBarPos = floatingSearchBar.getY();
            float transitBannerPos = transitBanner.getY() + transitBanner.getMeasuredHeight();
            if (searchBarPos > transitBannerPos) {
                transitBanner.setAlpha(1);
            } else if (searchBarPos < transitBanner.getY()) {
                transitBanner.setAlpha(0);
            } else {
                float alpha = (searchBarPos - transitBanner.getY()) / transitBanner.getMeasuredHeight();
                transitBanner.setAlpha(alpha);
            }
        }
    }

    /**
     * Puts the search bar just above the list's top edge: visible height minus scroll distance
     * minus bar height plus 6 dp, clamped to the bar's minimum top margin, then shifted by the
     * status bar; e.g. 2000 - 1200 - 150 + 18 = 668, plus a 72 px status bar gives 740. At scroll
     * distance 0 it moves up by 16 dp plus contentOffset.
     */
    private void updateSearchBarPosition(int scrollDistance) {
        Context context = getContext();
        if (!isAdded() || context == null) {
            return;
        }
        int height = ViewUtils.INSTANCE.getVisibleHeight(getActivity());
        int statusBarHeight = ViewUtils.INSTANCE.getStatusBarHeight(getActivity());
        float translateY = height - scrollDistance;
        translateY -= floatingSearchBar.getLayoutHeight();
        translateY += DimensionUtils.dpToPixelsInt(6, context);
        translateY = Math.max(floatingSearchBar.getMinTopMargin(), translateY);
        translateY += statusBarHeight;
        if (scrollDistance == 0) {
            translateY -= (DimensionUtils.dpToPixelsInt(16, context) + contentOffset);
        }
        floatingSearchBar.setAnimatedY(translateY);
        // The tag keeps the scroll distance the bar was placed for.
        floatingSearchBar.setTag(scrollDistance);
        floatingSearchBar.invalidate();
    }

    private void showPlacemarkInSearchBar(Placemark placemark) {
        if (placemark != null) {
            floatingSearchBar.setTitlePlacemark(placemark, false);
        }
    }

    /**
     * Moves map controls, animated map view and pin up by half the scroll distance, and gives the
     * map equal top and bottom padding so controls clear the search bar without shifting the map's
     * centre; the spinner container takes the full scroll distance as its height.
     */
    private void updateLayoutOffsets(int scrollDistance, float scrollOffSet) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (getMapControls() != null) {
            getMapControls().setTranslationY(-scrollOffSet);
        }
        if (animatedMapView != null) {
            animatedMapView.setTranslationY(-scrollOffSet);
        }
        if (getMap() != null) {
            int searchBarSize = floatingSearchBar.getVisibility() != View.GONE ? floatingSearchBar.getLayoutHeight() : 0;
            if (scrollDistance == 0) {
                searchBarSize += (DimensionUtils.dpToPixelsInt(16, getContext()) + contentOffset);
            }
            getMap().setPadding(0, searchBarSize + (int) scrollOffSet, 0, searchBarSize + (int) scrollOffSet);
        }
        loadingContainer.getLayoutParams().height = scrollDistance;
        draggingMapPurpleDot.setPadding(0, (int) scrollOffSet, 0, (int) scrollOffSet);
        draggingMapPurpleDot.setTranslationY(-scrollOffSet);
    }

    /**
     * When the user is not tracking and the list already covers the whole screen height, the list
     * is scrolled to row 2 before tracking is toggled.
     */
    private void onSearchCancelled(View v) {
        if (!isTrackingLocation() && getResources().getDisplayMetrics().heightPixels - getScrollDistance(routesRecycleView) <= 0) {
            routesRecycleView.smoothScrollToPosition(2);
        }
        toggleTracking();
    }

    /**
     * Runs when the nearby subscription is disposed, telling the repository to drop route state
     * for the last result.
     */
    private void sendLastResult() {
        if (nearbyResult != null)
            nearbyRepository.clearRoute(nearbyResult);
    }

    /**
     * Stored under "paywall_index" in the "Transit" preferences file with an asynchronous apply.
     */
    private void savePaywallIndex(int paywallIndex) {
        Context context = getContext();
        if (context != null) {
            context.getSharedPreferences("Transit", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("paywall_index", paywallIndex)
                    .apply();
        }
    }

    /**
     * Zeroes lastUpdateTime first so the 20-minute rule in shouldRefreshLocation forces a fetch
     * for this point, then re-arms the first-load scroll.
     */
    protected void loadNearbyAt(LatLng latLng) {
        lastUpdateTime = 0L;
        updateLocation(latLng, CameraUtils.defaultZoom);
        lastUpdateTime = 2 * System.currentTimeMillis();
        enableInitialScroll();
    }

    private void openTripPlan(TripPlan tripPlan) {
        core.showRidingMode(tripPlan, 0);
    }

    /**
     * The billing value becomes contentOffset and the adapter's bottom padding, then the list
     * padding is recomputed.
     */
    private void onPaywallIndexChanged(Integer integer) {
        contentOffset = integer;
        if (routesAdapter != null) {
            routesAdapter.setBottomPadding(integer);
        }
        updateRoutesPadding();
    }

    /**
     * The 500 ms delay from handleNearbyResult can outlive the fragment, hence the guard.
     */
    private void refreshAfterDelay() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        initMapIfReady();
    }

    private void retryFetch() {
        fetchNearbyResults();
    }

    /**
     * Each sign-in document emission triggers a new fetch; the value itself is not used.
     */
    private void onRefreshRequested(Boolean signedIn) {
        fetchNearbyResults();
    }

    private void onSearchBarRefresh(Boolean sharingSystems) {
        floatingSearchBar.updateFavoritePrediction();
    }

    private void refreshSearchBar() {
        floatingSearchBar.invalidate();
        floatingSearchBar.requestLayout();
        floatingSearchBar.updateFavoritePrediction();
    }

    /**
     * Retry on an error banner only hides the banner.
     */
    private void onErrorRetryClicked(View view) {
        updateBanner(false);
    }

    /**
     * End action of the showError slide-out; resetting the translation lets the list reappear at
     * its normal place.
     */
    private void hideRoutesList() {
        routesRecycleView.setVisibility(View.GONE);
        routesRecycleView.setTranslationY(0);
    }

    /**
     * Keeps at most one overlay on the map; a null option just removes the current one.
     */
    private void setTileOverlay(TileOverlayOptions tileOverlay) {
        GoogleMap map = getMap();
        if (map == null) {
            return;
        }
        if (mapTileOverlay != null) {
            mapTileOverlay.remove();
        }
        if (tileOverlay != null) {
            tileOverlay.visible(true);
            mapTileOverlay = map.addTileOverlay(tileOverlay);
        }
    }

    /**
     * Placemark updates without annotation layout types are ignored; others refresh the action
     * sheet with the current marker and location.
     */
    private void updatePlacemarkAnnotation(MapLayer mapLayer, int actionBarHeight, MapLayerActionHandler actionHandler, MapLayerPlacemark placemark) {
        if (placemark == null || placemark.getAnnotationInfo() == null || placemark.getAnnotationInfo()
                .getLayoutTypes() == null) {
            return;
        }
        actionSheetViewModel.showPlacemark(
                mapLayer,
                placemark,
                marker,
                actionBarHeight,
                activity.getLocationOrCurrent(),
                actionHandler
        );
    }

    /**
     * Any change in the bottom inset re-runs the list layout.
     */
    private void onBottomInsetChanged(Integer insetHeight) {
        updateListLayout();
    }

    private void onPlacemarkChanged(Placemark placemark) {
        floatingSearchBar.setSecondaryPlacemark(placemark);
    }

    /**
     * Location availability toggles the search bar's current-location option and the pin's state.
     */
    private void onLocationAvailabilityChanged(Boolean available) {
        floatingSearchBar.setCurrentLocationVisible(available);
        draggingMapPurpleDot.setLocationAvailable(available);
    }

    private void onConnectivityChanged(ConnectivityLiveData.ConnectivityStatus connectivityStatus) {
        updateOfflineBanner(connectivityStatus.isConnected());
    }

    /**
     * Opens the profile with the services currently on screen and the selected placemark's
     * location.
     */
    private void onAvatarClicked(View view) {
        core.showProfile(NearbyScreen.class.getSimpleName(), getVisibleServices(), getSelectedPlacemark().getLocation());
    }

    /**
     * Dispatches on the service type: simple items open on the map, rideshare items plan a trip,
     * routes open the upsell when paywalled or their itinerary otherwise; other types are ignored.
     */
    private void onRouteTapped(Pair<NearbyService, Integer> pair) {
        NearbyService service = pair.component1();
        int position = pair.component2();

        if (service instanceof NearbySimpleItems) {
            AnalyticUtility.getInstance(getContext())
                    .trackNearbyIndex(R.string.stats_nearby_list, R.string.stats_service_tap_nearby_service, service, position);
            openSimpleItem((NearbySimpleItems) service);
        } else if (service instanceof NearbyRideshare) {
            NearbyRideshare nearbyRideshare = (NearbyRideshare) service;
            if (nearbyRideshare.getServiceType() == NearbyRideshare.ServiceType.RIDEHAIL) {
                // A favourite placemark with latitude -1 is treated as no favourite.
                boolean hasFavorite = floatingSearchBar.getFavoritePredictionResult().getPlacemark() != null && floatingSearchBar.getFavoritePredictionResult().getPlacemark().getLatitude() != -1;
                AnalyticUtility.getInstance(getContext())
                        .trackNearbyAction(R.string.stats_nearby_list, R.string.stats_service_tap_nearby_service, service, position, hasFavorite);
            } else {
                AnalyticUtility.getInstance(getContext())
                        .trackNearbyIndex(R.string.stats_nearby_list, R.string.stats_service_tap_nearby_service, service, position);
            }
            planRideshareTrip(nearbyRideshare);
        } else if (service instanceof NearbyRoute) {
            AnalyticUtility.getInstance(getContext())
                    .trackNearbyIndex(R.string.stats_nearby_list, R.string.stats_service_tap_nearby_service, service, position);
            NearbyRoute route = (NearbyRoute) service;
            if (route.getPaywallLimitType() == NearbyRoute.PaywallLimitType.PAYWALLED) {
                core.showUpsell(UpsellScreen.AnalyticSource.NEARBY_PAYWALL);
            } else {
                core.showItineraryDetails(route, getDefaultPlacemark(), RouteDetails.ItinerarySource.NearbyRouteDetails, false);
            }
        }
    }

    private void onLocationUpdateRequested(Boolean refreshRequested) {
        refreshNearbyFromLocation();
    }

    private void onLocationStatusChanged(Boolean locationEnabled) {
        floatingSearchBar.updateFavoritePrediction();
    }

    /**
     * True while an action sheet action is in progress, which hides the list, search bar and pin.
     */
    private void onMapModeChanged(Boolean mapMode) {
        if (mapMode) {
            hideNearbyContent();
        } else {
            showNearbyContent();
        }
    }

    /**
     * If the dialog is still up with no current placemark and nothing to show, a denied result for
     * request code 83 is sent to the activity; the dialog is dismissed in every case.
     */
    private void onPermissionTimeout() {
        if (progressDialog != null && getActivity() != null && getCurrentPlacemark() == null && !hasNearbyItems()) {
            getActivity().onRequestPermissionsResult(83, new String[]{}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        dismissLoadingDialog();
    }

    private void retrySimpleItem(NearbySimpleItems nearbySimpleItems) {
        openSimpleItem(nearbySimpleItems);
    }

    /**
     * Installed only while a placemark marker is shown; a tap on empty map dismisses the action
     * sheet.
     */
    private void onMapTapped(LatLng latLng) {
        actionSheetViewModel.dismiss(getContext());
    }

    private void retryLocationFetch() {
        fetchNearbyResults();
    }

    /**
     * A missing fix counts as stale; e.g. a fix 25 minutes old with a 20-minute limit is stale.
     */
    private boolean isLocationStale(long timeInMillis) {
        return locationViewModel2.getLastKnownLocationLiveData().getValue() == null ||
                System.currentTimeMillis() - locationViewModel2.getLastKnownLocationLiveData().getValue().getTime() > timeInMillis;
    }

    /**
     * Only cleared while tracking, so a destination chosen while panning survives.
     */
    private void clearDestinationPlacemark() {
        if (isTrackingLocation()) {
            destinationPlacemarkLiveData.clear();
        }
    }

    /**
     * Subtracting the list's translation keeps the distance shrinking while showError slides it
     * down. The halving is integer division, e.g. 801 gives an offset of 400.
     */
    void updateListLayout() {
        int scrollDistance = getScrollDistance(routesRecycleView) - (int) routesRecycleView.getTranslationY();
        float scrollOffSet = scrollDistance / 2;
        updateSearchBarPosition(scrollDistance);
        updateLayoutOffsets(scrollDistance, scrollOffSet);
    }

    public static Fragment newInstance() {
        Fragment fragment = new NearbyScreen();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onStateChanged(int state) {
        StubUtility.dispatch(this, state);
    }

    /**
     * Keyed by this fragment's hash code and delivered on the main thread; refreshOnResume fetches
     * on each emission.
     */
    private Observable<Boolean> observeSignIn() {
        return userAccountService.observeDocumentLoaded(hashCode())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Called from handleNearbyResult and the 5 s timer; firstLayoutPending makes the animate-in
     * happen once, and only while the bar is still scaled above 1. On a return visit it restores
     * the bar's scale and title and shows the ticket bar.
     */
    private void updateInitialAnimation() {
        if (firstLayoutPending && floatingSearchBar.getScaleX() > 1) {
            Activity hostActivity = getActivity();
            if (hostActivity == null) {
                return;
            }
            hostActivity.findViewById(R.id.content).setBackgroundResource(R.drawable.loading_background);
            floatingSearchBar.animateIn();
            firstLayoutPending = false;
        } else if (returningToScreen) {
            floatingSearchBar.resetScale();
            floatingSearchBar.showTitle();
            TicketingBusinessService.showTicketBar();
        }
    }

    /**
     * Does nothing without a predicted placemark. While tracking with location available, the
     * prediction becomes the destination before the search opens.
     */
    private void openPredictedTrip() {
        FavoritePredictionResult prediction = floatingSearchBar.getFavoritePredictionResult();
        if (prediction.getPlacemark() == null) {
            return;
        }
        if (isTrackingLocation() && locationViewModel2.getLocationAvailableFlow().getValue()) {
            destinationPlacemarkLiveData.setPlacemark(prediction.getPlacemark());
        }
        AnalyticUtility.getInstance(getActivity())
                .trackPredictionResult(prediction, locationViewModel2.getCurrentPlacemarkFlow().getValue(), floatingSearchBar.getPredictedTripDuration());
        if (floatingSearchBar.getTo() != null) {
            if (floatingSearchBar.getTo().hasValidCoordinates()) {
                // A destination with valid coordinates searches from origin to destination; one
                // missing a favourite type opens the favourite search for that type; otherwise the
                // current origin is passed as the destination with no origin.
                core.showSearchFromAnalytics(prediction, AnalyticsSource.Source.NEARBY, AnalyticsSource.TripPlanner.INSTANT_ETA,
                        floatingSearchBar.getFrom(), floatingSearchBar.getTo(), null);
            } else if (floatingSearchBar.getTo().getMissingFavoriteType() != Placemark.FavoriteType.NONE) {
                core.showFavoriteSearchByType(AnalyticsSource.Source.NEARBY, floatingSearchBar.getTo().getMissingFavoriteType());
            } else {
                core.showSearchFromAnalytics(prediction, AnalyticsSource.Source.NEARBY, AnalyticsSource.TripPlanner.INSTANT_ETA,
                        null, floatingSearchBar.getFrom(), null);
            }
        }
    }

    /**
     * After the base class runs, the user-scrolling flag is cleared. When not tracking, the camera
     * centre becomes the nearby location: updateLocation may refetch, the pan is flagged for
     * analytics, the simulated location is set, and the selected placemark moves to the centre.
     * ConnectingLinesScreen is excluded.
     */
    @Override
    public void onCameraIdle() {
        GoogleMap map = getMap();
        if (map != null && activity != null) {
            CameraPosition position = map.getCameraPosition();
            activity.updateCurrentLocation(position.target);
            refreshDestination();
        }
        super.onCameraIdle();
        userScrolling = false;
        if (map != null) {
            CameraPosition position = map.getCameraPosition();
            Placemark placemark = getCurrentPlacemark();
            if (activity != null) {
                activity.updateCurrentLocation(position.target);
            }
            draggingMapPurpleDot.setTracking(isTrackingLocation());
            if (placemark != null) {
                draggingMapPurpleDot.resetCenterPin();
            }
            if (mapLayerViewModel != null) {
                mapLayerViewModel.onCameraMoved(position);
            }
            if (!isTrackingLocation() && !(this instanceof ConnectingLinesScreen)) {
                updateLocation(position.target, position.zoom);
                lastUpdateTime = System.currentTimeMillis();
                AnalyticUtility.getInstance(getContext()).setPreferenceFlag("panned-nearby-map");
                locationViewModel2.updateRealSimulatedLocation(position.target, false);
                getSelectedPlacemark().setLatitude(position.target.latitude);
                getSelectedPlacemark().setLongitude(position.target.longitude);
            }
        }
    }

    /**
     * Restores the last requested camera, creates the layer view model only when the action sheet
     * is not expanded, and follows the sheet's tile overlay options.
     */
    @Override
    protected void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        if (lastLatLng != null) {
            CameraUtils.moveCamera(map, lastLatLng.latitude, lastLatLng.longitude, mapZoom, false);
        }
        if (getActionSheetState() != ActionSheetState.EXPANDED) {
            mapLayerViewModel = createMapLayerViewModel(map, 1, true);
        }
        mapLayerViewModel.refreshIfReady();
        clearDestinationPlacemark();
        actionSheetViewModel.getTileOverlayOptions().observe(this, this::setTileOverlay);
    }

    /**
     * Search bar clicks open the predicted trip, its drags scroll the list, and touches on the
     * search field reach onClick; a chosen destination updates its title.
     */
    protected void setupSearchBarListeners() {
        destinationPlacemarkLiveData.observe(this, this::showPlacemarkInSearchBar);
        floatingSearchBar.setCancelListener(this::onSearchCancelled);
        floatingSearchBar.setPlacemarkTouchListener(new ClickDetector.GestureListener() {
            @Override
            public void onStateChanged(int state) {
                NearbyScreen.this.onStateChanged(state);
            }

            @Override
            public void onClick(View view) {
                openPredictedTrip();
            }

            @Override
            public void onDrag(float x1, float y1, float x2, float y2, float dx, float dy) {
                NearbyScreen.this.onDrag(x1, y1, x2, y2, dx, dy);
            }
        });
        floatingSearchBar.setSearchTouchListener(this);
    }

    /**
     * A null placemark is ignored. The sheet is opened if missing, the earlier placemark
     * subscription is replaced, updates are read on the io scheduler and applied on the main
     * thread, then the marker, sheet details and layer are applied and any old tile overlay is
     * removed.
     */
    public void showPlacemarkOnMap(MapLayer mapLayer, MapLayerPlacemark placemark, int statsSectionId) {
        if (placemark == null) {
            return;
        }
        if (activity.getPlacemarkActionSheet() == null) {
            openActionSheet();
        }
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        Observable<MapLayerPlacemark> placemarkObservable = mapLayerViewModel.getPlacemarkEvents();
        MapLayerActionHandler actionHandler = MapBusinessService.getLayerOverlay(mapLayer, (TransitActivity) getActivity());
        searchDisposable = placemarkObservable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatedPlacemark -> updatePlacemarkAnnotation(mapLayer, statsSectionId, actionHandler, updatedPlacemark));
        addPlacemarkMarker(placemark, mapLayerViewModel);
        actionSheetViewModel.showPlacemarkDetails(mapLayer, placemark, marker, statsSectionId, activity.getLocationOrCurrent(), actionHandler, (TransitActivity) getActivity());
        mapLayerViewModel.applyLayer(mapLayer);
        if (mapTileOverlay != null) {
            mapTileOverlay.remove();
        }
    }

    /**
     * Re-enables the pin that openActionSheet disabled.
     */
    @Override
    protected void clearRouteMarker() {
        enableMapPointer();
        super.clearRouteMarker();
    }

    /**
     * Clears the old selection first so only one placemark stays highlighted, then lets map taps
     * dismiss the sheet.
     */
    @Override
    protected void addPlacemarkMarker(MapLayerPlacemark placemark, MapLayerViewModel viewModel) {
        clearSelectedPlacemark();
        super.addPlacemarkMarker(placemark, viewModel);
        selectedPlacemark = placemark;
        GoogleMap map = getMap();
        if (map != null) {
            map.setOnMapClickListener(this::onMapTapped);
        }
    }

    void disableMapPointer() {
        draggingMapPurpleDot.setEnableView(false);
    }

    protected void enableMapPointer() {
        draggingMapPurpleDot.setEnableView(true);
    }

    /**
     * Stops tracking and records the point at once; the load starts 500 ms later. Clearing
     * needsLocationRefresh stops the next device fix from restarting tracking.
     */
    public void showNearbyAt(LatLng latLng) {
        setLoadingVisible(true);
        floatingSearchBar.setTitlePlacemark(getSelectedPlacemark(), false);
        needsLocationRefresh = false;
        stopTracking();
        lastLatLng = latLng;
        loading.postDelayed(() -> loadNearbyAt(latLng), 500);
    }

    /**
     * If the action sheet collapses from a loading state, back is consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (actionSheetViewModel.collapseIfLoading(getContext())) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Padding is content height minus contentOffset minus 100 dp; e.g. 2000 - 0 - 300 (at density
     * 3) gives 1700, so the first row starts 1700 px down. The equality check stops the layout
     * pass caused by setPadding from padding again.
     */
    void updateRoutesPadding() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int availableHeight = getContentHeight() - contentOffset;
        int offset = Math.round(DimensionUtils.dpToPixels(100, getActivity()));
        int paddingTop = availableHeight - offset;
        if (routesPaddingTop != paddingTop) {
            routesPaddingTop = paddingTop;
            routesRecycleView.removeOnLayoutChangeListener(this);
            routesRecycleView.setPadding(0, routesPaddingTop, 0, 0);
            routesRecycleView.addOnLayoutChangeListener(this);
            updateListLayout();
        }
    }

    /**
     * Re-adds the selected marker through the base class directly, skipping this class's override
     * so the selection is not cleared first.
     */
    @Override
    protected void onMapRefreshed(Boolean refreshed) {
        super.onMapRefreshed(refreshed);
        if (selectedPlacemark != null) {
            super.addPlacemarkMarker(selectedPlacemark, mapLayerViewModel);
        }
        actionSheetViewModel.refreshData();
    }

    /**
     * The spinner drawable is built on first use. A show request while the action sheet is
     * expanded falls through to the hide branch, and hide requests are ignored while the user is
     * moving the camera.
     */
    protected void setLoadingVisible(boolean visible) {
        ArcSpinnerDrawable drawable = (ArcSpinnerDrawable) loading.getDrawable();
        if (visible && getActionSheetState() != ActionSheetState.EXPANDED) {
            if (drawable == null) {
                float strokeWidth = loading.getResources().getDimension(R.dimen.progress_width);
                drawable = new ArcSpinnerDrawable(ContextCompat.getColor(loading.getContext(), R.color.white), strokeWidth);
                int size = (int) loading.getResources().getDimension(R.dimen.progress_size);
                drawable.setBounds(0, 0, size, size);
                loading.setImageDrawable(drawable);
            }
            drawable.start();
            loadingContainer.setVisibility(View.VISIBLE);
        } else if (!userScrolling) {
            if (drawable != null) {
                drawable.stop();
            }
            loadingContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ConnectingLinesScreen refetches on every call; other screens only when shouldRefreshLocation
     * agrees. If the library is not valid yet, the fetch is retried after 1 s.
     */
    void updateLocation(LatLng latLng, float zoom) {
        if (shouldRefreshLocation(latLng) || this instanceof ConnectingLinesScreen) {
            setLoadingVisible(true);
            lastLatLng = latLng;
            mapZoom = zoom;
            TransitLib instance = TransitLib.getInstance(getActivity());
            instance.setDataReady(false);
            locationViewModel2.updateRealSimulatedLocation(latLng, isTrackingLocation());
            if (instance.isValid()) {
                fetchNearbyResults();
            } else {
                routesRecycleView.postDelayed(this::retryLocationFetch, 1000);
            }
        }
    }

    /**
     * The pin is disabled while a sheet is open; clearRouteMarker enables it again.
     */
    @Override
    protected void openActionSheet() {
        disableMapPointer();
        super.openActionSheet();
    }

    /**
     * When tracking stops, the search bar switches to the selected placemark.
     */
    @Override
    public void stopTracking() {
        super.stopTracking();
        if (floatingSearchBar != null && !(this instanceof ConnectingLinesScreen)) {
            floatingSearchBar.applyPlacemarks(false, getSelectedPlacemark(), getCurrentPlacemark());
        }
    }

    /**
     * Jumps to the real location with a zoom of at least the default, takes the fix time as
     * lastUpdateTime, and clears any destination.
     */
    @Override
    public void startTracking() {
        super.startTracking();
        Location location = locationViewModel2.getRealLocationFlow().getValue();
        if (location != null) {
            float zoom = CameraUtils.defaultZoom;
            if (getMap() != null) {
                zoom = Math.max(zoom, getMap().getCameraPosition().zoom);
            }
            updateLocation(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
            lastUpdateTime = location.getTime();
        }
        if (floatingSearchBar != null && !(this instanceof ConnectingLinesScreen)) {
            floatingSearchBar.applyPlacemarks(true, null, getCurrentPlacemark());
        }
        destinationPlacemarkLiveData.clear();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        super.onCameraMoveStarted(reason);
        // 1: the move was started by a user gesture
        if (reason == 1) {
            userScrolling = true;
            setLoadingVisible(true);
        }
        // The pin's state follows the move reason for every move, not only gestures.
        draggingMapPurpleDot.setPinState(reason);
    }

    /**
     * Injection also runs in onCreate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TransitApp.getComponent().inject(this);
        // The hosting activity reports the height taken at the bottom of the window.
        if (context instanceof InsetProvider) insetProvider = (InsetProvider) context;
    }

    /**
     * Delivered on the main thread; adding a REGION_IN_FLAGSHIP banner empties the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChanged(BannerEventBus.BannerEvent event) {
        if (event.getAction() == BannerEventBus.Action.ADD && event.getFilter() == Banner.Filter.REGION_IN_FLAGSHIP) {
            routesAdapter.clear();
        }
    }

    /**
     * Fills a blank placemark name with a placeholder string before opening the favourite search,
     * which changes the placemark object itself.
     */
    @Override
    public void onClick(View view) {
        Placemark placemark;
        if (isTrackingLocation()) {
            placemark = getCurrentPlacemark();
            if (placemark != null && Strings.isNullOrEmpty(placemark.getName())) {
                placemark.setName(getString(R.string.current_location));
            }
        } else {
            placemark = getSelectedPlacemark();
            if (placemark != null && Strings.isNullOrEmpty(placemark.getName())) {
                placemark.setName(getString(R.string.finding_location));
            }
        }
        core.showFavoriteSearch(floatingSearchBar.getFavoritePredictionResult(), placemark);
        AnalyticUtility.getInstance(getContext()).trackSimpleScreen(getStatsSectionId(), R.string.stats_search_enter);
    }

    /**
     * The list layout is posted so it runs after the new configuration is measured.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateRoutesPadding();
        routesRecycleView.post(this::updateListLayout);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TransitApp.getComponent().inject(this);
        locationViewModel2 = new ViewModelProvider(getActivity()).get(TransitLocationViewModel.class);
    }

    /**
     * A zero-change 1000 ms animator keeps the fragment on screen through the transition; the
     * exiting fragment gets a negative elevation so the entering one draws above it.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        View view = getView();
        if (view != null) {
            view.setElevation(enter ? 0 : -getResources().getDimension(R.dimen.elevation_view_animation));
        }
        return ValueAnimator.ofInt(0, 0).setDuration(1000);
    }

    /**
     * Ends layer subscriptions and the nearby request, which also runs sendLastResult.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapLayerViewModel != null) {
            mapLayerViewModel.disposeSubscriptions();
        }
        if (nearbyDisposable != null) {
            nearbyDisposable.dispose();
        }
    }

    /**
     * Removing the billing observers here is why paywallObserved is reset.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        routesRecycleView.removeOnLayoutChangeListener(this);
        activityViewModel.getBilling().removeObservers(this);
        paywallObserved = false;
    }

    /**
     * Each layout of the list re-derives padding and offsets.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateRoutesPadding();
        updateListLayout();
    }

    /**
     * Cancels repository requests and the pending dialog check. A visible banner becomes
     * INVISIBLE, which onResume looks for to restore it.
     */
    @Override
    public void onPause() {
        updateBanner(false);
        nearbyRepository.cancelRequests();
        handler.removeCallbacks(pendingCheckRunnable);
        if (getBanner() != null && getBanner().isBannerVisible()) {
            getBanner().setVisibility(View.INVISIBLE);
        }
        super.onPause();
    }

    /**
     * Any granted entry counts as granted, and an empty result array as not granted. Code 80
     * reloads calendar events and, like 81, attributes the outcome to the search section; a denied
     * 83 dismisses the loading dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }
        int statsSectionId = getStatsSectionId();
        if (requestCode == 80) {
            calendarEventsManager.loadCalendarEvents();
            statsSectionId = R.string.stats_search;
        } else if (requestCode == 81) {
            statsSectionId = R.string.stats_search;
        } else if (requestCode == 83 && !granted) {
            dismissLoadingDialog();
        }
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            new PermissionUtility(fragmentActivity).onRequestPermissionsResult(requestCode, grantResults, statsSectionId);
        }
    }

    /**
     * refreshOnResume runs before the base class resumes. A banner hidden by onPause is restored
     * unless the sheet is expanded. With Play Services available, the loading-dialog check is
     * posted 2 s later; otherwise the user is prompted to make them available.
     */
    @Override
    public void onResume() {
        routesAdapter.setShowAccessibilityInfo(TransitLib.getInstance(getContext()).getShowAccessibilityInfo());
        refreshOnResume();
        if (getBanner() != null && getBanner().getVisibility() == View.INVISIBLE && getBanner().hasCurrentBanner() && getActionSheetState() != ActionSheetState.EXPANDED) {
            getBanner().setVisibility(View.VISIBLE);
        }
        if (getActivity() instanceof TransitActivity) {
            if (((TransitActivity) getActivity()).isPlayServicesAvailable()) {
                pendingCheckRunnable = this::showLoadingDialogIfNeeded;
                handler.postDelayed(pendingCheckRunnable, 2000);
            } else {
                GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(getActivity());
            }
        }
        super.onResume();
        // Added to disposables so bottom inset changes re-run the list layout.
        disposables.add(insetProvider.observeBottomInset().subscribe(this::onBottomInsetChanged));
        getActivity().supportStartPostponedEnterTransition();
        avatarView.setRoyale(TransitLib.isSubscribedToRoyale());
    }

    /**
     * Padding is computed before the base class starts, and the handler is created here before
     * onResume uses it.
     */
    @Override
    public void onStart() {
        updateRoutesPadding();
        super.onStart();
        if (handler == null) {
            handler = new Handler();
        }
        if (routesAdapter != null) {
            initMapIfReady();
        }
    }

    /**
     * Location and connectivity observers are registered on every view creation. When an adapter
     * already exists and this is not a return to the screen, setup stops after the layout
     * listener.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        routesPaddingTop = 0;
        if (activity != null) {
            activity.setStatsSection(R.string.stats_nearby_map);
        }
        dragToDismissLayout.setIsDragToDismissEnabled(false);
        activityViewModel = new ViewModelProvider(getActivity()).get(AppViewModel.class);
        tripPlanViewModel = new ViewModelProvider(this).get(TripPlanViewModel.class);
        locationViewModel2.getLastKnownLocationLiveData().observe(getViewLifecycleOwner(), this::onLocationUpdate);
        locationViewModel2.getCurrentPlacemarkLiveData().observe(getViewLifecycleOwner(), this::onPlacemarkChanged);
        locationViewModel2.getLocationAvailableLiveData().observe(getViewLifecycleOwner(), this::onLocationAvailabilityChanged);
        connectivityManager.getConnectivityLiveData().observe(this, this::onConnectivityChanged);
        // SNAP_TO_START puts the remembered row at the top when showNearbyContent scrolls back to
        // it.
        smoothScroller = new LinearSmoothScroller(view.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        // The title stays hidden while the bar is still scaled for the first-launch animation.
        if (floatingSearchBar.getScaleX() > 1 && !returningToScreen) {
            floatingSearchBar.findViewById(butterknife.R.id.title).setVisibility(View.INVISIBLE);
        }
        avatarView.setOnClickListener(this::onAvatarClicked);
        routesRecycleView.addOnLayoutChangeListener(this);
        if (routesAdapter != null && !returningToScreen) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = LoadingDialogManager.createLoadingDialog(view.getContext());
        }
        if (routesAdapter == null) {
            routesAdapter = new RouteRecyclerAdapter(TransitLib.getInstance(getContext()).getShowAccessibilityInfo());
            routesAdapter.getActionObservable().subscribe(this::onRouteTapped);
            routesAdapter.getToggleObservable().subscribe(this::onLocationUpdateRequested);
        }
        if (routesRecycleView.getAdapter() == null) {
            layoutManager = new LinearLayoutManager(getContext());
            routesRecycleView.setHasFixedSize(false);
            routesRecycleView.setLayoutManager(layoutManager);
            if (routesRecycleView.getAdapter() == null) {
                routesRecycleView.setAdapter(routesAdapter);
            }
            routesRecycleView.setItemAnimator(null);
        }
        // Removing first keeps the shared scroll listener from being registered twice across view
        // recreations.
        routesRecycleView.removeOnScrollListener(scrollListener);
        routesRecycleView.addOnScrollListener(scrollListener);
        setupSearchBarListeners();
        setupBannerLayoutListener();
        calendarEventsManager.getHasEventsLiveData().observe(this, this::onLocationStatusChanged);
        // On return, the logo animation is skipped and the search bar restored; with the sheet
        // expanded, the bar and list stay hidden. The flag is cleared so later creations take the
        // full path.
        if (returningToScreen) {
            ivTransitLogo.setVisibility(View.GONE);
            updateInitialAnimation();
            floatingSearchBar.updateLocations(destinationPlacemarkLiveData.getValue(), getCurrentPlacemark());
            if (getActionSheetState() == ActionSheetState.EXPANDED) {
                floatingSearchBar.setAlpha(0);
                routesRecycleView.setVisibility(View.INVISIBLE);
            }
            returningToScreen = false;
        } else {
            // On first creation the logo slides 200 px down and fades over 750 ms after a 200 ms
            // delay; once it is gone, the first fetch can proceed.
            ivTransitLogo.animate()
                    .translationY(200)
                    .alpha(0)
                    .setDuration(750)
                    .setStartDelay(200)
                    .setListener(new AnimatorListenerAdapter() {
                        private void onLogoHidden() {
                            ivTransitLogo.setVisibility(View.GONE);
                            fetchNearbyResults();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            onLogoHidden();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            onLogoHidden();
                        }
                    })
                    .start();
        }
        // Fragment-scoped; its action-in-progress LiveData switches between map mode and the list.
        actionSheetViewModel = ViewModelProviders.of(this).get(PlacemarkActionSheetViewModel.class);
        actionSheetViewModel.initViewModel(locationViewModel2);
        actionSheetViewModel.getActionInProgress().observe(this, this::onMapModeChanged);
    }

    /**
     * Drags on the search bar scroll the list by the same vertical amount.
     */
    @Override
    public void onDrag(float x1, float y1, float x2, float y2, float dx, float dy) {
        routesRecycleView.scrollBy(0, (int) dy);
    }

    /**
     * Subscribes to sign-in updates that each refetch, and reapplies the simulated location when
     * the user had panned. A 20-minute-old update sets needsLocationRefresh. The activity's
     * "needs_nearby_refresh" extra is read and removed so it applies once.
     */
    public void refreshOnResume() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        disposables.add(observeSignIn().subscribe(this::onRefreshRequested));
        if (!isTrackingLocation() && lastLatLng != null) {
            locationViewModel2.updateRealSimulatedLocation(new LatLng(lastLatLng.latitude, lastLatLng.longitude), isTrackingLocation());
        }
        if (lastUpdateTime < System.currentTimeMillis() - (20 * 60 * 1000)) {
            needsLocationRefresh = true;
        }

        disposables.add(TransitLib.sharingSystemSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchBarRefresh));
        floatingSearchBar.post(this::refreshSearchBar);

        boolean needsNearbyRefresh = false;
        if (getActivity() != null && getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            needsNearbyRefresh = intent.getBooleanExtra("needs_nearby_refresh", false);
            intent.removeExtra("needs_nearby_refresh");
        }


        // The existing list is reused, with only visible-row tracking rerun, when it has rows, the
        // library is neither data-ready nor activity-visible, a subscription and result exist and
        // no refresh was asked for; otherwise a new fetch starts.
        if (routesAdapter != null && routesAdapter.getItemCount() >= 1 &&
                !TransitLib.getInstance(getContext()).isDataReady() &&
                !TransitLib.getInstance(getContext()).isActivityVisible() &&
                nearbyDisposable != null && nearbyResult != null && !needsNearbyRefresh) {
            trackVisibleRoutes();
        } else {
            fetchNearbyResults();
        }

        routesRecycleView.post(this::updateListLayout);
    }

    /**
     * A null fix is ignored. With needsLocationRefresh set, tracking starts and a fetch runs
     * before the base class sees the fix, and the first tracked fix then forces updateLocation at
     * default zoom and clears the flag. Later fixes refresh only under shouldRefreshLocation,
     * keeping the current camera zoom.
     */
    @Override
    public void onLocationUpdate(Location location) {
        if (location == null) {
            return;
        }
        if (needsLocationRefresh) {
            startTracking();
            fetchNearbyResults();
        }
        super.onLocationUpdate(location);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        float zoom = CameraUtils.defaultZoom;
        if (needsLocationRefresh && isTrackingLocation()) {
            needsLocationRefresh = false;
            updateLocation(latLng, zoom);
            lastUpdateTime = location.getTime();
        } else if (isTrackingLocation() && shouldRefreshLocation(latLng)) {
            zoom = getMap() != null ? getMap().getCameraPosition().zoom : zoom;
            updateLocation(latLng, zoom);
            lastUpdateTime = location.getTime();
        }
    }

    /**
     * The listener stays registered, so every banner layout pass recomputes its alpha.
     */
    protected void setupBannerLayoutListener() {
        TransitBanner banner = getBanner();
        if (banner != null) {
            banner.getViewTreeObserver()
                    .addOnGlobalLayoutListener(() -> updateBannerAlpha(banner));
        }
    }

    /**
     * Ignored while the fragment is not visible. A null error, or a camera zoomed out below
     * DimenConstants.defaultValue, hides the banner. Title and message come from the error's
     * resource ids unless given, with -1 meaning none; afterwards the list slides down by its
     * scroll distance and is hidden.
     */
    public void showError(ErrorType errorType, String title, String errorMessage) {
        if (!isVisible()) {
            return;
        }
        if (errorType == null || (getMap() != null && getMap().getCameraPosition().zoom < DimenConstants.defaultValue)) {
            updateBanner(false);
            return;
        }
        int errorTitle = errorType.getTitleId();
        int errorMessageId = errorType.getMessageId();
        if (errorTitle != -1 && title == null) {
            title = getString(errorTitle);
        }
        if (errorMessageId != -1 && errorMessage == null) {
            errorMessage = getString(errorMessageId);
        }
        View.OnClickListener clickListener = null;
        switch (errorType) {
            case NO_OFFLINE_DATA_ERROR:
                // These messages are formatted with the app name.
                errorMessage = getString(errorMessageId, super.getString(R.string.app_name));
                break;
            case TIMEOUT:
                errorMessage = getString(errorMessageId, super.getString(R.string.app_name));
            // TIMEOUT falls through here, so it gets both the formatted message and the retry
            // listener.
            case NO_INTERNET:
                clickListener = this::onErrorRetryClicked;
                break;
            case REGION_UNSUPPORTED:
                if (!isBannerVisible() && !regionUnsupportedShown) {
                    regionUnsupportedShown = true;
                    AnalyticUtility.getInstance(getActivity())
                            .trackSimpleScreen(R.string.stats_unsupported_region, R.string.stats_unsupported_region_banner_shown);
                }
                // Only flagship builds get a click handler; others show the title with no message.
                if (TransitLib.getInstance(getActivity()).isFlagship()) {
                    clickListener = new UnsupportedRegionHandler((TransitActivity) getActivity());
                } else {
                    errorMessage = null;
                }
                break;
            case SERVER_ERROR:
                if (!serverErrorShown) {
                    serverErrorShown = true;
                    AnalyticUtility.getInstance(getActivity())
                            .trackSimpleScreen(R.string.stats_server_error, R.string.stats_server_error_banner_shown);
                }
                break;
            default:
                break;
        }
        showWarningBanner(title, errorMessage, clickListener);
        // Search bar and map offsets are laid out as if the list were fully collapsed.
        updateSearchBarPosition(0);
        updateLayoutOffsets(0, 0);
        routesRecycleView.animate()
                .translationY(getScrollDistance(routesRecycleView))
                .withEndAction(this::hideRoutesList)
                .start();
    }

    /**
     * Shared list listener: every scroll step re-runs the layout, and each settled scroll records
     * visible rows and requests their route data.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                trackVisibleRoutes();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateListLayout();
        }
    };
}
