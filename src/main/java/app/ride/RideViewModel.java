/*
 * Holds at most one TransitRide and exposes it to the UI as plain getters plus RxJava subjects.
 * createRide (or restoreRide) builds the ride from a Bundle. Until then, the getters return a
 * fallback such as null, 0, false or WALK. The ride reports changes through a single private
 * RideEventForwarder, which pushes each change into the matching public subject; views subscribe
 * to those subjects. Booking a rideshare runs from showRideshareConfirmation to connectRideshare,
 * which either opens the request-ride screen or asks RideRideshareAuth to sign in. Sign-in also
 * gets a callback that fetches a deep-link config and launches the provider app or offers its
 * download.
 */
package app.ride;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;

import app.rideshare.RideshareAuth;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.calvalio.CAL.R;
import com.calvalio.droid.go.dialog.GoStatsBottomSheet;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.model.CustomRidingModeAction;
import com.calvalio.droid.shared.model.cpp.AlternateRoute;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareDeepLinkingConfig;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.riding.BannerViewModel;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats;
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
import com.calvalio.droid.shared.model.cpp.riding.TransitRide;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;
import com.calvalio.droid.shared.model.stats.InstalledApp;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.CalendarEventsManager;

import io.reactivex.subjects.PublishSubject;

import nearby.rideshare.RideshareSource;

import io.reactivex.Completable;

import schedulers.SchedulerProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RideViewModel extends AndroidViewModel {
    /**
     * These three fields are filled by the app component's inject call in the constructor or by
     * the RideViewModelWiring setters. They are protected so that the wiring class in this package
     * can assign them.
     */
    protected CalendarEventsManager calendarEventsManager;
    protected ScreenNavigator rideshareTracker;
    protected RideshareSource rideshareRepository;
    /**
     * Stays null until createRide runs. Most public methods check it first, so they simply do
     * nothing or return a default before a ride exists.
     */
    public TransitRide ride;

    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a view that subscribes
     * after a change still gets the current model.
     */
    public io.reactivex.subjects.BehaviorSubject<MinibarViewModel> minibarModels = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<ListViewModel> listModels = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<MapViewModel> mapModels = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]>> mapPlacemarks = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<BannerViewModel> banners = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<LatLngBounds> mapBounds = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<RideState> rideStates = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * A PublishSubject delivers only to observers subscribed at the moment of emission. A prompt
     * emitted while nothing listens is therefore not replayed later.
     */
    public PublishSubject<RidePrompt> prompts = PublishSubject.create();
    public io.reactivex.subjects.BehaviorSubject<Pair<CrowdsourceLiveStats, Avatar>> liveStats = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<RupeeBadge> rupeeBadges = io.reactivex.subjects.BehaviorSubject.create();
    public io.reactivex.subjects.BehaviorSubject<Boolean> boolEvents = io.reactivex.subjects.BehaviorSubject.create();
    public PublishSubject<Long> alternativeTripPlanRequests = PublishSubject.create();
    public io.reactivex.subjects.BehaviorSubject<TripPlan> useAlternativeTripPlans = io.reactivex.subjects.BehaviorSubject.create();
    public PublishSubject<Long> serviceAlertRequests = PublishSubject.create();
    public io.reactivex.subjects.BehaviorSubject<TripPlan> tripPlans = io.reactivex.subjects.BehaviorSubject.create();

    /**
     * restoreRide sets this before calling createRide, which hands it to TransitRide. Until set,
     * it is 0.
     */
    private int selectedIndex;
    /**
     * Created once per view model and reused by every ride built here. Its placemark map therefore
     * carries over from one createRide call to the next.
     */
    private final RideEventForwarder observer;

    public RideViewModel(Application application) {
        super(application);
        // Injection must run before the forwarder is built and before any method reads the
        // injected fields.
        TransitApp.getComponent().inject(this);
        observer = new RideEventForwarder(this);
    }

    private static void noOp() {
    }

    /**
     * Computes the screen width in dp minus padding and margin on both sides, rounded. For
     * example, 1080 px at density 2.625 is about 411.4 dp. If padding plus margin came to 63 px,
     * then 126 px / 2.625 = 48 dp, and round(363.4) gives 363.
     */
    private int getAvailableWidthDp() {
        Resources resources = getApplication().getResources();
        float widthDp = resources.getDisplayMetrics().widthPixels / resources.getDisplayMetrics().density;
        // getDimension returns pixels, so both sides are summed and then divided by density to
        // match widthDp.
        float paddingDp = (resources.getDimension(R.dimen.five_o_padding) + resources.getDimension(R.dimen.five_o_margin)) * 2 / resources.getDisplayMetrics().density;
        return Math.round(widthDp - paddingDp);
    }

    /**
     * The return value tells the caller whether a ride existed to update.
     */
    public boolean forceUpdate() {
        if (ride != null) {
            ride.forceUpdate();
            return true;
        }
        return false;
    }

    public int getAlarmOffset() {
        return ride != null ? ride.getAlarmOffset() : 0;
    }

    public float getEstimatedWalkDuration() {
        return ride != null ? ride.getEstimatedWalkDuration() : 0.0f;
    }

    public String getFirstStopName() {
        return ride != null ? ride.getFirstStopName() : null;
    }

    public TripPlan.ItineraryType getItineraryType() {
        // WALK is the fallback both when there is no ride and when the ride has no trip plan.
        return ride != null && ride.tripPlan != null ? ride.tripPlan.itineraryType : TripPlan.ItineraryType.WALK;
    }

    /**
     * Returns the service of the first leg whose service is a NearbyRoute, stopping at that leg.
     * With no ride, no plan or no such leg, the fallback is returned unchanged. showStatsSheet
     * passes null as the fallback.
     */
    public NearbyService findNearbyRoute(NearbyService fallback) {
        NearbyService result = fallback;
        if (ride != null && ride.tripPlan != null) {
            for (Leg leg : ride.tripPlan.legs) {
                if (leg.service instanceof NearbyRoute) {
                    result = leg.service;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds a fresh list on each call in leg order, skipping legs with no service. With no ride
     * or plan, the list is empty rather than null.
     */
    public List<NearbyService> getRideServices() {
        List<NearbyService> services = new ArrayList<>();

        if (this.ride != null && this.ride.tripPlan != null) {
            for (Leg leg : this.ride.tripPlan.legs) {
                if (leg.service != null) {
                    services.add(leg.service);
                }
            }
        }

        return services;
    }

    public TripPlan getTripPlan() {
        if (ride != null) {
            return ride.tripPlan;
        }
        return null;
    }

    public RideshareProduct getProduct() {
        if (ride != null && ride.tripPlan != null) {
            return ride.tripPlan.getProduct();
        }
        return null;
    }

    public int getRideContext() {
        return ride != null ? ride.context : 0;
    }

    public int getWalkDuration() {
        return ride != null ? ride.walkDuration : 0;
    }

    /**
     * Logs the request stats with booked = true before any sign-in check, so the event is recorded
     * even if sign-in is later cancelled.
     */
    public void connectRideshare(FragmentActivity activity, RideshareSelectionLegViewModel legViewModel) {
        final RideshareAuth rideshareAuth = RideshareAuth.getInstance(activity);
        final RideshareTrip trip = legViewModel.getProductPicker().getTrip();
        final RideshareProduct product = trip.getProduct();
        sendRideshareRequestStats(trip, true);
        // When already signed in to the product's sharing system, the request-ride screen opens at
        // once. Otherwise the same screen opens from onSignedIn.
        if (rideshareAuth.isSignedIn(product.getSystemIdentifier())) {
            rideshareTracker.showRequestRide(
                trip.getOrigin(),
                trip.getDestination(),
                product,
                R.string.stats_trip_plan_details,
                getItineraryType() == TripPlan.ItineraryType.MULTIMODAL,
                tripPlans
            );
        } else {
            final SharingSystemIdentifier systemIdentifier = product.getSystemIdentifier();
            rideshareAuth.requestAuth(
                systemIdentifier,
                new RideshareAuth.SignInListener() {
                    @Override
                    public void onSignedIn(SharingSystemIdentifier systemIdentifier, String accessToken) {
                        rideshareTracker.showRequestRide(
                            trip.getOrigin(),
                            trip.getDestination(),
                            trip.getProduct(),
                            R.string.stats_trip_plan_details,
                            getItineraryType() == TripPlan.ItineraryType.MULTIMODAL,
                            tripPlans
                        );
                    }

                    // Cancelling sign-in does nothing further.
                    @Override
                    public void onCancelled() {
                    }
                },
                () -> fetchAndLaunchConfig(systemIdentifier, product, trip, activity),
                R.string.stats_trip_plan_details
            );
        }
    }

    /**
     * selectedIndex must be stored before createRide, because createRide reads it when building
     * the TransitRide. The trip plan comes from the "trip" key, and no alternative plan is used.
     */
    public void restoreRide(Bundle bundle, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.createRide(bundle, (TripPlan) bundle.getSerializable("trip"), null);
    }

    /**
     * Replaces the current ride with a new one built from the bundle's "context", "service" and
     * "stop" entries, the given plans, the shared forwarder and the current available width.
     */
    public void createRide(Bundle bundle, TripPlan tripPlan, TripPlan alternativeTripPlan) {
        int rideContext = bundle.getInt("context");
        NearbyService service = (NearbyService) bundle.getSerializable("service");
        Stop stop = (Stop) bundle.getSerializable("stop");
        // This is true only for a NearbyRoute service that is a stop pattern or shows several
        // headsigns. A null or non-route service gives false, because instanceof fails.
        boolean showAllHeadSigns = service instanceof NearbyRoute && (((NearbyRoute) service).isStopPattern() || ((NearbyRoute) service).isShowingMultipleHeadsigns());
        ride = new TransitRide(tripPlan, rideContext, stop, showAllHeadSigns, alternativeTripPlan, observer, selectedIndex, getAvailableWidthDp());
    }

    public boolean isArrivingAtFinalStop() {
        return ride != null && ride.isArrivingOrArrivedAtFinalStop();
    }

    public boolean isRideshare() {
        return ride != null && ride.tripPlan != null && ride.tripPlan.isRideshare();
    }

    public boolean isRideStarted() {
        return ride != null && ride.isStarted;
    }

    public void emitFlag(boolean flag) {
        boolEvents.onNext(flag);
    }

    public void sendRideshareRequestStats(RideshareTrip trip, boolean booked) {
        if (ride != null && ride.tripPlan.isRideshare()) {
            ride.sendRequestRideStats(trip, booked);
        }
    }

    public void setAlarmOffset(int alarmOffset) {
        if (ride != null) {
            ride.setAlarmOffset(alarmOffset);
        }
    }

    /**
     * With no ride, the error comes back as a failed Completable instead of being thrown. Callers
     * see it in their onError handler.
     */
    public Completable setDestination(Placemark destination) {
        if (ride != null) {
            return ride.setDestination(destination);
        }
        return Completable.error(new NullPointerException());
    }

    /**
     * Offers the calendar's placemarks as candidate destinations. Success is ignored, and a
     * failure reaches showRequestError on the scheduler's thread.
     */
    public void guessRideshareDestination() {
        if (ride != null && ride.tripPlan.isRideshare()) {
            RideViewModel viewModel = this;
            ride
                .setRideshareGuessedDestination(calendarEventsManager.getPlacemarkList())
                .observeOn(SchedulerProvider.scheduler())
                .subscribe(
                    () -> noOp(),
                    (ex) -> viewModel.showRequestError(ex)
                );
        }
    }

    public void setRideIsMission() {
        ride.setRideIsMissionPermission();
    }

    /**
     * The action payload must be a RideshareSelectionLegViewModel. Any other type fails the cast
     * with a ClassCastException.
     */
    public void setRideshareTripFrom(CustomRidingModeAction action) {
        RideshareSelectionLegViewModel rideshareSelectionLegViewModel = (RideshareSelectionLegViewModel) action.payload;
        RideshareTrip trip = rideshareSelectionLegViewModel.getProductPicker().getTrip();
        ride.setRideshareTrip(trip.getProduct(), trip.getOrigin(), trip.getDestination());
    }

    public void setWalkDuration(int walkTime) {
        if (ride != null) {
            ride.setWalkDuration(walkTime);
        }
    }

    /**
     * Passes the liveStats and rupeeBadges subjects themselves rather than their current values,
     * together with the first NearbyRoute service or null.
     */
    public void showStatsSheet(FragmentActivity activity, CrowdsourceLiveStats stats, Avatar lastAvatar) {
        GoStatsBottomSheet.showCrowdSheet(
            activity,
            findNearbyRoute(null),
            stats.routeStats,
            stats.usersHelpedTotal,
            liveStats,
            rupeeBadges,
            R.string.stats_trip_plan_details,
            lastAvatar
        );
    }

    public void showOverlappingLinesDialog() {
        ride.showOverlappingLinesDialog(observer);
    }

    /**
     * Only a PackageRequestError produces a dialog. Any other error is dropped without a message.
     */
    private void showRequestError(Throwable throwable) {
        if (throwable instanceof PackageRequestError) {
            new RideshareMessageDialog.ErrorDialogBuilder(getApplication().getApplicationContext())
                .createDialog((PackageRequestError) throwable);
        }
    }

    public void showRideshareConfirmation(final FragmentActivity activity, final RideshareSelectionLegViewModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.rideshare_confirmation_title);
        builder.setMessage(R.string.rideshare_confirmation_message);
        RideViewModel viewModel = this;
        // The positive button routes through onConfirmRideshare, which starts connectRideshare.
        builder.setPositiveButton(R.string.rideshare_confirmation_action, (dialog, which) -> viewModel.onConfirmRideshare(activity, model, dialog, which));
        builder.setNegativeButton(R.string.rideshare_wait_action, RideViewModel::dismissDialog);
        AlertDialog dialog = builder.create();
        // AlertDialog.getButton returns the button only once the dialog is shown. That is why the
        // colouring waits for the show listener.
        dialog.setOnShowListener(di -> colorConfirmButton(dialog, model, activity, di));
        dialog.show();
    }

    private void onConfirmRideshare(FragmentActivity activity, RideshareSelectionLegViewModel model, DialogInterface dialog, int which) {
        // Only the positive button starts the booking, yet the dialog is dismissed for any button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            connectRideshare(activity, model);
        }
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void colorConfirmButton(AlertDialog dialog, RideshareSelectionLegViewModel model, FragmentActivity activity, DialogInterface di) {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(model.getButton().getTextColor().get(activity));
    }

    public void tapAlternativePlan() {
        if (ride != null) {
            ride.tapAlternativeTripPlan();
        }
    }

    public void reportUserAction(long actionId) {
        if (ride != null) {
            ride.userPerformedAction(actionId);
        }
    }

    public void cleanup() {
        if (ride != null) {
            ride.cleanup();
        }
    }

    private void fetchAndLaunchConfig(
            SharingSystemIdentifier systemIdentifier,
            RideshareProduct product,
            RideshareTrip trip,
            FragmentActivity activity
    ) {
        // The Consumer lambdas may throw checked exceptions, which is what lets
        // launchOrPromptService declare JSONException. RxJava routes such a throw to the error
        // consumer, where showPackageError ignores anything that is not a PackageRequestError.
        rideshareRepository
            .getDeepLinkingConfig(systemIdentifier, product, trip.getOrigin(), trip.getDestination()).subscribe(config -> launchOrPromptService(activity, product, trip, config), error -> showPackageError(activity, error));
    }

    private static void launchOrPromptService(
            FragmentActivity activity,
            RideshareProduct product,
            RideshareTrip trip,
            RideshareDeepLinkingConfig config
    ) throws JSONException {
        // If the provider's app is installed, the launch is logged with the action URL, the
        // request is recorded with the flag true, and the URL is opened with ACTION_VIEW.
        // Otherwise a dialog built from the config offers the download.
        if (InstalledApp.isInstalled(activity, product.getPackageName())) {
            JSONObject jsonObject = AnalyticUtility.getInstance(activity).buildRideshareProperties(product);
            jsonObject.put(activity.getString(R.string.stats_property_url), config.getActionUrl());
            AnalyticUtility.getInstance(activity).trackWithProperties(
                R.string.stats_trip_plan_details,
                R.string.stats_service_action_launch_service_app,
                jsonObject
            );
            StatsManager.obtain(activity).recordRideshareRequest(
                trip.getOrigin(),
                trip.getDestination(),
                product,
                true
            );
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(config.getActionUrl()));
            activity.startActivity(intent);
        } else {
            // The service app is missing: offer to download it
            RideshareMessageDialog.ErrorDialogBuilder builder = new RideshareMessageDialog.ErrorDialogBuilder(activity);
            // The listener runs when the download dialog reports a result.
            builder.setResultListener((requestCode, resultCode) -> handleDownloadResult(activity, product, trip, requestCode, resultCode));
            builder.createDialog(config);
        }
    }

    /**
     * Guarded by the RESULT_OK comparison, this logs a download event and records the request with
     * the flag false, unlike the true used on the launch path.
     */
    private static void handleDownloadResult(FragmentActivity activity, RideshareProduct product, RideshareTrip trip, int resultCode, String resultCode1) {
        if (resultCode == Activity.RESULT_OK) {
            JSONObject jsonObject = AnalyticUtility.getInstance(activity).buildRideshareProperties(product);
            AnalyticUtility.getInstance(activity).trackWithProperties(R.string.stats_trip_plan_details, R.string.stats_service_action_download_service_app, jsonObject);
            StatsManager.obtain(activity).recordRideshareRequest(trip.getOrigin(), trip.getDestination(), product, false);
        }
    }

    private static void showPackageError(FragmentActivity activity, Throwable error) {
        if (error instanceof PackageRequestError) {
            new RideshareMessageDialog.ErrorDialogBuilder(activity).createDialog((PackageRequestError) error);
        }
    }

    /**
     * Opens the rideshare search for the first leg that has a rideshare product, then stops; later
     * rideshare legs are ignored. A missing ride or trip plan throws a NullPointerException.
     */
    public void launchSearchForLeg(Fragment fragment) {
        for (Leg leg : ride.tripPlan.legs) {
            if (leg.rideshareProduct != null) {
                Intent intent = SearchScreen.rideshareIntentFor(getApplication(), leg);
                fragment.startActivityForResult(intent, 7);
                break;
            }
        }
    }

    /**
     * Static, so it keeps an explicit owner reference. Each TransitRide.Observer callback turns
     * into one onNext on the owner's subjects.
     */
    private static class RideEventForwarder implements TransitRide.Observer {
        private final Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]> placemarksByType = new HashMap<>();
        private final RideViewModel owner;

        RideEventForwarder(RideViewModel owner) {
            this.owner = owner;
        }

        @Override
        public void onBannerViewModelChanged(BannerViewModel bannerViewModel) {
            // Attaches the current ride to the banner. RxJava 2 rejects null in onNext, so a null
            // banner becomes a placeholder with id -1 instead.
            if (bannerViewModel != null) {
                bannerViewModel.ride = owner.ride;
                owner.banners.onNext(bannerViewModel);
            } else {
                owner.banners.onNext(new BannerViewModel(-1L, null, null, false));
            }
        }

        @Override
        public void onCrowdsourceLiveStatsChanged(CrowdsourceLiveStats stats, Avatar avatar) {
            owner.liveStats.onNext(new Pair<>(stats, avatar));
        }

        /**
         * Dismissal travels on the same prompts stream as the presentations from
         * onPresentAlternateRoutes and onPromptForDestinationStop.
         */
        @Override
        public void onDismissAlternateRoutes() {
            owner.prompts.onNext(new RidePrompt(3));
        }

        @Override
        public void onListViewModelChanged(ListViewModel listViewModel) {
            owner.listModels.onNext(listViewModel);
        }

        @Override
        public void onMapPlacemarksViewModelChanged(int type, PlacemarkViewModel[] placemarks) {
            // The int is used as an ordinal of PlacemarkViewModelType, so a value outside the
            // enum's range throws ArrayIndexOutOfBoundsException.
            PlacemarkViewModel.PlacemarkViewModelType key = PlacemarkViewModel.PlacemarkViewModelType.values()[type];
            // Keeps the latest array for each type. For example, after type 0 and then type 1
            // arrive, the second emission holds both entries.
            placemarksByType.put(key, placemarks);
            // A copy is emitted so that later puts cannot change a map a subscriber already
            // received.
            owner.mapPlacemarks.onNext(new HashMap<>(placemarksByType));
        }

        @Override
        public void onMapRegionViewModelChanged(double northEastLatitude, double northEastLongitude, double southWestLatitude, double southWestLongitude) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(new LatLng(northEastLatitude - southWestLatitude / 2, northEastLongitude - southWestLongitude / 2));
            builder.include(new LatLng(northEastLatitude + southWestLatitude / 2, northEastLongitude + southWestLongitude / 2));
            LatLngBounds bounds = builder.build();
            owner.mapBounds.onNext(bounds);
        }

        @Override
        public void onMapViewModelChanged(MapViewModel mapViewModel) {
            owner.mapModels.onNext(mapViewModel);
        }

        @Override
        public void onMinibarViewModelChanged(MinibarViewModel minibarViewModel) {
            owner.minibarModels.onNext(minibarViewModel);
        }

        @Override
        public void onPresentAlternateRoutes(AlternateRoute[] alternateRoutes, boolean highlight) {
            owner.prompts.onNext(new RidePrompt(0, alternateRoutes, highlight));
        }

        @Override
        public void onPresentAlternativeTripPlan(Long tripPlanId) {
            owner.alternativeTripPlanRequests.onNext(tripPlanId);
        }

        @Override
        public void onPresentServiceAlerts(Long serviceAlertId) {
            owner.serviceAlertRequests.onNext(serviceAlertId);
        }

        @Override
        public void onPromptForDestinationStop(Long legId) {
            owner.prompts.onNext(new RidePrompt(1, legId));
        }

        @Override
        public void onRideCompleted(int legIndex, int stopIndex, CrowdsourceLiveStats stats) {
            owner.rideStates.onNext(new RideState(stopIndex, legIndex, stats));
        }

        @Override
        public void onRupeeBadgeViewModelChanged(RupeeBadge rupeeBadge) {
            owner.rupeeBadges.onNext(rupeeBadge);
        }

        @Override
        public void onUseAlternativeTripPlan(TripPlan tripPlan) {
            owner.useAlternativeTripPlans.onNext(tripPlan);
        }
    }
}
