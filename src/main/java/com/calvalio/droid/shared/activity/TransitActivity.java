/*
 * Hosts the app's main screens as fragments in the screen container, with an overlay container, a
 * ticket bar pinned to the bottom and a rewards bubble above them. Navigation requests arrive as
 * three ScreenNavigator streams, subscribed on each start and rendered by showScreen,
 * showOverlayScreen and confirmGoTripExit on the main thread. Launch extras reach
 * handleLaunchBundle from the first enter animation, from new intents and from silent
 * notifications parked in preferences, and are dispatched there by key. The native library is
 * opened on create or restart and released on stop, unless a TransitFragmentActivity is started.
 * The ticket bar's visibility and height feed bottomInset, which screens observe through
 * InsetProvider.
 */
package com.calvalio.droid.shared.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.about.AboutFragment;
import app.transit.motion.ViewAnimations;
import app.rideshare.RideshareAuth;
import com.google.android.gms.maps.model.Marker;
import animation.EaseInterpolator;
import org.greenrobot.eventbus.EventBus;
import preferences.AppPreferences;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import nearby.rideshare.RideshareSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.dynamicanimation.animation.SpringAnimation;
import app.timebar.TripPlanViewModel;
import androidx.core.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.calvalio.CAL.R;
import com.calvalio.droid.go.RidingModeScreen;
import com.calvalio.droid.nearby.NearbyScreen;
import com.calvalio.droid.nearby.PlacemarkActionSheetFragment;
import com.calvalio.droid.nearby.RideshareRatingDialog;
import com.calvalio.droid.nearby.RideshareTipDialog;
import com.calvalio.droid.nearby.RideshareReceiptDialog;
import com.calvalio.droid.profile.UserPreferencesScreen;
import com.calvalio.droid.routedetails.RouteDetailsScreen;
import com.calvalio.droid.royale.UpsellScreen;
import com.calvalio.droid.royale.util.RoyaleUtils;
import com.calvalio.droid.searchResults.SearchResultsFragment;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.conts.EaseConst;
import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.data.js_package.JsPackageService;
import com.calvalio.droid.shared.deeplink.TransitLaunchActivity;
import com.calvalio.droid.shared.events.BannerEventBus;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.layer.SharingLoginLayer;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.LocalNotification;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareRatingNotificationPayload;
import com.calvalio.droid.shared.model.cpp.RouteDetails;
import com.calvalio.droid.shared.model.cpp.ServiceState;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.TicketModel;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.screen.BaseFragment;
import com.calvalio.droid.shared.screen.ScreenAction;
import com.calvalio.droid.shared.service.RidingModeService;
import com.calvalio.droid.shared.service.GeocodeCallback;
import com.calvalio.droid.shared.service.NearbyRouteTask;
import com.calvalio.droid.shared.ui.RewardsBubbleLayout;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;
import com.calvalio.droid.shared.ui.TransitBanner;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.AppUtils;
import com.calvalio.droid.shared.util.ConnectivityLiveData;
import com.calvalio.droid.shared.util.JsPackageRunner;
import com.calvalio.droid.shared.util.LocationUtils;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.shared.util.TransitConnectivityManager;
import com.calvalio.droid.shared.util.UnsupportedRegionHandler;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;
import com.calvalio.droid.ticketing.TicketingBusinessService;
import com.calvalio.droid.ticketing.ui.TicketLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import data.InsetProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TransitActivity extends AppCompatActivity implements InsetProvider {
    /**
     * isOnMainScreen matches these with List.contains on the exact runtime class, so a subclass of
     * one of these screens does not count as a main screen.
     */
    private static final List<Class<? extends BaseFragment>> MAIN_SCREEN_CLASSES =
            Arrays.asList(NearbyScreen.class, RouteDetailsScreen.class, RidingModeScreen.class);

    /**
     * Only its system id is read here: in the PURCHASE branch, a feed with this id and no purchase
     * allowed gets the "accounts already signed in" dialog.
     */
    public static final SharingSystemIdentifier ACCOUNT_SHARING_SYSTEM =
            new SharingSystemIdentifier(1015, -1, "account");

    /**
     * Starts true and is set back to true in onStop when no TransitFragmentActivity is started.
     * handleLaunchBundle clears it, so onEnterAnimationComplete handles the launch extras once per
     * start cycle.
     */
    private boolean needsIntentHandling = true;

    /**
     * Replaced, not mutated, by setCurrentPlacemark and updateCurrentLocation. parseLocationString
     * writes only its name and address, so a geocoded label can end up beside an older position.
     */
    protected Placemark currentPlacemark = new Placemark();
    @BindView(R.id.screen)
    protected FrameLayout screen;
    @BindView(R.id.content)
    protected FrameLayout content;
    @BindView(R.id.focus_helper)
    protected View mapTouchHelper;

    @BindView(R.id.ticket_status)
    protected TicketLayout ticketLayout;
    @BindView(R.id.main_screen_rewards_bubble)
    public RewardsBubbleLayout rewardsBubbleLayout;

    /**
     * Holds the screen-event subscriptions and any pending location query. onStop clears it, and
     * subscribeScreenEvents uses its emptiness to decide whether to subscribe again.
     */
    protected CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Lives from onResume to onPause. It is cleared rather than disposed, so the next onResume can
     * add to it again.
     */
    private final CompositeDisposable resumeSubscriptions = new CompositeDisposable();
    /**
     * Held apart from the composites because subscribeTicketing replaces it on each call,
     * disposing the old one first.
     */
    private Disposable ticketingSubscription = null;
    private SharedPreferences preferences;
    private boolean playServicesAvailable = false;
    /**
     * 1 for the library's first resume in this instance and 0 afterwards; it is passed to the
     * library and on to launch analytics as the initial-launch value.
     */
    protected int resumeMode;
    /**
     * Kept so the same listener can be removed from the old TicketLayout when it is replaced and
     * in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener ticketLayoutListener;
    /**
     * Read and cleared in initLibraryOnResume to pick resumeMode, so it turns false after the
     * first successful library resume.
     */
    private boolean firstResume = true;
    /**
     * When set, getLocationOrCurrent prefers this marker's position over currentPlacemark.
     */
    protected Marker locationState;
    /**
     * The library's Firebase network mode is set to true or false, with a matching Firestore call,
     * depending on whether firebaseAuth.getCurrentUser() is non-null.
     */
    private final FirebaseAuth.AuthStateListener authStateListener = firebaseAuth -> {
        if (firebaseAuth.getCurrentUser() != null) {
            FirebaseFirestore.getInstance().enableNetwork();
            TransitLib.getInstance(this).setFirebaseNetworkMode(true);
        } else {
            FirebaseFirestore.getInstance().disableNetwork();
            TransitLib.getInstance(this).setFirebaseNetworkMode(false);
        }
    };
    /**
     * Each listener is run when onConfigurationChanged switches between light and dark theme,
     * after the ticket bar has been rebuilt.
     */
    private final List<ScreenAction> bannerListeners = new ArrayList<>();

    protected ScreenNavigator screenController;

    protected AppViewModel ticketViewModel;
    // The analytics section (a string resource) of the screen shown, set by that screen.
    private int statsSection;
    // The bottom space the ticket bar takes (height plus its margins), for the screens above it.
    private final BehaviorSubject<Integer> bottomInset = BehaviorSubject.createDefault(0);
    protected RideshareSource rideshareService;
    protected TransitLocationViewModel locationViewModel;
    protected MapController mapController;
    protected TransitConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means the fragment manager restores no
        // fragments; onStart then shows the nearby screen when the screen container is empty.
        super.onCreate(null);

        FragmentManager.enableDebugLogging(false);

        // Window features have to be requested before setContentView, and ButterKnife can only
        // bind once the layout has been inflated.
        supportRequestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_mainscreen);
        ButterKnife.bind(this);

        // Only this class proper does the one-time library and notification setup; a
        // TransitFragmentActivity skips it and shares the state the main activity set up.
        if (!(this instanceof TransitFragmentActivity)) {
            TicketingBusinessService.hideTicketBar();
            JsPackageRunner.setContext(this);
            UnsupportedRegionHandler.createNotificationChannels(this);
            initLibraryOnResume();
        }

        // Hidden before setupTicketLayout, which records the current visibility as the tag the
        // layout listener compares against, so the first layout starts from GONE.
        ticketLayout.setVisibility(View.GONE);

        // This class assigns none of screenController, mapController, connectivityManager or
        // rideshareService itself, and connectivityManager is read a few lines below.
        TransitApp.getComponent().inject(this);

        locationViewModel = new ViewModelProvider(this).get(TransitLocationViewModel.class);
        TripPlanViewModel tripPlanViewModel = new ViewModelProvider(this).get(TripPlanViewModel.class);
        ticketViewModel = new ViewModelProvider(this).get(AppViewModel.class);

        TransitLib library = TransitLib.getInstance(this);
        library.setAppConnectionType(TransitConnectivityManager.getConnectionType(this));

        // A missing intent or missing extra both count as not coming from onboarding.
        boolean isFromOnboarding = getIntent() != null && getIntent().getBooleanExtra("IS_FROM_ONBOARDING", false);

        // When permission is already settled (granted or denied) or the user came from onboarding,
        // the location check waits only for the first layout pass; otherwise location activation
        // is requested and the check reruns each time the availability live data emits.
        if (isFromOnboarding || locationViewModel.hasPermissions() || locationViewModel.userDeniedLocationPermission()) {
            screen.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    requestLocationIfNeeded();
                    // Removed inside the callback so the check runs once, on the first layout pass
                    // only.
                    screen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            locationViewModel.activateLocation(this);
            locationViewModel.getLocationAvailableLiveData().observe(this, this::onLocationReady);
        }

        setupTicketLayout();

        // Bound to this activity's lifecycle, so each connectivity change updates the library's
        // connection type while the activity is at least started.
        connectivityManager.getConnectivityLiveData().observe(this, status -> updateConnectionType(library, status));
    }

    private void onLocationReady(Boolean ready) {
        requestLocationIfNeeded();
    }

    private static void updateConnectionType(TransitLib transitLib, ConnectivityLiveData.ConnectivityStatus status) {
        transitLib.setAppConnectionType(status.getConnectionType());
    }

    @Override
    protected void onDestroy() {
        // The listener was added to the ticket layout's ViewTreeObserver, which can outlive the
        // activity, so it is removed before teardown.
        ticketLayout.getViewTreeObserver().removeOnGlobalLayoutListener(ticketLayoutListener);

        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The launch intent is handled only after the entry animation, with trackInitialLaunch
        // true and the resumeMode set by initLibraryOnResume.
        if (needsIntentHandling) {
            handleLaunchBundle(getIntent().getExtras(), true, resumeMode);
        }
    }

    /**
     * A notification's intent (FLAG_ACTIVITY_SINGLE_TOP) reaches this activity when it is already on
     * top: it becomes the activity's intent and its extras are handled as launch extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchBundle(intent.getExtras(), false, resumeMode);
    }

    /**
     * Shows a no-internet dialog when offline; otherwise loads the feed and hands it to
     * handleSharingFeed, where errors go to ignoreError.
     */
    protected void handleActionFeed(Maybe<SharingSystemFeed> feedObservable, ActionType actionType, int sourceRes, String fullDeeplink) {
        if (!TransitConnectivityManager.isConnected(this)) {
            new AlertDialog.Builder(this, R.style.DialogStyle)
                    .setTitle(R.string.no_internet).setMessage(R.string.alert_connection_error_message)
                    .setCancelable(true).setPositiveButton(R.string.ok, null).show();
        } else {
            feedObservable.subscribe(feed -> handleSharingFeed(actionType, fullDeeplink, sourceRes, feed), TransitActivity::ignoreError);
        }
    }

    /**
     * Picks a route from the feed: a "rideshare-legacy" package goes straight to rideshare
     * authorization; a feed with auth enabled gets a layer, an action built from the action type
     * and the deep link, and the handler for that layer; any other feed leads to no action.
     */
    private void handleSharingFeed(ActionType actionType, String fullDeeplink, int sourceRes, SharingSystemFeed feed) {
        if ("rideshare-legacy".equals(feed.getPackageType())) {
            SharingSystemIdentifier identifier = feed.getIdentifier();
            RideshareAuth.getInstance(this).authorize(identifier, null, R.string.stats_nearby_list);
        } else if (feed.isAuthEnabled()) {
            MapLayer layer = new MapLayer(feed);
            MapLayerAction action = new MapLayerAction(actionType);
            action.extractParamsFromDeepLink(fullDeeplink);
            MapLayerActionHandler actionHandler = MapBusinessService.getLayerOverlay(layer, this);


            // SIGN_IN and SHOW_ACCOUNT_HISTORY stop only on their error case and otherwise execute
            // below. Only the default branch asks isActionAllowed first.
            switch (actionType) {
                case SIGN_IN:
                    if (actionHandler instanceof SharingLoginLayer && ((SharingLoginLayer) actionHandler).isSignedIn(layer)) {
                        new AlertDialog.Builder(this, R.style.DialogStyle)
                                .setTitle(R.string.sorry).setMessage(R.string.already_signed_in)
                                .setCancelable(true).setPositiveButton(R.string.ok, null).show();
                        return;
                    }
                    break;
                case PURCHASE:
                    if (actionHandler instanceof JsPackageService) {
                        ServiceState serviceState = ((JsPackageService) actionHandler).getLayerServiceState(layer);
                        // Checked in order: a map layer feed shows the current plan name plus its
                        // subtitle when present, the account system shows its own
                        // already-signed-in dialog, and any other blocked feed gets a generic
                        // error. With canPurchase true, or no service state, the action runs.
                        if (serviceState != null && !serviceState.canPurchase() && feed.isMapLayer()) {
                            //noinspection ConstantConditions
                            String messageText = getString(R.string.purchase_error_plan_already_active, serviceState.getCurrentPlanName());
                            if (!TextUtils.isEmpty(serviceState.getCurrentPlanSubtitle())) {
                                messageText += "\n\n " + serviceState.getCurrentPlanSubtitle();
                            }
                            new AlertDialog.Builder(this, R.style.DialogStyle)
                                    .setTitle(R.string.sorry)
                                    .setMessage(messageText)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else if (serviceState != null && !serviceState.canPurchase() && feed.getIdentifier().getSystemId() == ACCOUNT_SHARING_SYSTEM.getSystemId()) {
                            new AlertDialog.Builder(this, R.style.DialogStyle)
                                    .setTitle(R.string.accounts_already_signed_in_title)
                                    .setMessage(R.string.accounts_already_signed_in)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else if (serviceState != null && !serviceState.canPurchase()) {
                            new AlertDialog.Builder(this, R.style.DialogStyle)
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.already_signed_in)
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        } else {
                            actionHandler.executeAction(action, layer, null, null, sourceRes);
                        }
                        // The JsPackageService case ends here in every branch, so the shared
                        // executeAction after the switch is reached for PURCHASE only with another
                        // handler type.
                        return;
                    }
                    break;
                case SHOW_ACCOUNT_HISTORY:
                    // A handler that is not a SharingLoginLayer cannot report sign-in, so it is
                    // treated as signed in and the history action runs.
                    boolean isSignedIn = true;
                    if (actionHandler instanceof SharingLoginLayer) {
                        isSignedIn = ((SharingLoginLayer) actionHandler).isSignedIn(layer);
                    }
                    if (!isSignedIn) {
                        String messageText = getString(R.string.error_show_account_history, feed.getName());
                        new AlertDialog.Builder(this, R.style.DialogStyle)
                                .setTitle(R.string.coming_up_empty)
                                .setMessage(messageText)
                                .setCancelable(true)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                        return;
                    }
                    break;
                default:
                    if (!actionHandler.isActionAllowed(action, this, null, null)) {
                        new AlertDialog.Builder(this, R.style.DialogStyle)
                                .setTitle(R.string.error).setMessage(R.string.alert_unknown_error_message)
                                .setCancelable(true).setPositiveButton(R.string.ok, null).show();
                        return;
                    }
            }
            // Reached by SIGN_IN when not yet signed in, by SHOW_ACCOUNT_HISTORY when signed in,
            // by PURCHASE with a non-JsPackageService handler, and by any other action that
            // isActionAllowed approved.
            actionHandler.executeAction(action, layer, null, null, sourceRes);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 86 refreshes the view model's permission state; the result is also
        // forwarded below, because 86 >> 16 is 0.
        if (requestCode == 86) {
            locationViewModel.updatePermissions(this);
        }
        // Only codes that fit in the low 16 bits are forwarded, for example 86 passes while 65622
        // (1 << 16 plus 86) gives 1 and is skipped. Forwarded results go to added fragments that
        // are visible, or that are dialogs.
        if (requestCode >> 16 == 0) {
            for (Fragment fragment : super.getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded() && (fragment.isVisible() || fragment instanceof DialogFragment)) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen fragment gets the first chance to consume back; then any RidingModeScreen in
        // full screen swallows it. A finishing activity skips both and goes straight to the
        // default handling.
        if (!isFinishing()) {
            Fragment mainFragment = super.getSupportFragmentManager().findFragmentById(R.id.screen);
            if (mainFragment instanceof BaseFragment && mainFragment.isAdded()) {
                if (((BaseFragment) mainFragment).onBackPressed()) {
                    return;
                }
            }
            for (Fragment fragment : super.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof RidingModeScreen) {
                    if (((RidingModeScreen) fragment).isFullScreen()) {
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerPersistentResponse(BannerEventBus.EmptyEvent event) {
        throw null;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // FORCE_DARK and FORCE_LIGHT ignore the system; any other policy follows the night bits of
        // the new uiMode.
        int currentTheme = ThemeHelper.getThemeResId();
        boolean dark;
        switch (ThemeHelper.getThemePolicy()) {
            case FORCE_DARK:
                dark = true;
                break;
            case FORCE_LIGHT:
                dark = false;
                break;
            default:
                // Night mode is read by masking: a uiMode containing UI_MODE_NIGHT_YES gives dark
                // true, while UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED give false.
                dark = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }

        // Work is done only on a real theme change. The ticket bar is rebuilt first so it picks up
        // the new theme, then banner listeners run in the order they were added.
        if (!ThemeHelper.matchesTheme(dark, currentTheme)) {
            ThemeHelper.setDarkMode(dark);
            recreateTicketLayout();

            for (ScreenAction listener : bannerListeners) {
                listener.execute();
            }
        }
    }

    @Override
    protected void onPause() {
        // Clearing here cancels the sharing-identifier request started in onResume, so it runs
        // only while the activity is in the foreground.
        AppUtils.hideKeyboard(mapTouchHelper);
        resumeSubscriptions.clear();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 83 refreshes location permissions, 84 opens the unsupported-region email dialog;
        // other codes do nothing here.
        switch (requestCode) {
            case 83:
                locationViewModel.updatePermissions(this);
                break;
            case 84:
                (new UnsupportedRegionHandler(this)).showEmailDialog();
                break;
        }
        // Every non-null fragment receives the result, whatever its visibility and whatever the
        // code, including 83 and 84.
        for (Fragment fragment : super.getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestart() {
        // onStop may have released the library and stopped location updates, so both restart here;
        // initLibraryOnResume now yields resumeMode 0 because firstResume was cleared.
        super.onRestart();
        initLibraryOnResume();
        locationViewModel.start();
    }

    @Override
    protected void onResume() {
        // The sharing-identifier request is subscribed only for its side effects: results are
        // dropped, errors go to ignoreError. The library is marked foreground before
        // super.onResume, so fragments resuming inside it see that state.
        StatsManager.obtain(this);

        resumeSubscriptions.add(mapController.getSharingSystemIdentifiers(this, 60L).subscribe(identifiers -> { }, TransitActivity::ignoreError));
        TransitLib.getInstance(this).setInForeground(true);

        super.onResume();

        // Runs on each resume, so a silent notification stored while the app was in the background
        // is shown as soon as the activity returns.
        handleSilentNotification();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called, so no instance state is saved
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Permission and Play services state are refreshed on each start, since either can change
        // while the activity is stopped.
        locationViewModel.updatePermissions(this);
        updatePlayServicesState();
        subscribeScreenEvents();

        if (!(this instanceof TransitFragmentActivity)) {
            BaseFragment fragment = getCurrentFragment();
            // An empty screen container, for example after onCreate with no restored state, gets
            // the nearby screen, and the onboarding flag is removed from preferences.
            if (fragment == null) {
                screenController.showNearby();
                RoyaleUtils.reportCheckpoint(RoyaleUtils.Checkpoint.Nearby);
                preferences().edit().remove("start_onboarding").apply();
            } else if (fragment instanceof NearbyScreen) {
                RoyaleUtils.reportCheckpoint(RoyaleUtils.Checkpoint.Nearby);
            }
        }
        if (RidingModeService.isRiding()) {
            // Posted so the riding screen is shown after onStart returns rather than inside it.
            new Handler().post(this::resumeRidingMode);
        }

        subscribeTicketing();
        // Paired with the removal in onStop, so auth changes toggle Firestore networking only
        // while the activity is started.
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener);
    }

    private void resumeRidingMode() {
        screenController.showNewRidingMode();
    }

    @Override
    protected void onStop() {
        // Clearing subscriptions makes subscribeScreenEvents subscribe again on the next start.
        unregisterEventBus();
        subscriptions.clear();
        if (ticketingSubscription != null) {
            ticketingSubscription.dispose();
        }
        // While a TransitFragmentActivity is started the library, stats session and location stay
        // alive for it; otherwise they are torn down and the next start treats the intent as
        // unhandled again.
        if (!TransitFragmentActivity.isStarted) {
            needsIntentHandling = true;
            StatsManager.obtain(this).endSession();
            releaseLibraryState();
        }

        FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
        super.onStop();
        // Called after super.onStop, as the last step of stopping.
        TransitLib.updateAppIconOnExit(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        AppUtils.releaseMemory(level);
        super.onTrimMemory(level);
    }

    public void refreshRidingMode() {
        screenController.getCurrentRidingScreen().showOnboardingIfNeeded();
    }

    protected void showRestartDialog() {
        // The dialog has only an OK button, which ends the process through exitApp.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        dialog.setTitle(getString(R.string.restart_title));
        dialog.setMessage(getString(R.string.restart_subtitle_add));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this::onRestartDialogOk);
        dialog.show();
    }

    private void onRestartDialogOk(DialogInterface dialogInterface, int which) {
        exitApp();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void animateRewards(int lastRewards, int currentRewards) {
        // Posted to the UI thread because the bubble's views and animators must be touched there,
        // whatever thread calls this.
        runOnUiThread(() -> animateRewardsBubble(lastRewards, currentRewards));
    }

    /**
     * Duplicates are not filtered: a listener added twice runs twice on a theme change and one
     * remove call takes out one copy.
     */
    public void addBannerListener(ScreenAction listener) {
        bannerListeners.add(listener);
    }

    public void removeBannerListener(ScreenAction listener) {
        bannerListeners.remove(listener);
    }

    /**
     * Visible fragments are detached in one transaction and reattached in a second, each committed
     * at once, so their views are recreated under the current theme.
     */
    public void recreateTicketLayout() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentTransaction removeFragments = fragmentManager.beginTransaction();

        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                transaction.detach(fragment);
                removeFragments.attach(fragment);
            }
        }

        transaction.commitNow();
        removeFragments.commitNow();

        // The listener belongs to the old view's observer, so it is removed before the old view is
        // dropped; setupTicketLayout then registers it on the new view.
        ticketLayout.getViewTreeObserver().removeOnGlobalLayoutListener(ticketLayoutListener);
        content.removeView(ticketLayout);
        ticketLayout = new TicketLayout(this);
        ticketLayout.setVisibility(View.GONE);
        // The new bar is created hidden and inserted at child index 4 of content, then given the
        // same setup as in onCreate.
        content.addView(ticketLayout, 4);

        setupTicketLayout();
    }

    public void performHapticFeedback() {
        screen.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
    }

    protected void releaseLibraryState() {
        // Shortcuts are built first because they read favorites from the library, which
        // closeNativeAsync then shuts down. A missing native library is ignored; any other failure
        // is recorded in Crashlytics and the remaining steps are skipped.
        try {
            updateAppShortcuts();
            locationViewModel.stop();
            TransitLib.getInstance(this).setInForeground(false);
            TransitLib.getInstance(this).closeNativeAsync(false);
        } catch (UnsatisfiedLinkError ignored) {
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
    }

    /**
     * Example: 1080 px wide with 96 px and 64 px of padding gives 920, and 920 / 16 is 57 after
     * integer division.
     */
    public int getGridCellWidth() {
        Resources resources = getResources();
        int width = resources.getDisplayMetrics().widthPixels -
                resources.getDimensionPixelOffset(R.dimen.cell_icon_and_padding) -
                resources.getDimensionPixelOffset(R.dimen.cell_content_padding);
        return width / 16;
    }

    protected void initLibraryOnResume() {
        try {
            StatsManager.obtain(this).endSession();
            // Example: the first call, from onCreate, sends 1; a later call from onRestart sends
            // 0. If the native library is missing, firstResume stays true.
            resumeMode = firstResume ? 1 : 0;
            TransitLib.getInstance(this).onResume(0, resumeMode);
            TransitLib.getInstance(this).updateSystemLocales();
            firstResume = false;
        } catch (UnsatisfiedLinkError ignored) {
        }

    }

    protected LatLng parseLocationString(String locationString) {
        LatLng result = new LatLng(0, 0);
        if (!TextUtils.isEmpty(locationString)) {
            String[] pieces = locationString.split("@");

            double latitude, longitude;
            boolean parsed = false;
            String[] geocode = {};
            // A lone piece needs a comma after its first character to be read as coordinates; ",5"
            // or "Main Street" fall through to geocoding.
            if (pieces.length == 1 && pieces[0].indexOf(",") > 0) {
                geocode = pieces[0].split(",");
            } else if (pieces.length > 1) {
                // With several "@" parts only the last is read as coordinates, so "A@B@1,2" parses
                // 1,2 and names the placemark "A".
                geocode = pieces[pieces.length - 1].split(",");
            }
            // Exactly two numbers are required; "1,2,3" or a non-numeric part such as "x,2" leaves
            // parsed false.
            if (geocode.length == 2) {
                try {
                    latitude = Double.parseDouble(geocode[0]);
                    longitude = Double.parseDouble(geocode[1]);
                    result = new LatLng(latitude, longitude);
                    currentPlacemark.setName(pieces[0]);
                    currentPlacemark.setAddress(pieces[0]);
                    parsed = true;
                } catch (NumberFormatException ignored) {
                }
            }

            if (!parsed) { // the string could not be parsed, try to interpret the string as an address
                if (Geocoder.isPresent()) {
                    // With an "@" the label before it is geocoded, otherwise the whole string;
                    // only the first address is used, and an IOException leaves the result at (0,
                    // 0).
                    String query = pieces.length > 1 ? pieces[0] : locationString;
                    List<Address> addresses = null;
                    try {
                        addresses = geocode(query);
                        if (addresses != null && addresses.size() > 0) {
                            Address addr = addresses.get(0);
                            result = new LatLng(addr.getLatitude(), addr.getLongitude());
                            currentPlacemark.setName(addr.getAddressLine(0));
                            currentPlacemark.setAddress(addr.getAddressLine(0));
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return result;
    }

    public void setLocation(LatLng latLng) {
        // Either coordinate being exactly 0 skips the update, which filters out the (0, 0)
        // fallback from parseLocationString.
        if (latLng.latitude != 0 && latLng.longitude != 0) {
            setCurrentPlacemark(new Placemark(latLng.latitude, latLng.longitude));
        }
    }

    public void setLocationFromQuery(String query) {
        // parseLocationString may geocode, which blocks, so it runs on an io thread and the
        // location is set on the main thread. onStop drops it with the other subscriptions.
        subscriptions.add(Observable.fromCallable(() -> parseLocationString(query))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setLocation, TransitActivity::ignoreError));
    }

    public void setLocationState(Marker state) {
        locationState = state;
    }

    public void setCurrentPlacemark(Placemark placemark) {
        // The placemark is copied, so later changes to the caller's object do not reach
        // currentPlacemark; the nearby screen, if showing, is moved to it.
        currentPlacemark = new Placemark(placemark);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.screen);
        if (fragment instanceof NearbyScreen) {
            ((NearbyScreen) fragment).showNearbyAt(currentPlacemark.getLatLng());
        }
    }

    private void requestLocationIfNeeded() {
        // The favorite search is opened only with no simulated and no real location value, and
        // with either permission missing or no GPS or network provider active.
        if (locationViewModel.getSimulatedLocationFlow().getValue() == null
                && locationViewModel.getRealLocationFlow().getValue() == null
                && (!locationViewModel.hasPermissions() || !locationViewModel.isGpsOrNetworkActive())) {
            screenController.showFavoriteSearch(null, locationViewModel.getCurrentPlacemarkFlow().getValue());
        }
    }

    public void setTicketLayoutMinibar(boolean shouldBeMinibar) {
        // Minibar mode uses the minibar margins with a bordered flat background; the normal mode
        // uses half material margins and elevation.
        Resources res = ticketLayout.getResources();
        float horizontalMargins = shouldBeMinibar ? res.getDimension(R.dimen.ticketbar_margins_horizontal_minibar) : res.getDimension(R.dimen.half_material_margin);
        float bottomMargins = shouldBeMinibar ? res.getDimension(R.dimen.ticket_with_minibar_margins_bottom) : res.getDimension(R.dimen.ticket_margins_bottom);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ticketLayout.getLayoutParams();
        // The int margins are compared against float dimensions, so this early return applies when
        // the dimensions are whole pixel values already in place.
        if (lp.leftMargin == lp.rightMargin && lp.leftMargin == horizontalMargins && lp.bottomMargin == bottomMargins) {
            return;
        }

        // A visible bar springs to the new margins (stiffness 50, damping 0.75); a hidden one gets
        // rounded margins directly, with no animation.
        if (ticketLayout.getVisibility() == View.VISIBLE) {
            SpringAnimation horizontalAnimator = new SpringAnimation(ticketLayout, ViewAnimations.getHorizontalMarginsProperty(), horizontalMargins);
            horizontalAnimator.getSpring().setStiffness(50.0f);
            horizontalAnimator.getSpring().setDampingRatio(0.75f);

            SpringAnimation bottomAnimator = new SpringAnimation(ticketLayout, ViewAnimations.getMarginBottomProperty(), bottomMargins);
            bottomAnimator.getSpring().setStiffness(50.0f);
            bottomAnimator.getSpring().setDampingRatio(0.75f);

            horizontalAnimator.start();
            bottomAnimator.start();
        } else {
            lp.leftMargin = Math.round(horizontalMargins);
            lp.rightMargin = Math.round(horizontalMargins);
            lp.bottomMargin = Math.round(bottomMargins);

            ticketLayout.setLayoutParams(lp);
        }

        if (shouldBeMinibar) {
            ticketLayout.setElevation(0);
            ticketLayout.setBackgroundResource(R.drawable.ticketbar_background_bordered);
        } else {
            ticketLayout.setElevation(getResources().getDimension(R.dimen.elevation_actions));
            ticketLayout.setBackgroundResource(R.drawable.ticketbar_background);
        }
    }

    public void onRidingModeToggled() {
        // On a main screen the bar becomes a minibar while the riding list is hidden, and the
        // ticket subscription is renewed so distinctUntilChanged starts over and the current state
        // is applied again.
        RidingModeScreen ridingModeFragment = screenController.getCurrentRidingScreen();
        if (isOnMainScreen()) {
            if (ridingModeFragment != null) {
                setTicketLayoutMinibar(!ridingModeFragment.isRecyclerVisible());
                ridingModeFragment.updateTracking2();
            }

            subscribeTicketing();
        } else {
            if (ridingModeFragment != null) {
                ridingModeFragment.hideTripHeader();
            }
            // Off the main screens the trip header and the ticket overlay are hidden.
            ticketLayout.hideOverlay();
        }
    }

    public void showLocationDeniedBanner() {
        // Shown only on the nearby screen and while not finishing; the banner reaches its view
        // through the EventBus.
        if (!isFinishing() && getCurrentScreenLayoutId() == R.layout.screen_nearby) {
            Banner banner = Banner.createWarningBanner(getString(R.string.banner_location_denied_title),
                    getString(R.string.banner_location_permission_subtitle),
                    Banner.Filter.LOCATION_SERVICES,
                    this);

            banner.setOnClickListener(this::onLocationBannerClicked);
            EventBus.getDefault().post(BannerEventBus.forBanner(banner));
        }
    }

    /**
     * The chosen rating goes to onRatingResult, which asks for a tip or submits.
     */
    protected void showRatingDialog(RideshareRatingNotificationPayload message) {
        RideshareRatingDialog dialog = new RideshareRatingDialog();
        dialog.setProduct(message.getProduct());
        dialog.setDriver(message.getDriver());
        dialog.setListener(result -> onRatingResult(message, result));
        dialog.show(getSupportFragmentManager(), "ratingDialog");
    }

    protected void showReceiptDialog(RideshareRatingNotificationPayload message) {
        RideshareReceiptDialog dialog = new RideshareReceiptDialog();
        dialog.setProduct(message.getProduct());
        dialog.show(getSupportFragmentManager(), "rideshare_receipt");
    }

    protected void showTipDialog(RideshareRatingNotificationPayload message, int rating) {
        RideshareTipDialog dialog = new RideshareTipDialog();
        dialog.setProduct(message.getProduct());
        dialog.setDriver(message.getDriver());
        dialog.setListener(result -> onTipResult(message, rating, result));
        dialog.show(getSupportFragmentManager(), "tipDialog");
    }

    /**
     * Without a tip prompt the rating is submitted with tip -1.
     */
    private void onRatingResult(RideshareRatingNotificationPayload message, int rating) {
        if (message.shouldTip()) {
            showTipDialog(message, rating);
        } else {
            submitRideshareRating(message, rating, -1);
        }
    }

    private void onTipResult(RideshareRatingNotificationPayload message, int rating, int tip) {
        submitRideshareRating(message, rating, tip);
    }

    /**
     * The receipt is shown right away and does not wait for the update; only PackageRequestError
     * failures produce a dialog, through showPackageError.
     */
    private void submitRideshareRating(RideshareRatingNotificationPayload message, int rating, int tip) {
        rideshareService.updateBooking(rating, tip, message.getRideId(), message.getSharingSystemIdentifier())
                .subscribe(TransitActivity::doNothing, this::showPackageError);
        showReceiptDialog(message);
    }

    private static void doNothing() {
    }

    private void showPackageError(Throwable error) {
        if (error instanceof PackageRequestError) {
            new RideshareMessageDialog.ErrorDialogBuilder(this).createDialog((PackageRequestError) error);
        }
    }

    public void handleSilentNotification() {
        // A category stored in preferences becomes a launch bundle with "category" and, when
        // present, "payload"; the payload is removed as soon as it is read and the category after
        // handling.
        SharedPreferences pref = preferences();
        if (pref != null && pref.contains("silent_notification_category")) {
            Bundle bundle = new Bundle();
            bundle.putString("category", pref.getString("silent_notification_category", ""));
            if (pref.contains("silent_notification_payload")) {
                bundle.putString("payload", pref.getString("silent_notification_payload", ""));
                pref.edit().remove("silent_notification_payload").apply();
            }
            // handleLaunchBundle clears needsIntentHandling and swaps the intent's extras for an
            // empty bundle, so both are saved here and restored after, and a pending launch intent
            // is still handled in onEnterAnimationComplete.
            boolean launchPending = needsIntentHandling;
            Bundle launchExtras = getIntent().getExtras();
            handleLaunchBundle(bundle, false, 0);
            needsIntentHandling = launchPending;
            getIntent().replaceExtras(launchExtras);
            pref.edit().remove("silent_notification_category").apply();
        }
    }

    private boolean isOnMainScreen() {
        BaseFragment fragment = getCurrentFragment();
        // False when the screen container is empty.
        return fragment != null && MAIN_SCREEN_CLASSES.contains(fragment.getClass());
    }

    /**
     * The current screen fragment is removed in a back-stack transaction, so back brings it again,
     * and the new overlay is added to the overlay container under its simple class name as tag.
     */
    private void showOverlayScreen(ScreenNavigator.FragmentRequest event) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final String tag = event.getFragment().getClass().getSimpleName();

        Fragment oldFragment = getCurrentFragment();
        if (oldFragment != null && oldFragment.isAdded()) {
            FragmentTransaction removeOldFragment = fragmentManager.beginTransaction();
            removeOldFragment.setReorderingAllowed(false);
            removeOldFragment.remove(oldFragment);
            removeOldFragment.addToBackStack("test");
            removeOldFragment.commit();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(false);
        transaction.add(R.id.overlay_content, event.getFragment(), tag);
        transaction.commit();
    }

    /**
     * A request without a fragment acts as back. Otherwise the fragment replaces the screen
     * container under its simple class name as tag.
     */
    private void showScreen(ScreenNavigator.FragmentRequest event) {
        Fragment fragment = event.getFragment();
        if (fragment == null) {
            runOnUiThread(this::onBackPressed);
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final String tag = fragment.getClass().getSimpleName();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setReorderingAllowed(false);
        transaction.replace(R.id.screen, fragment, tag);

        AppUtils.hideKeyboard(mapTouchHelper);

        String screenName = tag;

        // IllegalStateException from the immediate pop or the commit, such as after state has been
        // saved, is swallowed and the screen change is dropped.
        try {
            Class<? extends Fragment> fragmentClass = fragment.getClass();
            // Showing nearby pops the whole back stack first, so nearby becomes the root; a launch
            // from a favorite shortcut adds no back stack entry, so back leaves that screen
            // instead of returning.
            if (fragmentClass == NearbyScreen.class) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (!isFavoriteShortcutIntent()) {
                transaction.addToBackStack(screenName);
            }

            RidingModeScreen screenWithRecycler = screenController.getCurrentRidingScreen();
            // Every RidingModeScreen except the current riding screen is removed in the same
            // transaction.
            for (Fragment managed : fragmentManager.getFragments()) {
                if (managed instanceof RidingModeScreen && managed != screenWithRecycler) {
                    transaction.remove(managed);
                }
            }

            // While the riding list is visible the commit waits 500 ms; otherwise it commits at
            // once.
            if (screenWithRecycler != null && screenWithRecycler.isRecyclerVisible()) {
                screenWithRecycler.isFullScreen();
                new Handler().postDelayed(transaction::commit, 500);
            } else {
                transaction.commit();
            }
        } catch (IllegalStateException ignored) {

        }
    }

    private boolean isFavoriteShortcutIntent() {
        Bundle intentExtra = getIntent().getExtras();
        return intentExtra != null && intentExtra.getBoolean("is_favorite_shortcut", false);
    }

    /**
     * Completes the request with FALSE for a rideshare plan; other plans ask the user and complete
     * with TRUE on confirm and FALSE on cancel. A null request does nothing.
     */
    private void confirmGoTripExit(ScreenNavigator.TripPlanRequest request) {
        if (request != null) {
            if (request.getPlan().isRideshare()) {
                new AlertDialog.Builder(this, R.style.DialogStyle)
                        .setMessage(R.string.cant_exit_go_when_riding_message)
                        .setPositiveButton(R.string.ok, TransitActivity::dismissDialog)
                        .show();

                // Completed at once, while the dialog is still on screen, so the caller is not
                // held waiting for the OK tap.
                request.getCompletion().onSuccess(Boolean.FALSE);
            } else {
                new AlertDialog.Builder(this, R.style.DialogStyle)
                        .setTitle(R.string.new_go_trip_title)
                        .setMessage(R.string.new_go_trip_question)
                        .setPositiveButton(R.string.new_go_trip_confirmation, (dialogInterface, i) -> confirmNewGoTrip(request, dialogInterface, i))
                        .setNegativeButton(R.string.cancel, (dialogInterface, i) -> cancelNewGoTrip(request, dialogInterface, i))
                        .show();
            }

        }
    }

    private static void confirmNewGoTrip(ScreenNavigator.TripPlanRequest request, DialogInterface dialogInterface, int which) {
        request.getCompletion().onSuccess(Boolean.TRUE);
    }

    private static void cancelNewGoTrip(ScreenNavigator.TripPlanRequest request, DialogInterface dialogInterface, int which) {
        request.getCompletion().onSuccess(Boolean.FALSE);
    }

    protected void subscribeScreenEvents() {
        // Subscribes only while the composite is empty, so later calls in the same start add
        // nothing; each stream is observed on the main thread because its handlers commit
        // fragments and show dialogs.
        if (subscriptions.size() == 0) {
            subscriptions.add(screenController.getFragmentEvents()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showScreen));

            subscriptions.add(screenController.getTripPlanEvents()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::confirmGoTripExit));

            subscriptions.add(screenController.getScreenEvents()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showOverlayScreen));
        }
    }

    /**
     * The bubble slides in, counts the points, waits 1000 ms, slides back out and turns invisible.
     */
    private void animateRewardsBubble(int oldRewards, int newRewards) {
        final EaseInterpolator interpolator = new EaseInterpolator(EaseConst.SINE_IN);
        final float offset = rewardsBubbleLayout.getWidth() + 20;
        // Placed off screen to the left by its width plus 20 px before being made visible, so it
        // is not drawn in place first.
        rewardsBubbleLayout.setX(-offset);
        rewardsBubbleLayout.setVisibility(View.VISIBLE);

        final Animator pointsAnim = rewardsBubbleLayout.animateRewards(oldRewards, newRewards);

        pointsAnim.addListener(new AnimatorListenerAdapter() {
            private void hideRewardsBubble() {
                rewardsBubbleLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide-out starts once the points animation ends and hides the bubble when it
                // finishes.
                rewardsBubbleLayout
                        .animate()
                        .translationX(-offset)
                        .setInterpolator(interpolator)
                        .withEndAction(this::hideRewardsBubble)
                        .setStartDelay(1000)
                        .start();
            }
        });

        // The view animator starts by itself on the next frame; the points animation begins when
        // the bubble reaches translationX 0.
        rewardsBubbleLayout.animate()
                .translationX(0)
                .setInterpolator(interpolator)
                .withEndAction(pointsAnim::start);

    }

    /**
     * The tag holds the last seen visibility; only a change recomputes the inset and then updates
     * the tag.
     */
    private void checkTicketLayoutVisibility() {
        if (ticketLayout.getVisibility() != (int) ticketLayout.getTag()) {
            updateTicketLayoutPadding();
            ticketLayout.setTag(ticketLayout.getVisibility());
        }
    }

    private void onLocationBannerClicked(View b) {
        if (b instanceof TransitBanner) {
            ((TransitBanner) b).onBannerChanged(BannerEventBus.forFilter(Banner.Filter.LOCATION_SERVICES));
            // Activation is retried when permission is granted or can still be asked; after "never
            // ask again" the app settings page opens.
            if (locationViewModel.hasPermissions() || !locationViewModel.userHasNeverAskAgainLocation()) {
                locationViewModel.activateLocation(this);
            } else {
                AppUtils.openAppSettings(this);
            }
        }
    }

    /**
     * Disposing first keeps one live ticket subscription; distinctUntilChanged drops pairs that
     * are equal to the last one.
     */
    protected void subscribeTicketing() {
        if (ticketingSubscription != null) {
            ticketingSubscription.dispose();
        }
        ticketingSubscription = TicketingBusinessService.observeTicketBar()
                .distinctUntilChanged()
                .subscribe(this::updateTicketState, TransitActivity::ignoreError);
    }

    private static void ignoreError(Throwable error) {
        error.getMessage();
    }

    private void updateTicketState(Pair pair) {
        final SharingSystemFeed feed = (SharingSystemFeed) pair.first;
        final TicketModel ticketModel = (TicketModel) pair.second;
        // The bar needs both a feed and a ticket model, and either tickets on hand or a plan that
        // can be bought; for example a count of 0 with canPurchase true still shows it.
        boolean ticketVisibleConstraints = feed != null && ticketModel != null && (ticketModel.getCount() > 0 || JsPackageService.getInstance(this).getFeedServiceState(feed).canPurchase());
        boolean ticketVisible = ticketVisibleConstraints;

        if (ticketVisibleConstraints) {
            ticketLayout.bindTicket(feed, ticketModel);
            ticketLayout.setRoyaleVisible(JsPackageService.getInstance(this).getFeedServiceState(feed).isIncludesRoyaleBundle());
        }

        // The overlay is shown only on a main screen; elsewhere it is hidden even when tickets
        // exist.
        if (ticketVisible && isOnMainScreen()) {
            ticketLayout.showOverlay();
        } else {
            ticketLayout.hideOverlay();
        }
    }

    protected void setupTicketLayout() {
        // Storing the visibility as the tag gives checkTicketLayoutVisibility its starting value
        // to compare with.
        ticketLayout.setTag(ticketLayout.getVisibility());
        ticketLayoutListener = this::checkTicketLayoutVisibility;
        ticketLayout.getViewTreeObserver().addOnGlobalLayoutListener(ticketLayoutListener);
        ticketLayout.setBackgroundResource(R.drawable.ticketbar_background);
        ticketLayout.setElevation(getResources().getDimension(R.dimen.elevation_actions));
        ticketLayout.setOverlay(true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.ticket_margins_bottom);
        int margin = getResources().getDimensionPixelSize(R.dimen.half_material_margin);
        // Half material margin on the left, top and right, with the ticket bottom margin below,
        // and the bar pinned to the bottom of its parent.
        layoutParams.setMargins(margin, margin, margin, bottomMargin);
        layoutParams.gravity = Gravity.BOTTOM;

        // Animates changes to the bar's own children.
        ticketLayout.setLayoutTransition(new LayoutTransition());
        ticketLayout.setLayoutParams(layoutParams);
    }

    /**
     * A visible bar reports its measured height plus twice the ticket bottom margin; any other
     * visibility reports 0. Example: height 120 px and margin 16 px give 152.
     */
    private void updateTicketLayoutPadding() {
        int layoutHeight = 0;
        int titleBarPadding = 0;

        switch (ticketLayout.getVisibility()) {
            case View.VISIBLE:
                layoutHeight = (ticketLayout.getMeasuredHeight());
                titleBarPadding = ticketLayout.getResources().getDimensionPixelSize(R.dimen.ticket_margins_bottom) * 2;
                break;
        }

        ticketViewModel.getBilling().setValues(layoutHeight, titleBarPadding);
        bottomInset.onNext(layoutHeight + titleBarPadding);
    }


    private void updateAppShortcuts() {
        // ShortcutManager exists from API 25 (N_MR1); older devices get no shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Placemark[] favorites = TransitLib.getInstance(this).getFavoritePlacemarks();
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcuts = new ArrayList<>();

            if (favorites.length > 0) {
                // At most four favorites, taken in library order.
                for (int i = 0; i < Math.min(4, favorites.length); i++) {
                    Placemark favorite = favorites[i];
                    String name;
                    // The favorite's own name is preferred; a favorite with neither name is
                    // skipped.
                    if (TextUtils.isEmpty(favorite.getFavoriteName())) {
                        name = favorite.getName();
                    } else {
                        name = favorite.getFavoriteName();
                    }
                    if (!TextUtils.isEmpty(name)) {
                        Bitmap bitmap = MapMarkerRenderer.favoriteBitmap(this, favorite.getFavoriteType());
                        // The shortcut id is the favorite's Firestore id, and tapping it opens the
                        // favorite's directions URI.
                        shortcuts.add(new ShortcutInfo.Builder(this, favorite.getFirestoreId())
                                .setShortLabel(name)
                                .setIcon(Icon.createWithBitmap(bitmap))
                                .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(favorite.getDirectionToUri())))
                                .build());
                    }
                }
            } else {
                // With no favorites a single "add to favorites" shortcut is published, whose deep
                // link carries the Star type ordinal and the SEARCH source ordinal.
                Placemark.FavoriteType type = Placemark.FavoriteType.Star;
                Bitmap bitmap = MapMarkerRenderer.favoriteBitmap(this, type);
                shortcuts.add(new ShortcutInfo.Builder(this, getString(R.string.add_to_favorites))
                        .setShortLabel(getString(R.string.add_to_favorites))
                        .setIcon(Icon.createWithBitmap(bitmap))
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("transit://" + TransitLaunchActivity.Deeplink.ADD_FAVORITE.host
                                + "?type=" + type.ordinal()
                                + "&source_search=" + SearchResultsFragment.Source.SEARCH.ordinal())))
                        .build());
            }

            if (shortcutManager != null) {
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }

    /**
     * Loaded on first use and cached.
     */
    private SharedPreferences preferences() {
        if (preferences == null) {
            preferences = AppPreferences.get(this);
        }
        return preferences;
    }

    /**
     * Keys are tried in a fixed order and only the first match is acted on; for example a bundle
     * with both "routeId" and "query" opens route details and ignores the query.
     */
    protected void handleLaunchBundle(Bundle bundle, boolean trackInitialLaunch, int initialLaunchVisible) {
        // Cleared before any work, so a launch bundle is not handled twice by
        // onEnterAnimationComplete.
        needsIntentHandling = false;
        // Subscribes here too, since the navigation calls below emit events that must already have
        // a subscriber.
        subscribeScreenEvents();
        if (bundle != null) {
            int source;
            // "banner" and "service-page" map to their stats sources; any other or missing source
            // counts as a push.
            String sourceName = bundle.getString("source", "");
            if (sourceName.equals("banner")) {
                source = R.string.stats_banner;
            } else if (sourceName.equals("service-page")) {
                source = R.string.stats_service_page;
            } else {
                source = R.string.stats_property_source_push;
            }

            String campaignId = bundle.getString("campaign_id", "");
            if (!TextUtils.isEmpty(campaignId)) {
                JSONObject params = AnalyticUtility.getInstance(this).buildCampaignProperties(campaignId);
                AnalyticUtility.getInstance(this).trackWithProperties(0, R.string.stats_push_notification_tap, params);
            }
            final boolean needsRestart = bundle.getBoolean("restart_required", false);
            if (needsRestart) {
                showRestartDialog();
            } else if (bundle.containsKey("from") || bundle.containsKey("to")) {
                Placemark currentPlacemark = locationViewModel.getCurrentPlacemarkFlow().getValue();
                Placemark startPoint = null;

                if (bundle.containsKey("from")) {
                    startPoint = bundle.containsKey("favorite_from") ?
                            (Placemark) bundle.getSerializable("from") :
                            Placemark.createPlacemark(bundle, "from", currentPlacemark);
                }

                Placemark endPoint = null;
                if (bundle.containsKey("to")) {
                    endPoint = bundle.containsKey("favorite_to") ?
                            (Placemark) bundle.getSerializable("to") :
                            Placemark.createPlacemark(bundle, "to", currentPlacemark);
                }

                // With an end point, trip search opens; with only a start point, the favorite
                // search opens at it.
                if (endPoint != null) {
                    AnalyticsSource.Source analyticsSource = AnalyticsSource.Source.NEARBY;
                    AnalyticsSource.TripPlanner analyticsType = AnalyticsSource.TripPlanner.SEARCH;

                    if (bundle.containsKey("source_search")) {
                        int searchSource = bundle.getInt("source_search", -1);
                        SearchResultsFragment.Source sourceFragment = SearchResultsFragment.Source.SEARCH;
                        // -1 or an index past the enum's end falls back to SEARCH; for example 9
                        // with three sources stays SEARCH.
                        if (searchSource != -1 && searchSource < SearchResultsFragment.Source.values().length) {
                            sourceFragment = SearchResultsFragment.Source.values()[searchSource];
                        }

                        switch (sourceFragment) {
                            case WIDGET:
                                analyticsSource = AnalyticsSource.Source.WIDGET;
                                analyticsType = AnalyticsSource.TripPlanner.WIDGET;
                                break;
                            case PROFILE:
                                analyticsSource = AnalyticsSource.Source.PROFILE;
                                analyticsType = AnalyticsSource.TripPlanner.SETTINGS;
                                break;
                            case SEARCH:
                                analyticsSource = AnalyticsSource.Source.SEARCH;
                                break;
                        }
                    }
                    screenController.showSearchFromAnalytics(null, analyticsSource, analyticsType, startPoint, endPoint, null);
                } else if (startPoint != null) {
                    screenController.showFavoriteSearch(null, startPoint);
                }

                if (trackInitialLaunch) {
                    AnalyticUtility.getInstance(this).trackAppOpenWithLaunch(getCurrentScreenLayoutId(), 0, initialLaunchVisible);
                }
            } else if (bundle.containsKey("routeId")) {
                // Missing ids arrive as -1.
                int routeId = bundle.getInt("routeId", -1);
                int directionId = bundle.getInt("direction_id", -1);

                screenController.showRouteDetailsByPair(routeId, directionId);

                JSONObject props = AnalyticUtility.getInstance(this).buildGlobalRouteProperties(routeId);
                AnalyticUtility.getInstance(this).trackWithProperties(source, R.string.stats_service_tap_nearby_service, props);
            } else if (bundle.containsKey("query_favorite")) {
                setCurrentPlacemark((Placemark) bundle.getSerializable("query_favorite"));
                if (trackInitialLaunch) {
                    AnalyticUtility.getInstance(this).trackAppOpenWithLaunch(getCurrentScreenLayoutId(), 0, initialLaunchVisible);
                }
            } else if (bundle.containsKey("query")) {
                setLocationFromQuery(bundle.getString("query"));
                if (trackInitialLaunch) {
                    AnalyticUtility.getInstance(this).trackAppOpenWithLaunch(getCurrentScreenLayoutId(), 0, initialLaunchVisible);
                }
            } else if (bundle.containsKey("sharing_slug") || bundle.containsKey("sharing_id")) {
                String actionName = bundle.getString("sharing_action", "");
                String systemSlug = bundle.getString("sharing_slug");
                int systemId = bundle.getInt("sharing_id");
                String fullDeeplink = bundle.getString("sharing_full_deep_link", "");
                ActionType actionType;
                // "sign_up" maps to PURCHASE and both package actions to EXECUTE_PACKAGE_REQUEST;
                // other names have underscores turned into hyphens, so "show_account_history" is
                // looked up as "show-account-history".
                switch (actionName) {
                    case "sign_in":
                        actionType = ActionType.SIGN_IN;
                        break;
                    case "sign_up":
                        actionType = ActionType.PURCHASE;
                        break;
                    case "open_package":
                    case "execute_package":
                        actionType = ActionType.EXECUTE_PACKAGE_REQUEST;
                        break;
                    default:
                        actionType = ActionType.getAction(actionName.replaceAll("_", "-"));
                        break;
                }

                if (actionType != null && actionType != ActionType.IDLE) {
                    // makes sure the library instance exists before the feed is requested
                    TransitLib.getInstance(this);

                    // An empty or missing slug looks the feed up by numeric id, which getInt gives
                    // as 0 when absent.
                    Maybe<SharingSystemFeed> feedObservable = TextUtils.isEmpty(systemSlug) ?
                            mapController.getSharingSystemFeed(systemId) :
                            mapController.getSharingSystemFeedByKey(systemSlug);

                    handleActionFeed(feedObservable, actionType, source, fullDeeplink);
                }
            } else if (bundle.containsKey("go_update")) {
                if (RidingModeService.isRiding()) {
                    RidingModeScreen ridingModeFragment = screenController.getCurrentRidingScreen();
                    ridingModeFragment.maximizeAnimated2();
                }
            } else if (bundle.containsKey("stop_go")) {
                RidingModeScreen ridingModeFragment = screenController.getCurrentRidingScreen();
                if (ridingModeFragment != null) {
                    ridingModeFragment.cancelRide();
                }
            } else if (bundle.containsKey("url")) {
                // The parsed banner URL is opened when the library returns one, otherwise the raw
                // URL.
                String parsedUrl = TransitLib.parseBannerUrl(bundle.getString("url"));
                ScreenNavigator.openCustomTab(this, parsedUrl != null ? parsedUrl : bundle.getString("url"));

                if (trackInitialLaunch) {
                    AnalyticUtility.getInstance(this).trackAppOpenWithLaunch(getCurrentScreenLayoutId(), R.string.stats_launch_from_web, initialLaunchVisible);
                }
            } else if (bundle.containsKey("category")) {
                String category = bundle.getString("category");
                if (bundle.containsKey("payload")) {
                    Gson gson = new GsonBuilder().create();
                    String content = bundle.getString("payload");

                    // Only rideshare rating payloads are handled: rate, else tip with rating -1,
                    // else receipt. A payload that fails to parse shows nothing.
                    if (LocalNotification.LocalNotificationCategory.RIDING_MODE_RIDESHARE_RATING_AND_TRIP.matches(category)) {
                        try {
                            RideshareRatingNotificationPayload message = gson.fromJson(content, RideshareRatingNotificationPayload.class);
                            if (message.shouldRate()) {
                                showRatingDialog(message);
                            } else if (message.shouldTip()) {
                                showTipDialog(message, -1);
                            } else {
                                showReceiptDialog(message);
                            }
                        } catch (JsonSyntaxException parseError) {
                            new StringBuilder().append("Unable to parse message:").append(content);
                        }
                    }
                }

            } else if (bundle.containsKey("is_favorite_shortcut")) {
                // Opens the favorite search at currentPlacemark.
                screenController.showFavoriteSearch(null, getCurrentPlacemark());
            } else if (bundle.containsKey("add_favorite_type")) {
                int favoriteTypeIndex = bundle.getInt("add_favorite_type");
                int sourceSearchIndex = bundle.getInt("source_search", -1);

                SearchResultsFragment.Source sourceFragment = SearchResultsFragment.Source.SEARCH;
                if (sourceSearchIndex != -1 && sourceSearchIndex < SearchResultsFragment.Source.values().length) {
                    sourceFragment = SearchResultsFragment.Source.values()[sourceSearchIndex];
                }

                // An out-of-range type does nothing; a valid one is stored as the missing favorite
                // type before search opens.
                if (favoriteTypeIndex >= 0 && favoriteTypeIndex < Placemark.FavoriteType.values().length) {
                    Placemark.FavoriteType type = Placemark.FavoriteType.values()[favoriteTypeIndex];
                    getCurrentPlacemark().setMissingFavoriteType(type);
                    screenController.showFavoriteSearchByType(AnalyticsSource.Source.valueOf(sourceFragment.name()), type);
                }
            } else if (bundle.containsKey("profile")) {
                screenController.showUserSettings(UserPreferencesScreen.SettingsType.PROFILE, NearbyScreen.class.getSimpleName(), locationViewModel.getRealLocationFlow().getValue());
            } else if (bundle.containsKey("royale_upsell")) {
                screenController.showUpsell(UpsellScreen.AnalyticSource.URL_SCHEME);
            } else if (bundle.containsKey("trip_plan_path") && bundle.containsKey("trip_plan_index")) {

                if (bundle.containsKey("trip_plan_analytics")) {
                    String analyticsDataString = bundle.getString("trip_plan_analytics");
                    AnalyticUtility.getInstance(this).trackFromJson(analyticsDataString);
                }

                TripPlan[] plans = TransitLib.getTripPlansFromMessagePack(bundle.getString("trip_plan_path"));
                int selectedIndex = bundle.getInt("trip_plan_index");

                Placemark currentPlacemark = locationViewModel.getCurrentPlacemarkFlow().getValue();
                // An index past the plans gives a null end point.
                Placemark endPlacemark = selectedIndex < plans.length ? plans[selectedIndex].end : null;
                screenController.showSearchFromAnalytics(null, AnalyticsSource.Source.SEARCH, AnalyticsSource.TripPlanner.WIDGET, currentPlacemark, endPlacemark, bundle);
            } else if (bundle.containsKey("send_debug_info")) {
                String address = bundle.getString("send_debug_info", "");
                Uri uri = Uri.parse(address);
                // A "full" query parameter of true asks for the detailed debug email.
                boolean isDetailed = uri.getBooleanQueryParameter("full", false);
                AboutFragment.showEmailDialog(this, getString(R.string.email_contact_us), isDetailed, false, TransitLaunchActivity.class.getSimpleName(), Collections.emptyList());
            } else if (bundle.containsKey("open_os_setting")) {
                // With permission, location is activated; without it, the app settings page opens.
                if (locationViewModel.hasPermissions()) {
                    locationViewModel.activateLocation(this);
                } else {
                    AppUtils.openAppSettings(this);
                }
            } else {
                RoyaleUtils.snoozeInterstitialDisplay(20);

                // A task that the bundle cannot produce returns null; the app open is then
                // tracked, marked as from push when "from_push" is present.
                final NearbyRouteTask task = createLaunchTask(
                        bundle, trackInitialLaunch, bundle.containsKey("alert_global_route_id"),
                        bundle.containsKey("alarm_id"), (TripPlan) bundle.get("trip"));
                if (task != null) {
                    task.execute();
                } else if (trackInitialLaunch) {
                    int sourceRes = 0;
                    if (bundle.containsKey("from_push")) {
                        sourceRes = R.string.stats_launch_from_push_other;
                    }
                    AnalyticUtility.getInstance(this).trackAppOpenWithLaunch(getCurrentScreenLayoutId(), sourceRes, initialLaunchVisible);
                }
            }
            // The intent's extras are replaced with this emptied bundle, so a later
            // handleLaunchBundle(getIntent().getExtras(), ...) finds nothing to act on. When the
            // bundle came from handleSilentNotification, that method restores the intent's
            // previous extras afterwards.
            bundle.clear();
            getIntent().replaceExtras(bundle);
        } else {
            if (trackInitialLaunch) {
                AnalyticUtility.getInstance(this).trackAppOpenWithLaunch(getCurrentScreenLayoutId(), 0, initialLaunchVisible);
            }
        }
    }

    protected NearbyRouteTask createLaunchTask(final Bundle bundle, final boolean trackInitialLaunch,
                                               final boolean alertRoute, final boolean alarm, final TripPlan alarmTripPlan) {
        final int[] stopIds;
        if (bundle.containsKey("stable_stop_ids")) {
            stopIds = bundle.getIntArray("stable_stop_ids");
        } else {
            stopIds = null;
        }

        // The task resolves a route from the bundle and the last real location; the callback acts
        // only on a non-null result while the activity is not finishing.
        return NearbyRouteTask.fromBundle(this, locationViewModel.getRealLocationFlow().getValue(), bundle, new GeocodeCallback<NearbyRoute>() {
            @Override
            public void onResult(NearbyRoute result) {
                if (result != null && !isFinishing()) {
                    int sourceRes;

                    // For service alerts the nearby screen opens the route's stops, any other
                    // screen opens the alerts; alarms replace riding mode when a plan is attached;
                    // anything else opens route details.
                    if (alertRoute) {
                        if (getSupportFragmentManager().findFragmentById(R.id.screen) instanceof NearbyScreen) {
                            screenController.showRouteStops(result, stopIds);
                        } else {
                            screenController.showServiceAlerts(result, stopIds);
                        }
                        sourceRes = R.string.stats_launch_from_service_alert;
                    } else if (alarm) {
                        sourceRes = R.string.stats_launch_from_alarm;
                        if (alarmTripPlan != null) {
                            screenController.replaceRidingMode(alarmTripPlan, 2);
                        }
                    } else {
                        sourceRes = R.string.stats_launch_from_stop_announcement;
                        screenController.showRouteDetails(result, RouteDetails.ItinerarySource.GO, true);
                    }

                    if (trackInitialLaunch) {
                        AnalyticUtility.getInstance(TransitActivity.this).trackAppOpen(getCurrentScreenLayoutId(), sourceRes);
                    }
                }
            }

            @Override
            public void onError(String error, Exception exception) {

            }
        });
    }

    public void showPlacemarkActionSheet(int index) {
        try {
            PlacemarkActionSheetFragment actionSheetFragment = new PlacemarkActionSheetFragment(index);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(false);
            transaction.replace(R.id.placemark_action_sheet_content, actionSheetFragment, "PlacemarkActionSheet");
            // Commits even after state is saved, accepting that the sheet can be lost; any
            // IllegalStateException is recorded.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    protected List<Address> geocode(String query) throws IOException {
        // Asks for at most one match and blocks, so callers run it off the main thread; it is
        // protected, so a subclass can supply its own lookup.
        return new Geocoder(this).getFromLocationName(query, 1);
    }

    public void updateCurrentLocation(LatLng latLng) {
        if (!isFinishing() && latLng != null) {
            final float distance = LocationUtils.distanceBetween(currentPlacemark.getLatLng(), latLng);

            // ignore movements of less than 50 meters
            if (distance < 50) {
                return;
            }

            // A move of 50 m or more replaces the placemark with a bare position, dropping its
            // name and address; for example 30 m keeps the old one and 120 m replaces it.
            currentPlacemark = new Placemark(latLng.latitude, latLng.longitude);
        }
    }


    public Placemark getCurrentPlacemark() {
        return currentPlacemark;
    }

    public BaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.screen);
        // Null when the screen container is empty.
        return fragment != null ? (BaseFragment) fragment : null;
    }

    public PlacemarkActionSheetFragment getPlacemarkActionSheet() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.placemark_action_sheet_content);
        return fragment != null ? (PlacemarkActionSheetFragment) fragment : null;
    }

    protected int getCurrentScreenLayoutId() {
        Fragment fragment = super.getSupportFragmentManager().findFragmentById(R.id.screen);
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).getLayoutId();
        }
        // -1 when no BaseFragment fills the screen container.
        return -1;
    }

    @Override
    public Observable<Integer> observeBottomInset() {
        // The BehaviorSubject gives a new subscriber the latest inset, starting at 0, and repeated
        // equal values are dropped.
        return bottomInset.distinctUntilChanged();
    }

    public void setStatsSection(int statsSection) {
        this.statsSection = statsSection;
    }

    public Marker getLocationState() {
        return locationState;
    }

    public Placemark getLocationOrCurrent() {
        // The location marker wins when set; otherwise currentPlacemark is returned as is, not
        // copied.
        if (locationState != null) {
            return new Placemark(locationState.getPosition().latitude, locationState.getPosition().longitude);
        } else {
            return getCurrentPlacemark();
        }
    }

    protected void exitApp() {
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    public boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    private void updatePlayServicesState() {
        // The result is also stored in preferences under "last_play_service_state".
        playServicesAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        preferences().edit().putBoolean("last_play_service_state", playServicesAvailable).apply();
    }

    @Override
    public void finish() {
        // finishAffinity closes every activity of this affinity in the task; a
        // TransitFragmentActivity finishes only itself.
        if (!(this instanceof TransitFragmentActivity)) {
            finishAffinity();
        }
        super.finish();
    }
}
