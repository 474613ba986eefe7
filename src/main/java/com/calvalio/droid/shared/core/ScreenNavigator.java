/*
 * Turns navigation calls into events rather than performing fragment transactions itself. Most
 * show methods build a screen through its factory and publish it on fragmentEvents. Riding-mode
 * screens go out on screenEvents, and ride-switch confirmations go out on tripPlanEvents; whoever
 * subscribes to the three getters decides how to display them. The subjects are PublishSubjects,
 * so a request made while nothing is subscribed is dropped. currentScreen weakly tracks the last
 * riding-mode screen shown, so later requests can reuse it or wait until the active ride has been
 * confirmed before switching.
 */
package com.calvalio.droid.shared.core;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;
import com.calvalio.droid.account_history.AccountHistoryScreen;
import com.calvalio.droid.alert.ServiceAlertsScreen;
import com.calvalio.droid.alternative_trip_plan.AlternativeTripPlanScreen;
import com.calvalio.droid.choose_on_map.ChooseOnMapScreen;
import com.calvalio.droid.go.RidingModeScreen;
import com.calvalio.droid.nearby.ConnectingLinesScreen;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.profile.ProfileRouteDetailFragment;
import com.calvalio.droid.profile.UserPreferencesScreen;
import com.calvalio.droid.profile.viewmodel.SectionMode;
import com.calvalio.droid.request_ride.RequestRideScreen;
import com.calvalio.droid.routedetails.RouteDetailsScreen;
import com.calvalio.droid.royale.AppThemePickerScreen;
import com.calvalio.droid.royale.AvatarPickerScreen;
import com.calvalio.droid.royale.InterstitialUpsellScreen;
import com.calvalio.droid.royale.LeaderboardScreen;
import com.calvalio.droid.royale.UpsellScreen;
import com.calvalio.droid.schedule.SchedulesScreen;
import com.calvalio.droid.search.SearchScreen;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.ConnectingLines;
import com.calvalio.droid.shared.model.cpp.FavoritePredictionResult;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.RouteDetails;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.service.RidingModeService;
import com.calvalio.droid.shared.util.ColorUtils;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import io.reactivex.Observable;

public class ScreenNavigator {
    /**
     * Carries general screens. A PublishSubject delivers only to observers subscribed at the
     * moment of emission and replays nothing.
     */
    private final Subject<FragmentRequest> fragmentEvents = PublishSubject.create();
    private final Subject<TripPlanRequest> tripPlanEvents = PublishSubject.create();
    /**
     * Riding-mode screens travel here, separately from general screens, so a subscriber can handle
     * them differently.
     */
    private final Subject<FragmentRequest> screenEvents = PublishSubject.create();

    /**
     * Held weakly so the navigator does not keep a discarded screen alive. get() returns null
     * before any screen is recorded or after collection, and callers treat that as no screen.
     */
    protected WeakReference<RidingModeScreen> currentScreen = new WeakReference<>(null);

    /**
     * Runs when a TripPlanRequest completes. Only a success value of TRUE proceeds, so false, null
     * or an error leaves the current ride and screen untouched, and the throwable is not used. The
     * old ride is stopped and finished before the new screen is shown.
     */
    private void onRidingModeSwitched(RidingModeScreen prevRidingScreen, RidingModeScreen nextRidingScreen, Boolean success, Throwable throwable) {
        if (Boolean.TRUE.equals(success)) {
            prevRidingScreen.stopRide();
            prevRidingScreen.finishRide();
            this.showRidingModeScreen(nextRidingScreen);
        }
    }

    /**
     * Opens the url in a browser custom tab whose toolbar takes the colorPrimary attribute
     * resolved from the given context's theme.
     */
    static public void openCustomTab(Context context, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ColorUtils.resolveThemeColor(context, R.attr.colorPrimary));
        CustomTabsIntent intent = builder.build();
        intent.launchUrl(context, Uri.parse(url));
    }

    /**
     * Every general screen request passes through here onto fragmentEvents.
     */
    private void emit(FragmentRequest fragmentRequest) {
        this.fragmentEvents.onNext(fragmentRequest);
    }

    /**
     * Arguments are created when missing so that the putBoolean below cannot hit a null Bundle.
     * currentScreen is updated before the isAdded check, so it points at this screen on both
     * branches. A screen that is not yet added gets the start_go flag and is published on
     * screenEvents. An already attached screen is not published again and only shows its
     * onboarding dialog.
     */
    private void showRidingModeScreen(RidingModeScreen ridingModeScreen) {
        if (ridingModeScreen.getArguments() == null) {
            ridingModeScreen.setArguments(new Bundle());
        }
        currentScreen = new WeakReference<>(ridingModeScreen);
        if (!ridingModeScreen.isAdded()) {
            ridingModeScreen.getArguments().putBoolean("start_go", true);
            this.screenEvents.onNext(new FragmentRequest(ridingModeScreen));
        } else {
            ridingModeScreen.showOnboardingDialog();
        }
    }

    /**
     * The subject is passed to the new screen as given; this navigator neither subscribes to it
     * nor completes it.
     */
    public void showRequestRide(Placemark start, Placemark end, RideshareProduct product, int fromTripPlan, boolean fromRiding, Subject<TripPlan> subject) {
        Fragment requestFragment = RequestRideScreen.newInstance(start, end, product, fromTripPlan, fromRiding, subject);
        emit(new FragmentRequest(requestFragment));
    }

    /**
     * Unlike showNewRidingMode and switchRidingMode, this publishes a fresh screen without
     * recording it in currentScreen. getCurrentRidingScreen and later switches therefore do not
     * see it.
     */
    public void showRidingMode(TripPlan tripPlan, int fromTripPlan) {
        RidingModeScreen ridingModeScreen = RidingModeScreen.newInstance(tripPlan, fromTripPlan, false);
        this.screenEvents.onNext(new FragmentRequest(ridingModeScreen));
    }

    public void showRouteDetailsByPair(int naId, int routeId) {
        Fragment fragment = RouteDetailsScreen.createByRouteId(naId, routeId);
        emit(new FragmentRequest(fragment));
    }

    public void showRouteDetailsById(long routeId) {
        Fragment fragment = RouteDetailsScreen.createByContext(routeId);
        emit(new FragmentRequest(fragment));
    }

    public void showItineraryDetails(NearbyRoute service, Placemark origin, RouteDetails.ItinerarySource itinerarySource, boolean fromHome) {
        Fragment fragment = RouteDetailsScreen.createForService(service, origin, itinerarySource, fromHome);
        emit(new FragmentRequest(fragment));
    }

    /**
     * Same as showItineraryDetails with a null origin.
     */
    public void showRouteDetails(NearbyRoute service, RouteDetails.ItinerarySource itinerarySource, boolean fromHome) {
        showItineraryDetails(service, null, itinerarySource, fromHome);
    }

    public void showSchedules(Long context) {
        Fragment fragment = SchedulesScreen.newInstance(context);
        emit(new FragmentRequest(fragment));
    }

    public void showSearch(Long context) {
        emit(new FragmentRequest(SearchScreen.newInstanceForContext(context)));
    }

    public void showFavoriteSearch(FavoritePredictionResult favoriteToDuplicate, Placemark currentFromPlacemark) {
        emit(new FragmentRequest(SearchScreen.newInstanceForFavoritePrediction(favoriteToDuplicate, currentFromPlacemark)));
    }

    /**
     * The first point becomes home and the second becomes work, and any further entries are
     * ignored. For example, an array of one point gives home = points[0] and work = null, and an
     * empty array gives null for both. A null array throws.
     */
    public void showUserPreferences(String context, LatLng[] points, int fromTripPlan) {
        LatLng home = points.length > 0 ? points[0] : null;
        LatLng work = points.length > 1 ? points[1] : null;

        Fragment fragment = UserPreferencesScreen.newInstance(UserPreferencesScreen.SettingsType.SETTINGS, context, null, home, work, fromTripPlan);
        emit(new FragmentRequest(fragment));
    }

    public void showSearchFromAnalytics(FavoritePredictionResult favoriteToDuplicate, AnalyticsSource.Source source, AnalyticsSource.TripPlanner tripPlannerSource, Placemark currentFromPlacemark, Placemark currentToPlacemark, Bundle bundle) {
        emit(new FragmentRequest(SearchScreen.newInstanceForTripPlan(favoriteToDuplicate, source, tripPlannerSource, currentFromPlacemark, currentToPlacemark, bundle)));
    }

    public void showUpsell(UpsellScreen.AnalyticSource source) {
        // Passes an empty uri string; showUpsellForSource lets the caller supply one.
        UpsellScreen upsell = UpsellScreen.createForAnalyticSource(source, "");
        emit(new FragmentRequest(upsell));
    }

    public void showUpsellForSource(UpsellScreen.AnalyticSource source, String uri) {
        UpsellScreen upsell = UpsellScreen.createForAnalyticSource(source, uri);
        emit(new FragmentRequest(upsell));
    }

    public void showUpsellWithStrings(UpsellScreen.AnalyticSource source, String analyticsSource, String slogan) {
        UpsellScreen upsell = UpsellScreen.createForAnalyticSourceWithSlogan(source, analyticsSource, slogan);
        emit(new FragmentRequest(upsell));
    }

    public void showUpsellForUser(Long context, boolean fromRoyale) {
        UpsellScreen upsell = UpsellScreen.createForViperContext(context, fromRoyale);
        emit(new FragmentRequest(upsell));
    }

    public void showInterstitialUpsell(Long context) {
        InterstitialUpsellScreen interstitialUpsellScreen = InterstitialUpsellScreen.newInstance(context);
        emit(new FragmentRequest(interstitialUpsellScreen));
    }

    /**
     * Reuses the tracked screen when it is still referenced and attached, in which case nothing is
     * published. Otherwise it creates a screen, records it and publishes it on screenEvents.
     */
    public void showNewRidingMode() {
        RidingModeScreen screen = currentScreen.get();
        if (screen == null || !screen.isAdded()) {
            screen = RidingModeScreen.create();
            currentScreen = new WeakReference<>(screen);
            screenEvents.onNext(new FragmentRequest(screen));
        }
    }

    /**
     * Switching to the screen already tracked is a no-op. While a ride is active and the current
     * screen has a trip plan, the switch waits for a TripPlanRequest to be confirmed; otherwise
     * the new screen is shown at once. For example, with a ride running, the old screen is stopped
     * only after a subscriber signals success true on the request's completion.
     */
    public void switchRidingMode(RidingModeScreen screen) {
        RidingModeScreen currentRidingScreen = this.currentScreen.get();
        if (currentRidingScreen == screen) {
            return;
        }
        if (RidingModeService.isRiding() && currentRidingScreen != null && currentRidingScreen.getRideTripPlan() != null) {
            // The switch happens only once the current ride's request completes successfully
            TripPlanRequest tripPlanRequest = new TripPlanRequest(currentRidingScreen.getRideTripPlan());
            // currentRidingScreen is captured now, so the screen stopped later is the one current
            // at this call, even if currentScreen changes before completion. A request that is
            // never completed leaves the ride as it is.
            tripPlanRequest.getCompletion().subscribe((success, throwable) ->
                    ScreenNavigator.this.onRidingModeSwitched(currentRidingScreen, screen, success, throwable));
            this.tripPlanEvents.onNext(tripPlanRequest);
        } else {
            showRidingModeScreen(screen);
        }
    }

    /**
     * Builds a riding screen for the plan with true as the third factory argument and routes it
     * through switchRidingMode, so an active ride is confirmed first.
     */
    public void replaceRidingMode(TripPlan tripPlan, int fromTripPlan) {
        switchRidingMode(RidingModeScreen.newInstance(tripPlan, fromTripPlan, true));
    }

    /**
     * Returns null whenever no ride is active, even if a screen is still tracked, and also when
     * the tracked screen has been collected.
     */
    public RidingModeScreen getCurrentRidingScreen() {
        return RidingModeService.isRiding() ? this.currentScreen.get() : null;
    }

    /**
     * Typed as Observable so that outside code subscribes through the getter instead of emitting
     * into the subject.
     */
    public Observable<FragmentRequest> getScreenEvents() {
        return screenEvents;
    }

    public Observable<FragmentRequest> getFragmentEvents() {
        return this.fragmentEvents;
    }

    public Observable<TripPlanRequest> getTripPlanEvents() {
        return this.tripPlanEvents;
    }

    /**
     * Publishes a request whose fragment is null, so subscribers must handle a null getFragment.
     */
    public void showEmptyScreen() {
        emit(new FragmentRequest(null));
    }

    public void showAccountHistory(SharingSystemFeed dataFeed) {
        AccountHistoryScreen fragment = AccountHistoryScreen.newInstance(dataFeed);
        emit(new FragmentRequest(fragment));
    }

    public void showFavoriteSearchByType(AnalyticsSource.Source source, Placemark.FavoriteType type) {
        emit(new FragmentRequest(SearchScreen.newInstanceForFavorite(source, type)));
    }

    public void showRouteStops(NearbyRoute service, int[] stopToScrollTo) {
        Fragment fragment = RouteDetailsScreen.createForStops(service, stopToScrollTo);
        emit(new FragmentRequest(fragment));
    }

    public void showServiceAlerts(NearbyRoute service, int[] alertId) {
        Fragment fragment = ServiceAlertsScreen.newRouteAlertsFragment(service, alertId);
        emit(new FragmentRequest(fragment));
    }

    public void showServiceAlertsById(Long serviceAlertId) {
        Fragment fragment = ServiceAlertsScreen.newAlertsFragment(serviceAlertId);
        emit(new FragmentRequest(fragment));
    }

    public void showAlternativeTripPlan(Long serviceAlertId) {
        Fragment fragment = AlternativeTripPlanScreen.newInstance(serviceAlertId);
        emit(new FragmentRequest(fragment));
    }

    public void showAppThemePicker(AppThemePickerScreen.AnalyticSource source) {
        AppThemePickerScreen fragment = AppThemePickerScreen.createForSource(source);
        emit(new FragmentRequest(fragment));
    }

    public void showAppThemePickerById(Long serviceAlertId) {
        AppThemePickerScreen fragment = AppThemePickerScreen.createForId(serviceAlertId);
        emit(new FragmentRequest(fragment));
    }

    public void showAvatarPicker(AvatarPickerScreen.AnalyticSource source) {
        AvatarPickerScreen fragment = AvatarPickerScreen.createForAnalyticSource(source);
        emit(new FragmentRequest(fragment));
    }

    public void showAvatarPickerById(Long context) {
        AvatarPickerScreen fragment = AvatarPickerScreen.createForViperContext(context);
        emit(new FragmentRequest(fragment));
    }

    public void showChooseOnMap(Long context) {
        ChooseOnMapScreen fragment = ChooseOnMapScreen.create(context);
        emit(new FragmentRequest(fragment));
    }

    public void showConnectingLines(ConnectingLines lines) {
        Fragment fragment = ConnectingLinesScreen.newInstance(lines);
        emit(new FragmentRequest(fragment));
    }

    public void showConnectingLinesForStop(Stop stop) {
        Fragment fragment = ConnectingLinesScreen.newInstanceForStop(stop);
        emit(new FragmentRequest(fragment));
    }

    public void showLeaderboard(NearbyRoute route, LeaderboardScreen.AnalyticSource source) {
        LeaderboardScreen fragment = LeaderboardScreen.newInstanceForRoute(route, source);
        emit(new FragmentRequest(fragment));
    }

    public void showLeaderboardById(Long leaderboardId) {
        LeaderboardScreen fragment = LeaderboardScreen.newInstance(leaderboardId);
        emit(new FragmentRequest(fragment));
    }

    public void showNearby() {
        emit(new FragmentRequest(NearbyScreen.newInstance()));
    }

    /**
     * Delegates with no service list.
     */
    public void showUserSettings(UserPreferencesScreen.SettingsType type, String context, Location location) {
        showSettingsAt(type, context, null, location);
    }

    /**
     * location must not be null, because it is dereferenced at once. It is converted to a LatLng
     * in the slot where showUserPreferences passes home, with work set to null and fromTripPlan
     * set to -1.
     */
    public void showSettingsAt(UserPreferencesScreen.SettingsType type, String context, ArrayList<NearbyService> allServices, Location location) {
        Fragment fragment = UserPreferencesScreen.newInstance(type, context, allServices, new LatLng(location.getLatitude(), location.getLongitude()), null, -1);
        emit(new FragmentRequest(fragment));
    }

    /**
     * The profile is the settings screen opened with type PROFILE.
     */
    public void showProfile(String context, ArrayList<NearbyService> allServices, Location location) {
        showSettingsAt(UserPreferencesScreen.SettingsType.PROFILE, context, allServices, location);
    }

    public void showRouteProfile(NearbyRoute service, CrowdsourceRouteStats routeStats, SectionMode sectionMode) {
        Fragment fragment = ProfileRouteDetailFragment.create(service, routeStats, sectionMode);
        emit(new FragmentRequest(fragment));
    }

    /**
     * Immutable wrapper for a screen to display, and the fragment may be null. The constructor is
     * package-private, so requests are created only within this package.
     */
    public static class FragmentRequest {
        private final Fragment fragment;

        FragmentRequest(Fragment fragment) {
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return this.fragment;
        }
    }

    /**
     * Pairs the active ride's plan with a one-shot completion. The subscriber of tripPlanEvents
     * answers through the completion: onSuccess(true) lets the switch go ahead, while false or
     * onError cancels it.
     */
    public static class TripPlanRequest {
        private final SingleSubject<Boolean> completion = SingleSubject.create();
        private final TripPlan plan;

        TripPlanRequest(TripPlan plan) {
            this.plan = plan;
        }

        /**
         * The subject itself is returned, so any holder can complete it. A SingleSubject keeps
         * only the first onSuccess or onError and replays it to late subscribers.
         */
        public SingleSubject<Boolean> getCompletion() {
            return this.completion;
        }

        public TripPlan getPlan() {
            return this.plan;
        }
    }
}
