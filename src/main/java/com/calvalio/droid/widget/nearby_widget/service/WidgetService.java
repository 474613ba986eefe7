/*
 * Keeps the nearby-routes home-screen widgets in sync with a NearbyWidgetViewModel, running both
 * as a scheduled job and as a started foreground service. A job start or a start command lazily
 * creates the view model and posts work to the main looper, where initialize shows the foreground
 * notification and registers five LiveData observers before the view model is asked to refetch or
 * handle the intent. Services, error and click emissions are re-posted to the main handler, and a
 * reset emission unregisters everything and stops the service. Rendering builds RemoteViews per
 * widget id, laying route cells into rows sized from the widget's options, and each cell's tap
 * intent comes back to this service.
 */
package com.calvalio.droid.widget.nearby_widget.service;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.deeplink.TransitLaunchActivity;
import com.calvalio.droid.shared.model.ErrorType;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.ScheduleItinerary;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.UnsupportedRegionHandler;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.SmartStringFormatter;
import com.calvalio.droid.widget.nearby_widget.provider.TransitAppWidgetProvider;

import nearby.widget.viewmodel.NearbyWidgetViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

public class WidgetService extends JobService {
    /**
     * Actions carried by the intents this service builds for notification, refresh and route taps;
     * the intents are passed to the view model's handleIntent, which reads them.
     */
    private static final String ACTION_CLICK = "TRANSIT_APPWIDGET_CLICK";
    private static final String ACTION_RESET = "TRANSIT_APPWIDGET_RESET";
    private static final String ACTION_REFRESH = "TRANSIT_APPWIDGET_REFRESH";
    /**
     * Extra keys for a route tap: the global route id and the direction index to request.
     */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_POSITION = "position";

    /**
     * Each observer is created once and held in a field because removeObserver needs the exact
     * instance passed to observeForever; a fresh method reference would be a different object and
     * would never be removed.
     */
    private final Observer<NearbyService[]> servicesObserver = createServicesObserver();
    private final Observer<Unit> unitObserver = createUnitObserver();
    private final Observer<Boolean> loadingObserver = createLoadingObserver();
    private final Observer<NearbyWidgetViewModel.ClickInfo> routeClickObserver = createRouteClickObserver();
    private final Observer<NearbyWidgetViewModel.NearbyError> errorObserver = createErrorObserver();

    /**
     * Main-looper handler; view model calls and widget updates are queued here as later messages
     * rather than run inside the caller.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AppWidgetManager appWidgetManager;
    private NearbyWidgetViewModel viewModel;
    /**
     * Decoded once in onCreate; either may be null, in which case buildRouteView hides the
     * real-time or favorite badge.
     */
    private Bitmap realTimeWaveBitmap;
    private Bitmap favoriteBitmap;


    private Observer<NearbyWidgetViewModel.NearbyError> createErrorObserver() {
        return this::postErrorState;
    }

    private Observer<Boolean> createLoadingObserver() {
        return this::updateLoadingState;
    }

    private Observer<NearbyService[]> createServicesObserver() {
        return this::postServices;
    }

    private Observer<NearbyWidgetViewModel.ClickInfo> createRouteClickObserver() {
        return this::postRouteClick;
    }

    private Observer<Unit> createUnitObserver() {
        return this::handleStop;
    }

    /**
     * Null emissions are dropped, so only a real error replaces the widget contents.
     */
    private void postErrorState(NearbyWidgetViewModel.NearbyError error) {
        if (error != null) {
            handler.post(() -> showErrorState(error));
        }
    }

    private void showErrorState(NearbyWidgetViewModel.NearbyError error) {
        showError(error.getErrorType(), error.getTitleId());
    }

    /**
     * Runs directly in the observer without posting; a null value counts as not loading.
     * partiallyUpdateAppWidget merges only these two visibility changes, so the route cells
     * already shown stay in place.
     */
    private void updateLoadingState(Boolean isLoading) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
        if (isLoading != null && isLoading) {
            remoteViews.setViewVisibility(R.id.loading_container, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.refresh_widget_linear, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.loading_container, View.GONE);
            remoteViews.setViewVisibility(R.id.refresh_widget_linear, View.VISIBLE);
        }
        for (int id : getWidgetIds()) {
            appWidgetManager.partiallyUpdateAppWidget(id, remoteViews);
        }
    }

    private void postServices(NearbyService[] services) {
        if (services != null) {
            handler.post(() -> handleServices(services));
        }
    }

    private void handleServices(NearbyService[] services) {
        updateWidgets(services);
    }

    private void postRouteClick(NearbyWidgetViewModel.ClickInfo clickInfo) {
        if (clickInfo != null) {
            handler.post(() -> handleRouteClick(clickInfo));
        }
    }

    private void handleRouteClick(NearbyWidgetViewModel.ClickInfo clickInfo) {
        launchRoute(clickInfo);
    }

    /**
     * A reset emission ends the whole session: observers are detached and the service stops
     * itself.
     */
    private void handleStop(Unit unit) {
        unregisterObservers();
    }


    /**
     * Job path: observers are attached before refetchNearby so the emissions it triggers are
     * delivered.
     */
    private void refreshData() {
        initialize();
        viewModel.refetchNearby();
    }

    /**
     * Command path: the same setup as a refresh, then the intent (refresh, route tap or reset
     * action) is given to the view model.
     */
    private void handleCommand(Intent intent) {
        initialize();
        viewModel.handleIntent(intent);
    }

    /**
     * On API 26 and above a service started with startForegroundService must call startForeground,
     * so this runs from onCreate and again on each initialize; below that no notification is
     * shown. The notification's action sends ACTION_RESET back to this service.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent resetIntent = new Intent(this, WidgetService.class);
            resetIntent.setAction(ACTION_RESET);
            PendingIntent exitPendingIntent = PendingIntent.getForegroundService(this, 0, resetIntent, 0);

            UnsupportedRegionHandler.createNotificationChannels(this);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "widget");
            builder.setColor(Color.WHITE);
            builder.setSmallIcon(R.drawable.stat_notify);
            builder.setOngoing(true);
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            builder.setWhen(0L);
            builder.addAction(R.drawable.ic_clear_white_24dp, getString(R.string.android_widget_notification_summary_action), exitPendingIntent);
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.setSummaryText(getString(R.string.android_widget_notification_summary_text));
            notificationStyle.bigText(getString(R.string.android_widget_notification_summary_big_text));
            builder.setStyle(notificationStyle);
            startForeground(R.id.widget_notification, builder.build());
        }
    }

    /**
     * Calling this again with the same observer instances is ignored by LiveData, but startService
     * is invoked on every call.
     */
    private void registerObservers() {
        viewModel.getClickData().observeForever(routeClickObserver);
        viewModel.getResetData().observeForever(unitObserver);
        viewModel.getServicesData().observeForever(servicesObserver);
        viewModel.getLoadingData().observeForever(loadingObserver);
        viewModel.getErrorData().observeForever(errorObserver);
        viewModel.startService(getApplicationContext());
    }

    /**
     * Removal mirrors registration one to one; stopSelf comes last so no further emissions reach a
     * stopping service.
     */
    private void unregisterObservers() {
        viewModel.getClickData().removeObserver(routeClickObserver);
        viewModel.getResetData().removeObserver(unitObserver);
        viewModel.getServicesData().removeObserver(servicesObserver);
        viewModel.getLoadingData().removeObserver(loadingObserver);
        viewModel.getErrorData().removeObserver(errorObserver);
        stopSelf();
    }

    /**
     * Callback from IconRepository: the first image fills the left slot and the second the right,
     * any further ones are ignored, and a missing image hides its slot. A null list leaves the
     * views as they were.
     */
    private static void bindRouteImages(RemoteViews remoteViews, NearbyRoute route, boolean showShortName,
                                        List<Bitmap> images) {
        if (images != null) {
            if (images.size() > 0) {
                remoteViews.setImageViewBitmap(R.id.widget_image_left, images.get(0));
                remoteViews.setViewVisibility(R.id.widget_image_left, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widget_image_left, View.GONE);
            }
            if (images.size() > 1) {
                remoteViews.setImageViewBitmap(R.id.widget_image_right, images.get(1));
                remoteViews.setViewVisibility(R.id.widget_image_right, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.widget_image_right, View.GONE);
            }
            remoteViews.setTextViewText(R.id.widget_number, route.getDisplayShortName());
        }
    }

    /**
     * With a short name, each spacer follows its own image. Without one, the left spacer is always
     * hidden and the right one shows only when both images exist, e.g. left and right images but
     * an empty name gives left GONE, right VISIBLE.
     */
    private void updateSpacers(NearbyRoute route, RemoteViews views) {
        if (!TextUtils.isEmpty(route.getDisplayShortName())) {
            if (route.getImageLeft() != null) {
                views.setViewVisibility(R.id.widget_image_left_spacer, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_image_left_spacer, View.GONE);
            }
            if (route.getImageRight() != null) {
                views.setViewVisibility(R.id.widget_image_right_spacer, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_image_right_spacer, View.GONE);
            }
        } else {
            views.setViewVisibility(R.id.widget_image_left_spacer, View.GONE);
            if (route.getImageLeft() != null && route.getImageRight() != null) {
                views.setViewVisibility(R.id.widget_image_right_spacer, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_image_right_spacer, View.GONE);
            }
        }
    }

    /**
     * Tints both image slots with the route foreground colour and shows the raw short name until
     * the bitmap callback replaces it with the display short name.
     */
    private void bindRouteColors(NearbyRoute route, RemoteViews views) {
        views.setInt(R.id.widget_image_left, "setColorFilter", route.getForegroundColor(getBaseContext()));
        views.setInt(R.id.widget_image_right, "setColorFilter", route.getForegroundColor(getBaseContext()));
        views.setTextViewText(R.id.widget_number, route.getShortName());
        IconRepository.forNearbyRoute(route).loadBitmaps(this, (showShortName, images) -> bindRouteImages(views, route, showShortName,
                images));
    }

    /**
     * One RemoteViews object is reused for every widget id, so removeAllViews clears the cells
     * added for the previous id before this one is filled.
     */
    private void updateWidgets(NearbyService[] services) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
        remoteViews.setOnClickPendingIntent(R.id.refresh_widget_linear, createRefreshIntent());
        for (int id : getWidgetIds()) {
            // Index into services, restarted for each widget so every widget lists routes from the
            // first one.
            int test = 0;
            remoteViews.removeAllViews(R.id.widget_container_layout);

            // Number of rows and columns of routes that fit in the widget's current size
            Bundle options = appWidgetManager.getAppWidgetOptions(id);
            // Portrait uses the max height and landscape the min height; a missing value falls
            // back to 90 and becomes (90 - 15) / 90 = 0 rows before the floor of one below.
            int cellHeight = options.getInt(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    90);
            // Rows are 90-unit cells after 15 units of chrome, e.g. a height of 200 gives (200 -
            // 15) / 90 = 2 rows; a width of 420 gives 420 / 200 = 2 columns.
            cellHeight = (cellHeight - 15) / 90;
            int cellWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
                    200);
            cellWidth = cellWidth / 200;
            // At least one row and one column, even for widgets smaller than a cell.
            cellHeight = Math.max(cellHeight, 1);
            cellWidth = Math.max(cellWidth, 1);
            NearbyService displayedService = null;
            for (int height = 0; height < cellHeight; height++) {
                RemoteViews horizontalView = new RemoteViews(getPackageName(), R.layout.widget_layout_horizontal);
                for (int width = 0; width < cellWidth; width++) {
                    // Once services run out the remaining cells are skipped, but the row layout is
                    // still added, possibly empty.
                    if (services == null || services.length <= test) {
                        continue;
                    }
                    NearbyService service = services[test++];
                    // Non-route or null entries are consumed without using a cell: width is
                    // stepped back so the next service fills the same column.
                    if (service == null || !(service instanceof NearbyRoute)) {
                        width--;
                        continue;
                    }
                    // The first rendered route supplies the colours of the refresh bar.
                    if (displayedService == null) {
                        displayedService = service;
                    }
                    horizontalView.addView(R.id.widget_layout, buildRouteView((NearbyRoute) service));
                }
                remoteViews.addView(R.id.widget_container_layout, horizontalView);
            }
            if (displayedService != null) {
                // ANDing with 0xddffffff keeps red, green and blue and lowers alpha, so an opaque
                // colour ends with alpha 0xdd and the bar becomes slightly translucent.
                remoteViews.setInt(R.id.refresh_widget_background, "setBackgroundColor", displayedService.getBackgroundColor(getBaseContext())
                        & 0xddffffff);
                remoteViews.setTextColor(R.id.last_updated_text, displayedService.getForegroundDetailColor(getBaseContext()));
                remoteViews.setInt(R.id.refresh_icon, "setColorFilter", displayedService.getForegroundDetailColor(
                        getBaseContext()));
            }
            // The timestamp is the device time of this render, formatted per the user's 12/24-hour
            // setting.
            remoteViews.setTextViewText(R.id.last_updated_text, getBaseContext().getString(R.string.last_updated_at,
                    DateFormat.getTimeFormat(getBaseContext()).format(new Date())));
            appWidgetManager.updateAppWidget(id, remoteViews);
        }
    }

    /**
     * Refresh taps come back to this service as ACTION_REFRESH, via a foreground-service intent on
     * API 26 and above so the service may start from the background.
     */
    private PendingIntent createRefreshIntent() {
        Intent refreshIntent = new Intent(this, WidgetService.class);
        refreshIntent.setAction(ACTION_REFRESH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(this, refreshIntent.hashCode(),
                    refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(this, refreshIntent.hashCode(),
                    refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * The tap asks for the direction after the current one, wrapping round: with three directions,
     * index 1 becomes (1 + 1) % 3 = 2 and index 2 becomes 0. Services without directions send 0.
     */
    private PendingIntent createRouteIntent(NearbyService service) {
        int directionIndex = 0;
        if (service instanceof NearbyService.DirectionedService) {
            directionIndex = ((NearbyService.DirectionedService) service).getCurrentDirectionIndex();
            directionIndex = (directionIndex + 1) % ((NearbyService.DirectionedService) service).getDirections().length;
        }

        Intent routeIntent = new Intent(this, WidgetService.class);
        routeIntent.setAction(ACTION_CLICK);
        // The cast assumes a NearbyRoute; updateWidgets only reaches here for routes.
        routeIntent.putExtra(EXTRA_ID, ((NearbyRoute) service).getGlobalRouteID());
        routeIntent.putExtra(EXTRA_POSITION, directionIndex);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(this, routeIntent.hashCode(),
                    routeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(this, routeIntent.hashCode(),
                    routeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Builds one route cell: colours, short name, headsign, optional branch, real-time and
     * favorite badges, arrival times, alert icon and the tap intent.
     */
    private RemoteViews buildRouteView(NearbyRoute route) {
        float alpha = 1.0f;
        RemoteViews row = new RemoteViews(getPackageName(), R.layout.widget_item);
        row.setInt(R.id.widget_background, "setBackgroundColor",
                route.getBackgroundColor(getBaseContext()) & 0xddffffff);
        row.setTextViewText(R.id.widget_number, route.getDisplayShortName());
        // Boxed short names use a smaller 17sp font; plain ones use 27sp.
        if (route.showsBoxedText()) {
            row.setTextViewTextSize(R.id.widget_number, TypedValue.COMPLEX_UNIT_SP, 17);
        } else {
            row.setTextViewTextSize(R.id.widget_number, TypedValue.COMPLEX_UNIT_SP, 27);
        }
        row.setTextColor(R.id.widget_number, route.getForegroundColor(getBaseContext()));
        row.setTextViewText(R.id.widget_label,
                route.getCurrentDirection().getStopMergedHeadsign());
        row.setTextColor(R.id.widget_label, route.getForegroundDetailColor(getBaseContext()));
        // The branch view is only made visible here, never hidden, so its default visibility in
        // the layout holds when there is no branch code.
        if (route.getCurrentDirection().getBranchCode() != null &&
                route.getCurrentDirection().getBranchCode().length() > 0) {
            row.setTextViewText(R.id.widget_branch, route.getCurrentDirection().getBranchCode());
            row.setTextColor(R.id.widget_branch,
                    route.getForegroundDetailColor(getBaseContext()));
            row.setViewVisibility(R.id.widget_branch, View.VISIBLE);
        }
        // Only the first itinerary's real-time flag is checked. Scheduled times are dimmed: alpha
        // 0.6 (153 of 255) on white text, 0.4 (102) otherwise, while real-time times keep full
        // alpha.
        if (route.getCurrentDirection().isRealTime(0) && realTimeWaveBitmap != null) {
            row.setViewVisibility(R.id.widget_realtime, View.VISIBLE);
            row.setBitmap(R.id.widget_rt_wave, "setImageBitmap", realTimeWaveBitmap);
            row.setInt(R.id.widget_rt_wave, "setColorFilter",
                    route.getForegroundDetailColor(getBaseContext()));
        } else {
            row.setViewVisibility(R.id.widget_realtime, View.GONE);
            alpha = route.shouldUseWhiteAsTextColor() ? 0.6f : 0.4f;
        }
        if (route.isFavorite() && favoriteBitmap != null) {
            row.setViewVisibility(R.id.widget_favorite, View.VISIBLE);
            row.setBitmap(R.id.widget_favorite_image, "setImageBitmap", favoriteBitmap);
            row.setInt(R.id.widget_favorite_image, "setColorFilter",
                    route.getForegroundDetailColor(getBaseContext()));
        }
        int textColor = route.getForegroundDetailColor(getBaseContext());
        row.setTextColor(R.id.widget_time,
                Color.argb((int) (255 * alpha), Color.red(textColor), Color.green(textColor),
                        Color.blue(textColor)));
        row.setTextViewText(R.id.widget_time, buildTimesText(route));
        row.setOnClickPendingIntent(R.id.widget_parent, createRouteIntent(route));
        // Route icons are loaded only when at least one side image exists; otherwise the short
        // name set above stays.
        if (route.getImageLeft() != null || route.getImageRight() != null) {
            bindRouteColors(route, row);
        }
        updateSpacers(route, row);
        row.setInt(R.id.widget_alerts, "setColorFilter",
                route.getForegroundDetailColor(getBaseContext()));
        // Both branches keep the time visible; only the alert icon depends on hasAlerts.
        if (hasAlerts(route)) {
            row.setViewVisibility(R.id.widget_time, View.VISIBLE);
            row.setViewVisibility(R.id.widget_alerts, View.VISIBLE);
        } else {
            row.setViewVisibility(R.id.widget_time, View.VISIBLE);
            row.setViewVisibility(R.id.widget_alerts, View.GONE);
        }
        row.setContentDescription(R.id.widget_parent, SmartStringFormatter.getContentDescription(route.getCurrentDirection().accessibilityString,
                this));
        return row;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        appWidgetManager = AppWidgetManager.getInstance(this);
        realTimeWaveBitmap = MapMarkerRenderer.drawableResToBitmap(getApplicationContext(),
                R.drawable.real_time_wave);
        favoriteBitmap = MapMarkerRenderer.drawableResToBitmap(getApplicationContext(),
                R.drawable.route_action_favorite);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The view model is created here, but its setup and the intent itself are deferred to a
        // main-looper message.
        ensureViewModel();
        handler.post(() -> handleCommand(intent));
        // Not sticky: a killed service is not recreated without a new intent.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startJob();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private ArrayList<Integer> getWidgetIds() {
        return TransitAppWidgetProvider.getValidWidgetIdList(getApplicationContext());
    }

    private void launchRoute(NearbyWidgetViewModel.ClickInfo clickInfo) {
        Intent launcherIntent = new Intent(this, TransitLaunchActivity.class);
        String route = TransitLaunchActivity.Deeplink.ROUTE.host + "/" + clickInfo.getRouteId();
        String direction = "?direction_id=" + clickInfo.getPosition();
        launcherIntent.setData(Uri.parse("transit://" + route + direction));
        PendingIntent launcherPendingIntent = PendingIntent.getActivity(this, 0, launcherIntent, 0);
        try {
            launcherPendingIntent.send();
        } catch (PendingIntent.CanceledException ignore) {
        }
    }

    /**
     * Lazily creates one view model per service instance; later calls reuse it and its LiveData.
     */
    private void ensureViewModel() {
        if (viewModel == null) {
            viewModel = new NearbyWidgetViewModel(getApplication());
        }
    }

    private void startJob() {
        ensureViewModel();
        handler.post(this::refreshData);
    }

    private void initialize() {
        startForegroundNotification();
        registerObservers();
    }

    /**
     * A route has alerts when its current direction shows an alert instead of an ETA or on the
     * route name, or any itinerary shows one on its headsign; the loop stops at the first hit.
     */
    private boolean hasAlerts(NearbyRoute route) {
        if (route.getCurrentDirection().isShowsAlertInsteadOfETA() ||
                route.getCurrentDirection().isShowsAlertOnRouteNameForItinerary()) {
            return true;
        }
        for (ScheduleItinerary itinerary : route.getCurrentDirection().getScheduleItineraries()) {
            if (itinerary.isShowsAlertOnHeadsign()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every widget's route list with the error layout and resets the loading container. A
     * MESSAGE type shows the given string id; any other type shows its own title and ignores
     * message.
     */
    protected void showError(ErrorType errorType, int message) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
        for (int id : getWidgetIds()) {
            remoteViews.removeAllViews(R.id.widget_container_layout);
            remoteViews.addView(R.id.widget_container_layout,
                    new RemoteViews(getPackageName(), R.layout.widget_error_layout));
            remoteViews.removeAllViews(R.id.widget_loading_container_layout);
            remoteViews.addView(R.id.widget_loading_container_layout,
                    new RemoteViews(getPackageName(), R.layout.widget_loading_layout));
            // Tapping the error opens the main app activity.
            remoteViews.setOnClickPendingIntent(R.id.widget_error,
                    PendingIntent.getActivity(this, 0,
                            new Intent(this, TransitActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT));
            if (errorType == ErrorType.MESSAGE) {
                remoteViews.setTextViewText(R.id.widget_error_text, getString(message));
            } else {
                remoteViews.setTextViewText(R.id.widget_error_text, getString(errorType.getTitleId()));
            }
            // The timestamp text becomes the refresh label, and the refresh tap target is rebound
            // for this layout.
            remoteViews.setTextViewText(R.id.last_updated_text, getBaseContext().getString(R.string.refresh));
            remoteViews.setOnClickPendingIntent(R.id.refresh_widget_linear, createRefreshIntent());
            appWidgetManager.updateAppWidget(id, remoteViews);
        }
    }

    /**
     * Joins at most three minute values under 90: the first separator is ", " and later ones " &
     * ", e.g. "3", "12", "25", "40" gives "3, 12 & 25" plus a space and the minute abbreviation.
     */
    protected String buildTimesText(NearbyRoute route) {
        StringBuilder builder = new StringBuilder();
        if (route != null && route.getCurrentDirection() != null &&
                route.getCurrentDirection().getScheduleItineraries() != null) {
            boolean multiple = false;
            int count = 0;
            for (ScheduleItinerary itinerary : route.getCurrentDirection().getScheduleItineraries()) {
                String timeString = itinerary.getTime();
                try {
                    // Short-circuiting means count rises only for non-empty times under 90; a
                    // non-numeric time throws before the increment and is skipped by the catch, so
                    // it takes no slot either.
                    if (TextUtils.isEmpty(timeString) || Integer.parseInt(timeString) >= 90 || ++count > 3) {
                        continue;
                    }
                    if (builder.length() > 0) {
                        builder.append(multiple ? " & " : ", ");
                        multiple = true;
                    }
                    builder.append(timeString);
                } catch (NumberFormatException ignore) {
                }
            }
        }

        // When no time qualified, including a null route, direction or itinerary list, the text is
        // the out-of-service string with no unit.
        if (builder.length() == 0) {
            builder.append(getString(R.string.out_of_service));
        } else {
            builder.append(" ");
            builder.append(getString(R.string.multiple_abbreviated_minute));
        }

        return builder.toString();
    }
}
