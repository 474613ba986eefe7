/*
 * Runs the active ride session in the background. It keeps a notification up to date, watches
 * connectivity and location freshness, and records ride analytics. The ride being run lives in the
 * static currentSession, which RideBinder, this service and isRiding all share. A bound client
 * sets currentSession with RideBinder.startRide and sends "start-go". onStartCommand then starts
 * the ride on a background scheduler and puts the service in the foreground. startRide subscribes
 * to the session's minibar models, which update the notification, and to its ride states, each of
 * which ends the ride. It also schedules run every minute. endRide records battery and data-usage
 * deltas against the values saved at start, and stops the service once the current session ends.
 */
package com.calvalio.droid.shared.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import audio.AudioRouteViewModel;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.EmptyObserver;
import com.calvalio.droid.shared.core.service.MapBusinessViewModel;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.model.cpp.riding.RideState;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.ConnectivityLiveData;
import com.calvalio.droid.shared.util.MotionDetection;
import com.calvalio.droid.shared.util.NumberFormatUtility;
import com.calvalio.droid.shared.util.SmartStringFormatter;
import com.calvalio.droid.shared.util.TransitConnectivityManager;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.CompletableEmitter;

import app.ride.RideViewModel;

import schedulers.SchedulerProvider;

public class RidingModeService extends MapBusinessViewModel implements Runnable {
    /**
     * Returned from onBind; it holds this service so bound clients can read and start the session.
     */
    private final RideBinder binder = new RideBinder(this);
    /**
     * Main-looper handler that drives the repeating run check; stopRiding and startRide clear all
     * of its callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last non-null location seen during the ride; run compares its timestamp against the clock.
     */
    private Location lastLocation;
    protected TransitConnectivityManager connectivityManager;
    /**
     * Holds the battery level read in startRide, which endRide subtracts from; -1 means no
     * reading.
     */
    private float startElevation;
    /**
     * Socket data usage read in startRide; -1 means unavailable, in which case endRide reports
     * "0".
     */
    private long dataUsageStart;
    private MotionDetection motionDetection;
    private Disposable rideDisposable;
    /**
     * Holds the minibar and ride-state subscriptions of the session being observed, so clearing it
     * detaches them.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Static, so isRiding and a new binder see the session without a service instance.
     */
    protected static RideViewModel currentSession;
    private TransitLocationViewModel locationViewModel;

    private void stopRiding() {
        // Handler callbacks are removed before stopping so run cannot post itself again after the
        // service stops.
        disposables.clear();
        locationViewModel.onCleared();
        handler.removeCallbacksAndMessages(null);
        cancelNotifications();
        stopForeground(true);
        stopSelf();
    }

    private void endRide(RideViewModel rideControllerViewModel) {
        if (rideControllerViewModel != null && rideControllerViewModel.ride.isStarted) {
            cancelNotifications();
            float batteryPercent = AnalyticUtility.getInstance(this).getBatteryLevel();
            int batteryUsed = 0;
            if (batteryPercent != -1 && startElevation != -1) {
                // Worked example: a start reading of 0.80 and a current reading of 0.65 give
                // round(-0.15 × 100) = -15.
                batteryUsed = Math.round((batteryPercent - startElevation) * 100);
            }
            String megabytesUsed = "0";
            long socketDataUsage = TransitLib.getSocketDataUsage();
            if (socketDataUsage != -1 && dataUsageStart != -1) {
                // Integer division runs before formatting; for example, a usage of 2,500,000
                // against a start of 500,000 gives 2,000,000 / 1000 = 2000, formatted with 2
                // decimals.
                megabytesUsed = NumberFormatUtility.formatNumber((socketDataUsage - dataUsageStart) / 1000L, 2);
            }
            rideControllerViewModel.ride.stop();
            JSONObject properties = AnalyticUtility.getInstance(this).buildRideProperties(rideControllerViewModel, AudioRouteViewModel.hasHeadphonesConnected(getApplication()), batteryUsed, megabytesUsed, AnalyticUtility.RideArgType.STOP_RIDE);
            // The properties are built synchronously, but logging waits for the asynchronous
            // user-properties fetch.
            AnalyticUtility.getInstance(this).fetchUserProperties((props) -> {
                logStop(properties, props);
            });
            rideControllerViewModel.ride.cleanup();
        }
        // The service stops only when the ended session is still current or none is set, so ending
        // a replaced session leaves the newer ride running.
        if (currentSession == rideControllerViewModel || currentSession == null) {
            currentSession = null;
            stopRiding();
        }
        if (rideDisposable != null) {
            rideDisposable.dispose();
        }
    }

    /**
     * Clears the ongoing ride notification plus the two tagged notifications that share the
     * transitlib id.
     */
    private void cancelNotifications() {
        NotificationManagerCompat.from(this).cancel(R.id.riding_mode_notification);
        NotificationManagerCompat.from(this).cancel("default_notification", R.id.transitlib_notification);
        NotificationManagerCompat.from(this).cancel("alternate_route_notification", R.id.transitlib_notification);
    }

    /**
     * For example, a NearbyRoute with feed 5 and route 12, a hudCount of 3, and a placemark at
     * 1.5, 2.5 gives the base URL followed by
     * "?feed_id=5&global_route_id=12&hud_count=3&lat=1.5&lng=2.5"; any other service yields
     * "?hud_count=3" before the coordinates.
     */
    public static String buildCrowdsourcingUrl(NearbyService nearbyService, int hudCount, Placemark placemark) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://riders.example/banners/crowdsourcing");

        if (nearbyService instanceof NearbyRoute) {
            stringBuilder.append("?feed_id=");
            stringBuilder.append(((NearbyRoute) nearbyService).getFeedID());
            stringBuilder.append("&global_route_id=");
            stringBuilder.append(((NearbyRoute) nearbyService).getGlobalRouteID());
            stringBuilder.append("&hud_count=");
        } else {
            stringBuilder.append("?hud_count=");
        }

        stringBuilder.append(hudCount);

        if (placemark != null) {
            stringBuilder.append("&lat=");
            stringBuilder.append(placemark.getLatitude());
            stringBuilder.append("&lng=");
            stringBuilder.append(placemark.getLongitude());
        }
        return stringBuilder.toString();
    }

    public static class RideBinder extends Binder {
        private RidingModeService service;

        RideBinder(RidingModeService service) {
            this.service = service;
        }

        public RideViewModel getSession() {
            return service.getCurrentSession();
        }

        public void startRide(RideViewModel ride) {
            // currentSession is set before the intent is sent, because the "start-go" handler
            // reads it and does nothing when it is null.
            currentSession = ride;
            Intent intent = new Intent(service, RidingModeService.class);
            intent.setAction("start-go");
            service.startService(intent);
        }
    }

    private RideViewModel getCurrentSession() {
        return currentSession;
    }

    /**
     * A null data argument gives the placeholder title used when the ride first enters the
     * foreground; later updates pass minibar text.
     */
    private Notification buildNotification(MinibarViewModel data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
        String title;
        String description;
        if (data != null) {
            title = SmartStringFormatter.getPlainTextAccessible(data.getTitle(), this);
            description = SmartStringFormatter.getPlainTextAccessible(data.getNotificationSubtitle(), this);
        } else {
            title = "GO Started";
            description = "";
        }
        builder.setSmallIcon(R.drawable.stat_notify)
                .setContentTitle(title)
                .setContentText(description)
                .setColor(ColorUtils.resolveThemeColor(this, R.attr.colorPrimary))
                .setOnlyAlertOnce(true)
                .setOngoing(true);

        Intent intentForeground = new Intent(this, TransitActivity.class);
        intentForeground.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intentForeground.addCategory(Intent.CATEGORY_LAUNCHER);
        intentForeground.putExtra("go_update", true);
        intentForeground.putExtra("category", "go_mode");
        // Tapping the notification brings TransitActivity forward with the go_update and go_mode
        // extras.
        builder.setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, intentForeground, PendingIntent.FLAG_UPDATE_CURRENT));
        // The stop button sends "stop-notification-go" back to this service, which is handled in
        // onStartCommand.
        Intent intentStop = new Intent(this, RidingModeService.class);
        intentStop.setAction("stop-notification-go");
        PendingIntent pIntentStop = PendingIntent.getService(this, 2133362512, intentStop, 0);
        builder.addAction(R.drawable.ic_clear_white_24dp, getString(R.string.stop_riding_mode), pIntentStop);
        return builder.build();
    }

    public static boolean isRiding() {
        // True only if a session exists, its ride is non-null, and that ride has started.
        return currentSession != null && currentSession.ride != null && currentSession.ride.isStarted;
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must happen before the next lines, because connectivityManager is an injected
        // field.
        TransitApp.getComponent().inject(this);
        locationViewModel = new TransitLocationViewModel(getApplication());
        connectivityManager.getConnectivityLiveData().observe(this, this::onConnectivityChanged);
    }

    private void onConnectivityChanged(ConnectivityLiveData.ConnectivityStatus status) {
        TransitLib lib = TransitLib.getInstance(getApplicationContext());
        RideViewModel session = currentSession;
        if (session != null && session.ride.isStarted) {
            // The connection type is passed to TransitLib only while a ride is started, but any
            // existing session is told the connected state.
            lib.setAppConnectionType(status.getConnectionType());
        }
        if (session != null) {
            session.emitFlag(status.isConnected());
        } else {
            // A connectivity event with no session shuts the service down.
            stopRiding();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            String action = intent.getAction();
            // A "go_mode" intent whose value is "stop_go" is rewritten to the notification stop
            // action, so both paths share one branch.
            if ("go_mode".equalsIgnoreCase(action) && "stop_go".equalsIgnoreCase(intent.getStringExtra("value"))) {
                action = "stop-notification-go";
            }
            if ("riding_mode_alternate_route".equalsIgnoreCase(action)) {
                String id = intent.getStringExtra("value");
                RideViewModel session = currentSession;
                if (session != null) {
                    session.ride.confirmRidingRoute(id);
                }
            } else if ("stop-notification-go".equalsIgnoreCase(action)) {
                RideViewModel session = currentSession;
                if (session == null) {
                    stopRiding();
                    return START_STICKY_COMPATIBILITY;
                }
                // Rideshare trips are handed to TransitActivity with a stop_go extra instead of
                // being ended here.
                if (session.ride != null && session.ride.tripPlan.isRideshare()) {
                    Intent intentActivity = new Intent(getApplicationContext(), TransitActivity.class);
                    intentActivity.putExtra("stop_go", true);
                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentActivity);
                } else {
                    RideViewModel sessionToStop = currentSession;
                    if (sessionToStop != null) {
                        // Emitting state step 2 reaches the ride-state observer from observeRide:
                        // step 2 maps to no analytics event, and the observer then calls endRide.
                        sessionToStop.rideStates.onNext(new RideState(2, 0, null));
                    }
                }
                stopForeground(true);
            } else if ("stop-go".equalsIgnoreCase(action)) {
                RideViewModel sessionToStop = currentSession;
                if (sessionToStop != null) {
                    // A stop is honoured only if the intent's ride_ref matches the current ride's
                    // ref, so a stale stop for an earlier ride is ignored.
                    boolean hasSameRide = intent.hasExtra("ride_ref") && intent.getLongExtra("ride_ref", 0L) == sessionToStop.ride.get_ref();
                    if (hasSameRide) {
                        Completable.create((taskEmitter) -> onRideStopRequested(sessionToStop, taskEmitter))
                            .subscribeOn(SchedulerProvider.background())
                            .subscribe();
                    }
                } else {
                    stopRiding();
                }
            } else if ("start-go".equalsIgnoreCase(action)) {
                RideViewModel sessionToStart = currentSession;
                if (sessionToStart != null) {
                    // startRide runs on a background scheduler, while the foreground notification
                    // is posted at once with the placeholder text.
                    Completable.create((e) -> onRideStartRequested(sessionToStart, e))
                            .subscribeOn(SchedulerProvider.background())
                            .subscribe();
                    startForeground(R.id.riding_mode_notification, buildNotification(null));
                }
            }
        } else {
            // A null intent comes from a system restart of the sticky service; with no session,
            // the service ends itself.
            if (currentSession == null) {
                stopForeground(true);
                stopSelf();
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    private void onRideStopRequested(RideViewModel sessionToStop, CompletableEmitter emitter) {
        endRide(sessionToStop);
    }

    private void onRideStartRequested(RideViewModel sessionToStart, CompletableEmitter emitter) {
        startRide(sessionToStart);
    }

    @Override
    public void run() {
        TransitLib.getInstance(getApplicationContext());
        RideViewModel session = currentSession;
        if (session != null && session.ride.isStarted) {
            // The check is done every 60 s while the ride runs. For example, a fix taken 150,000
            // ms ago is older than the 120,000 ms limit, so TransitLib is told locating failed; a
            // null lastLocation reports nothing.
            if (this.lastLocation != null && this.lastLocation.getTime() < System.currentTimeMillis() - 120000) {
                TransitLib.getInstance(this).userDidFailLocating();
            }
            handler.postDelayed(this, 60000);
        } else {
            // When the ride is no longer started, the loop ends by stopping the service, which
            // also removes pending callbacks.
            stopRiding();
        }
    }

    private void onLocationUpdate(RideViewModel session, Location location) {
        if (session.ride.isStarted) {
            if (location != null) {
                lastLocation = location;
            }
        } else {
            stopRiding();
        }
    }

    private void requestLocationUpdates(RideViewModel sessionToStart) {
        // Existing observers are removed first so only the newest session's lambda receives
        // locations.
        locationViewModel.getRealLocationLiveData().removeObservers(this);
        locationViewModel.getRealLocationLiveData().observe(this, (location) -> onLocationUpdate(sessionToStart, location));
    }

    private String buildNotificationText(MinibarViewModel minibarViewModel) {
        // The concatenated title and subtitle serve as the key for distinctUntilChanged in
        // observeRide.
        return SmartStringFormatter.getPlainTextAccessible(minibarViewModel.getTitle(), this) + SmartStringFormatter.getPlainTextAccessible(minibarViewModel.getNotificationSubtitle(), this);
    }

    private static boolean hasRouteName(MinibarViewModel minibarViewModel) {
        return !TextUtils.isEmpty(minibarViewModel.getTitle());
    }

    private static void logStop(JSONObject properties, AnalyticUtility analytics) {
        analytics.trackWithProperties(R.string.stats_riding_mode, R.string.stats_go_stop, properties);
    }

    private void observeRide(RideViewModel sessionToStart) {
        // Clearing first detaches any earlier session's observers before new ones are added.
        disposables.clear();
        // Posted to the main thread because LiveData.observe must be called there, while this can
        // run on the background scheduler.
        new Handler(Looper.getMainLooper()).post(() -> requestLocationUpdates(sessionToStart));
        // The notification is rebuilt only when its visible text changes and the title is
        // non-empty.
        Observable<MinibarViewModel> observable = sessionToStart.minibarModels
                .distinctUntilChanged((m) -> buildNotificationText(m))
                .filter((minibarViewModel) -> hasRouteName(minibarViewModel));

        EmptyObserver<MinibarViewModel> minibarObserver = new EmptyObserver<MinibarViewModel>() {
            @Override
            public void onNext(MinibarViewModel minibarViewModel) {
                // The notification is updated only while the ride is started, so a late emission
                // after stop cannot repost it.
                if (sessionToStart.ride.isStarted) {
                    Notification notification = buildNotification(minibarViewModel);
                    NotificationManagerCompat.from(RidingModeService.this).notify(R.id.riding_mode_notification, notification);
                }
            }
        };
        observable.subscribe(minibarObserver);
        // Added to disposables so that disposables.clear() in stopRiding or a later observeRide
        // ends this subscription.
        Disposable disposable = (Disposable) minibarObserver;
        disposables.add(disposable);

        Observable<RideState> ridingObservable = sessionToStart.rideStates;
        EmptyObserver<RideState> rideStateObserver = new EmptyObserver<RideState>() {
            @Override
            public void onNext(RideState rideState) {
                int analytics;
                // Step 0 logs completion, step 1 logs expiry, and any other step logs nothing;
                // every emitted state then ends the ride.
                switch (rideState.currentStep) {
                    case 0: {
                        analytics = R.string.stats_go_completed;
                        break;
                    }
                    case 1: {
                        analytics = R.string.stats_go_expired;
                        break;
                    }
                    default: {
                        analytics = 0;
                    }
                }
                if (analytics != 0) {
                    AnalyticUtility.getInstance(RidingModeService.this).trackRidingMode(analytics, AudioRouteViewModel.hasHeadphonesConnected(getApplication()), sessionToStart);
                }
                endRide(sessionToStart);
            }
        };
        ridingObservable.subscribe(rideStateObserver);
        Disposable completedDisposable = (Disposable) rideStateObserver;
        disposables.add(completedDisposable);
    }


    private void startRide(RideViewModel controller) {
        // currentSession is set before the observers start, because endRide's stop check compares
        // against it.
        controller.ride.start();
        currentSession = controller;
        observeRide(controller);
        // Existing callbacks are removed so a restarted ride has exactly one run loop, first
        // firing after 60 s.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this, 60000);
        // The previous motion-detection subscription is disposed before a new one replaces it.
        if (rideDisposable != null) {
            rideDisposable.dispose();
        }
        motionDetection = new MotionDetection(getApplication());
        rideDisposable = motionDetection.observeTransitions().subscribe();
        // Battery and data-usage baselines are taken here for the deltas computed in endRide.
        startElevation = AnalyticUtility.getInstance(this).getBatteryLevel();
        dataUsageStart = TransitLib.getSocketDataUsage();
        // Start analytics and the rideshare request record are skipped when ride.context is 3.
        if (controller.ride.context != 3) {
            AnalyticUtility.getInstance(this).trackRidingMode(R.string.stats_go_start, AudioRouteViewModel.hasHeadphonesConnected(getApplication()), controller);
            if (controller.ride.tripPlan.isRideshare()) {
                StatsManager.obtain(this).recordRequestRideshare(controller.ride.tripPlan);
            }
        }
    }
}
