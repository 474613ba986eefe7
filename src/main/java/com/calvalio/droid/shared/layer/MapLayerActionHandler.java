/*
 * Shows a map placemark's actions and runs the one the user picks. performAction(Activity, …)
 * lists the placemark's allowed model actions in a bottom sheet, giving each a fresh menu id. A
 * click goes through dispatchMenuAction and executeAction to performAction(MapLayerAction, …),
 * which switches on the action type: it opens links, apps, store pages or the trip planner, copies
 * text, edits a favorite, shows nested dialogs or sheets, or logs analytics, and it may then track
 * one analytics event. isActionAllowed gates every listing. setContext must run with a
 * TransitActivity before most paths, because it sets the activity and location view model that
 * they read.
 */
package com.calvalio.droid.shared.layer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.favorite.FavoriteEditorBottomSheet;
import com.calvalio.droid.nearby.PlacemarkActionSheetFragment;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.ScreenNavigator;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.ResponseWrapper;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.AnalyticsSource;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.PackageAlertView;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.ui.PackageAlertDialog;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.SmartStringFormatter;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.Marker;
import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Holds per-invocation state in fields (sourceId, activity, dialog button actions), so callbacks
 * from sheets and dialogs read whatever the most recent call stored.
 */
public class MapLayerActionHandler extends MapLayerActionProvider {
    /**
     * Set only by showAlertDialog and read after the dialog is shown to colour its buttons;
     * nothing in this class clears these two fields.
     */
    private MapLayerAction positiveAction;
    private MapLayerAction negativeAction;
    /**
     * Assigned only by setContext when given a TransitActivity; action execution, isActionAllowed
     * callers and fragment collapsing all dereference it.
     */
    protected TransitActivity activity;
    /**
     * Overwritten by each performAction and dispatchMenuAction call; the sheet and dialog click
     * handlers later reuse it when they run nested actions.
     */
    protected int sourceId;
    /**
     * Created once, from the first TransitActivity passed to setContext, and read by
     * getSelectedPlacemark.
     */
    protected TransitLocationViewModel locationViewModel;
    public Single<String> getLayerState(MapLayer layer) {
        throw new NullPointerException();
    }

    /**
     * Assigned from outside through MapLayerActionHandlerBinder; used only to fetch a sharing
     * system feed for the account history action.
     */
    protected MapBusinessService mapService;
    protected ScreenNavigator navigator;

    /**
     * Injection runs before setContext so that the activity and view model setup happen on a fully
     * populated instance.
     */
    public MapLayerActionHandler(Context context) {
        super(context);
        TransitApp.getComponent().inject(this);
        setContext(context);
    }

    public void onSharingIdentifierChanged(final SharingSystemIdentifier newSharingIdentifier) {

    }

    /**
     * Returns an empty JSON object whatever the arguments; isLayerEnabled below likewise always
     * reports false.
     */
    public Single<String> getLayerData(MapLayer layer, int mapZoom, String previousData, long version, long lastFetchTimestamp) { return Single.just("{}"); }
    public Single<String> getLayerExtras(MapLayer layer, String previousState) { return Single.just("{}"); }
    public Single<Boolean> isLayerEnabled(MapLayer layer) {
        return Single.just(false);
    }
    /**
     * Shows the allowed actions of a placemark in a bottom sheet
     *
     * @param activity          Activity hosting the bottom sheet
     * @param mapLayer          MapLayer object associated with the placemark
     * @param mapLayerPlacemark MapLayerPlacemark whose actions are listed
     * @param annotationInfo    marker associated with the placemark
     * @param sourceId          int
     */
    @Override
    public void performAction(final Activity activity, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, int sourceId) {
        // Refreshes the activity field and view model before filtering, since isActionAllowed and
        // the later click handling read them.
        setContext(activity);
        this.sourceId = sourceId;

        BottomSheet.Builder actionSheet = new BottomSheet.Builder(activity, R.style.BottomSheet_StyleDialog);

        // Only model actions are listed here, although dispatchMenuAction also searches cell
        // actions when matching a click.
        for (MapLayerAction mapLayerAction : mapLayerPlacemark.getModelInfo().getActions()) {
            if (isActionAllowed(mapLayerAction, (TransitActivity) activity, mapLayerPlacemark, mapLayer)) {
                // A new id is stored on the action each time the sheet is built, so that
                // dispatchMenuAction can map the clicked item id back to this action.
                mapLayerAction.setMenuId(newViewId());

                SpannableString menuItemTitle = new SpannableString(mapLayerAction.getTitle());
                // Each title is tinted across its full length with the layer's colour, and the
                // cancel entry below gets the same colour.
                menuItemTitle.setSpan(new ForegroundColorSpan(mapLayer.getColor(activity)),
                    0,
                    menuItemTitle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionSheet.sheet(mapLayerAction.getMenuId(), menuItemTitle);
            }
        }

        actionSheet.listener((dialog, which) -> onActionSheetClick(mapLayer, mapLayerPlacemark, annotationInfo, sourceId, dialog, which));

        BottomSheet bottomSheet = actionSheet.build();

        SpannableString cancel = new SpannableString(getContext().getString(R.string.cancel));
        cancel.setSpan(new ForegroundColorSpan(mapLayer.getColor(activity)),
            0,
            cancel.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The cancel entry is added to the built sheet's menu in its own group; clicking it runs
        // an action only if some action's menu id equals R.id.cancel.
        bottomSheet.getMenu()
                   .add(R.id.cancel_group, R.id.cancel, 0, cancel);
        bottomSheet.show();
        // Lets long titles wrap; skipped when the sheet has no title view.
        TextView title = bottomSheet.findViewById(R.id.bottom_sheet_title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }

    private void onActionSheetClick(MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, int sourceId, DialogInterface dialog, int item) {
        dispatchMenuAction(item, mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
    }

    /**
     * Performs an action without a result callback
     *
     * @param mapLayerAction    MapLayerAction
     * @param mapLayer          MapLayer object associated with the mapLayerAction
     * @param mapLayerPlacemark MapLayerPlacemark object associated with the mapLayerAction
     * @param annotationInfo    marker associated with the placemark
     * @param sourceId          int
     */
    public void executeAction(MapLayerAction mapLayerAction, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, int sourceId) {
        // Passes a null callback, so a favorite edit started from here reports no result.
        performAction(mapLayerAction, mapLayer, mapLayerPlacemark, annotationInfo, sourceId, null);
    }

    /** 
     * Called with custom actions from action sheets or cells 
     * 
     * @param mapLayerAction  MapLayerAction containing the data to perform this action 
     * @param mapLayer        MapLayer object associated with the mapLayerAction 
     * @param mapLayerPlacemark MapLayerPlacemark object associated with the mapLayerAction 
     * @param sourceId        int 
     * @param callback        subject notified with the result of an edited favorite, may be null
     */ 
    public void performAction(MapLayerAction mapLayerAction, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, int sourceId, io.reactivex.subjects.Subject<ResponseWrapper> callback) {
        // Starts the analytics properties from the layer's sharing identifier and adds the action
        // type id; a JSON failure just leaves that key out.
        this.sourceId = sourceId;
        Context context = getContext();
        AnalyticUtility analyticUtility = AnalyticUtility.getInstance(context);
        JSONObject properties = analyticUtility.buildSharingSystemProperties(mapLayer.getIdentifier());

        try {
            properties.put(context.getString(R.string.stats_property_action), mapLayerAction.getType().getId());
        } catch (JSONException ignored){}

        // A zero event id means the type has no analytics action, and the tracking call at the end
        // is skipped.
        int event = mapLayerAction.getType().getAnalyticAction();

        switch (mapLayerAction.getType()) {
            // Reads "total" and "increment", defaulting to 0. Animation needs both to be non-zero,
            // but the total is always sent. For example, total 120 with increment 5 animates and
            // sends 120; a missing increment only sends 120.
            case ANIMATE_RUPEE_COUNT:
                JSONObject params = mapLayerAction.getParams();
                int newCount = params.optInt("total", 0);
                int rupees = params.optInt("increment", 0);
                if (newCount != 0 && rupees != 0) {
                    activity.animateRewards(newCount, rupees);
                }

                TransitLib.sendRupeeTotalCount(newCount);
                break;
            // Every argument is opened as a custom tab, but only the first one is recorded in the
            // analytics properties.
            case OPEN_URL:
                openCustomTabs(mapLayerAction);

                try {
                    properties.put(context.getString(R.string.stats_property_url), mapLayerAction.getArgs()[0]);
                } catch (JSONException ignored){}

                break;
            // Records whichever link or package actually opened, or null when none could be
            // launched.
            case OPEN_APP:
                String appOpened = openLinkOrLaunchApp(mapLayerAction);
                try {
                    properties.put(context.getString(R.string.stats_property_url), appOpened);
                } catch (JSONException ignored){}
                break;
            case OPEN_STORE:
                openInStore(mapLayerAction);
                break;
            // With exactly three arguments (latitude, longitude, name), for example {"40.7",
            // "-74.0", "Stop"}, a new placemark is built and routed to. The inner break stops the
            // passed placemark from being used as well. Otherwise the passed placemark is used,
            // and nothing happens if it is null.
            case DIRECTION_TO_HERE:
                if (mapLayerAction.getArgs() != null && mapLayerAction.getArgs().length == 3) {
                    MapLayerPlacemark placemark = new MapLayerPlacemark();
                    placemark.setName(mapLayerAction.getArgs()[2]);
                    placemark.setPosition(new LatLng(Double.parseDouble(mapLayerAction.getArgs()[0]),
                            Double.parseDouble(mapLayerAction.getArgs()[1])));
                    openTripPlannerForPlacemark(placemark);
                    break;
                }
                if (mapLayerPlacemark != null) {
                    openTripPlannerForPlacemark(mapLayerPlacemark);
                }
                break;
            case COPY_TO_CLIPBOARD:
                copyToClipboard(mapLayerAction);
                break;
            case EDIT_LOCATION:
                editFavorite(mapLayerPlacemark, annotationInfo, callback);
                break;
            case SHOW_DIALOG:
                // SHOW_DIALOG shows a modal dialog, while SHOW_ACTION_SHEET below posts a bottom
                // sheet to the main thread.
                showAlertDialog(mapLayerAction.getAlertView(), mapLayer, mapLayerPlacemark, annotationInfo);
                break;
            case SHOW_ACTION_SHEET:
                showAlertInBackground(mapLayerAction.getAlertView(), mapLayer, mapLayerPlacemark, annotationInfo);
                break;
            case LOG_AMPLITUDE:
                // Keys from event_properties are merged into the shared properties, overwriting
                // equal keys. They are tracked under event_name, and the merged set is also used
                // by the general tracking call after the switch.
                String identifier = mapLayerAction.getParams().optString("event_name");
                JSONObject eventProperties = mapLayerAction.getParams().optJSONObject("event_properties");
                if (eventProperties != null) {
                    Iterator<String> keys = eventProperties.keys();
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next();
                            properties.put(key, eventProperties.get(key));
                        } catch (JSONException ignored) {
                        }
                    }
                }
                analyticUtility.trackWithResSource(sourceId, identifier, null, properties);
                break;
            case LOG_STATS:
                StatsManager.obtain(context)
                    .recordSharingPayload( mapLayerAction.getParams());
                break;
            case HAPTIC_FEEDBACK:
                activity.performHapticFeedback();
                break;
            case SHOW_ACCOUNT_HISTORY:
                SharingSystemIdentifier identifier1 = mapLayer.getIdentifier();
                // The feed is fetched asynchronously. Success opens the account history through
                // the navigator, and a failure is reported to Crashlytics with the layer's system
                // id.
                mapService.sharingSystemById(identifier1.getSystemId())
                          .subscribe(systemFeed -> handleFeed(systemFeed),
                              throwable -> recordFeedError(mapLayer, throwable));
                break;
            case SHOW_RUPEES_NOTIFICATION:
                // This type has no side effect beyond adding a timestamp and, when the placemark
                // has a name, the station name to the properties sent by the tracking call below.
                try {
                    properties.put(context.getString(R.string.stats_property_timestamp), System.currentTimeMillis());
                    if(mapLayerPlacemark != null && !TextUtils.isEmpty(mapLayerPlacemark.getName())) {
                        properties.put(context.getString(R.string.stats_property_station_name), mapLayerPlacemark.getName());
                    }
                } catch (JSONException e) { }
                break;
        }

        if (event != 0) {
            analyticUtility.trackWithProperties(sourceId, event, properties);
        }
    }

    private void handleFeed(SharingSystemFeed feed) {
        navigator.showAccountHistory(feed);
    }

    /**
     * Wraps the failure with a message naming the system id, so that the crash report shows which
     * feed lookup failed.
     */
    private static void recordFeedError(MapLayer mapLayer, Throwable throwable) {
        FirebaseCrashlytics.getInstance()
                           .recordException(new RuntimeException(
                               "Was not able to find feed " + mapLayer.getIdentifier()
                                                                      .getSystemId(),
                               throwable
                           ));
    }

    public Single<Boolean> isActionEnabled(MapLayer mapLayer, String actionId) {
        return Single.just(false);
    }

    @Override
    public boolean isVisible(MapLayer mapLayer, MapLayerPlacemark mapLayerPlacemark) {
        // A null activity also yields false, so visibility depends on setContext having been given
        // a TransitActivity.
        if (activity == null
            || mapLayer == null
            || mapLayerPlacemark == null
            || mapLayerPlacemark.getModelInfo() == null
            || mapLayerPlacemark.getModelInfo().getActions() == null) {
            return false;
        }

        // Only the first allowed action decides. It is visible when that action is NO_OP or when
        // the layer is not cached. For example, a first allowed OPEN_URL on a cached layer gives
        // false, even if later actions would pass.
        for (MapLayerAction action : mapLayerPlacemark.getModelInfo().getActions()) {
            if (isActionAllowed(action, activity, mapLayerPlacemark, mapLayer)) {
                return ActionType.NO_OP == action.getType() || !mapLayer.isCached();
            }
        }

        return false;
    }


    // Runs the first action whose menu id matches, looking at model actions before cell actions
    private void dispatchMenuAction(int itemId, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, int sourceId) {
        // Stores the source id before matching, so that nested sheets or dialogs opened by the
        // action inherit it.
        this.sourceId = sourceId;

        for (MapLayerAction mapLayerAction : mapLayerPlacemark.getModelInfo().getActions()) {
            if (itemId == mapLayerAction.getMenuId()) {
                executeAction(mapLayerAction, mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
                return;
            }
        }
        // Cell actions are searched only when the placemark has cell info; a click matching no id
        // does nothing.
        if (mapLayerPlacemark.getCellInfo() != null) {
            for (MapLayerAction mapLayerAction : mapLayerPlacemark.getCellInfo().getActions()) {
                if (itemId == mapLayerAction.getMenuId()) {
                    executeAction(mapLayerAction, mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
                    return;
                }
            }
        }
    }

    @Override
    public boolean isActionAllowed(MapLayerAction mapLayerAction, Context context, MapLayerPlacemark mapLayerPlacemark, MapLayer mapLayer) {
        if (mapLayerAction == null) {
            return false;
        }

        // A SharingLoginLayer subclass passes itself to the validity check; plain handlers pass
        // null.
        SharingLoginLayer sharingLoginLayer = (this instanceof SharingLoginLayer) ? ((SharingLoginLayer) this) : null;
        // The placemark's position is passed as myLocation, and getSelectedPlacemark needs
        // locationViewModel to be set.
        LatLng myLocation = (mapLayerPlacemark != null) ? mapLayerPlacemark.getPosition() : null;
        if (mapLayerAction.isValid(context, getSelectedPlacemark(), myLocation, sharingLoginLayer, mapLayer)) {
            boolean accessible = false;
            // After isValid passes, the listed types are always allowed. The link, clipboard, app
            // and store types also need at least one argument. Any unlisted type, such as
            // ANIMATE_RUPEE_COUNT, returns false, so it never appears in menus, though
            // performAction can still run it.
            switch (mapLayerAction.getType()) {
                case DIRECTION_TO_HERE:
                case EDIT_LOCATION:
                case SHOW_DIALOG:
                case SHOW_ACTION_SHEET:
                case LOG_AMPLITUDE:
                case LOG_STATS:
                case NO_OP:
                case SHOW_RUPEES_NOTIFICATION:
                case HAPTIC_FEEDBACK:
                case SHOW_ACCOUNT_HISTORY:
                case SDK_SIGN_UP:
                case SDK_SIGN_IN:
                case SDK_SIGN_OUT:
                case SDK_GET_QUOTE:
                case SDK_ACCOUNT_STATUS:
                case SDK_GET_AVAILABLE_PRODUCTS:
                case SDK_SUBMIT_ORDER:
                case SDK_COMPLETE_ORDER:
                    accessible = true;
                    break;
                case OPEN_URL:
                case COPY_TO_CLIPBOARD:
                case OPEN_APP:
                case OPEN_STORE:
                    accessible = mapLayerAction.getArgs().length > 0;
                    break;
            }

            return accessible;
        }
        return false;
    }

    /**
     * Trys to open a url or app. Will try all urls and apps specified before aborting
     *
     * @param mapLayerAction MapLayerAction with urls or apps inside
     * @return the app or link opened back to the caller
     */
    private String openLinkOrLaunchApp(MapLayerAction mapLayerAction) {
        // Tries arguments in order and stops at the first success. Anything starting with "http"
        // is opened with a VIEW intent straight away. Other values are treated as package names
        // and skipped when they have no launch intent. For example, an uninstalled package
        // followed by a URL opens the URL. Returns null if nothing launched.
        PackageManager packageManager = activity.getPackageManager();
        for (String urlOrApp : mapLayerAction.getArgs()) {
            if (urlOrApp.startsWith("http")) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse(urlOrApp));
                activity.startActivity(browseIntent);
                return urlOrApp;
            } else {
                Intent intent = packageManager.getLaunchIntentForPackage(urlOrApp);
                if (intent != null) {
                    activity.startActivity(intent);
                    return urlOrApp;
                }
            }
        }
        return null;
    }

    /**
     * Tries the market URL for the first argument, then the web Play Store URL, and shows a toast
     * only when neither can be handled.
     */
    private void openInStore(MapLayerAction mapLayerAction) {
        String packageName = mapLayerAction.getArgs()[0];
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activity.getString(R.string.market_url, packageName)));

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException noMarketFound) {
            intent.setData(Uri.parse(activity.getString(R.string.google_play_url, packageName)));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException noGooglePlayFound) {
                Toast.makeText(activity, R.string.google_play_error, Toast.LENGTH_SHORT)
                     .show();
            }
        }
    }

    private void openCustomTabs(MapLayerAction mapLayerAction) {
        Context context = getContext();

        for (String link : mapLayerAction.getArgs()) {
            ScreenNavigator.openCustomTab(context, link);
        }
    }

    /**
     * Wraps showAlertSheet in a Completable subscribed on the Android main thread, so the sheet is
     * always built and shown there.
     */
    private void showAlertInBackground(final PackageAlertView alertView, final MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo) {
        Completable.fromAction(() -> showAlertSheet(alertView, mapLayerPlacemark, mapLayer, annotationInfo))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe();

    }

    private void showAlertSheet(PackageAlertView alertView, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, MapLayer mapLayer, Marker annotationInfo) {
        boolean showCancel = false;

        BottomSheet.Builder bottomSheet = new BottomSheet.Builder(getContext(), R.style.BottomSheet_StyleDialog);

        // With both a title and a body, the title is bolded and followed by a blank line and the
        // body, then formatted into a spannable. With only one of them, that text is used as is;
        // with neither, no title is set.
        CharSequence title = "";

        if (!TextUtils.isEmpty(alertView.title)) {
            title = alertView.title;
            if (!TextUtils.isEmpty(alertView.body)) {
                title = SmartStringFormatter.buildSpannable("<strong>" + title + "</strong>" + "\n\n" + alertView.body + "\n",
                    new TextView(getContext()),
                    false,
                    false);
            }
        } else if (!TextUtils.isEmpty(alertView.body)) {
            title = alertView.body;
        }

        if (!TextUtils.isEmpty(title)) {
            bottomSheet.title(title);
        }

        // NO_OP actions are not listed themselves; any NO_OP adds one cancel entry. Other actions
        // get fresh menu ids only when isActionAllowed passes.
        for (MapLayerAction action : alertView.actions) {
            if (ActionType.NO_OP == action.getType()) {
                showCancel = true;
            } else if (isActionAllowed(action, activity, mapLayerPlacemark, mapLayer)) {
                action.setMenuId(newViewId());
                bottomSheet.sheet(action.getMenuId(), action.getTitle());
            }
        }

        if (showCancel) {
            bottomSheet.sheet(R.menu.cancel);
        }

        bottomSheet.listener((dialog, item) -> onAlertItemClicked(alertView, mapLayer, mapLayerPlacemark, annotationInfo, dialog, item));
        bottomSheet.show();
    }

    /**
     * Runs only the first action whose id matches, using the stored sourceId; the cancel entry
     * matches none and so does nothing.
     */
    private void onAlertItemClicked(PackageAlertView alertView, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, DialogInterface dialog, int itemId) {
        for (MapLayerAction action : alertView.actions) {
            if (action.getMenuId() == itemId) {
                executeAction(action, mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
                break;
            }
        }
    }

    /**
     * Callback target for PackageAlertDialog, which reports the chosen action; it runs with the
     * stored sourceId.
     */
    private void runActionDirectly(MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, MapLayerAction mapLayerAction) {
        executeAction(mapLayerAction, mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
    }

    /**
     * Only allowed actions are kept. A non-empty logo hands them to PackageAlertDialog. Otherwise
     * a plain dialog maps them to buttons: with two or more, the second is the positive button and
     * the first the negative, and any further actions get no button. For example, [Cancel,
     * Confirm] puts Confirm on the positive button.
     */
    private void showAlertDialog(PackageAlertView alertView, final MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo) {
        final List<MapLayerAction> actions = new ArrayList<>();
        for (MapLayerAction action : alertView.actions) {
            if (isActionAllowed(action, activity, mapLayerPlacemark, mapLayer)) {
                actions.add(action);
            }
        }

        if (!TextUtils.isEmpty(alertView.logo)) {
            new PackageAlertDialog.Builder(getContext())
                    .showAlertDialog(alertView, mapLayer, actions, sourceId, mapLayerAction -> runActionDirectly(mapLayer, mapLayerPlacemark, annotationInfo, mapLayerAction));
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.DialogStyle);
            alertDialog.setTitle(alertView.title);
            alertDialog.setMessage(alertView.body);
            if (actions.size() > 1) {
                positiveAction = actions.get(1);
                alertDialog.setPositiveButton(actions.get(1)
                                     .getTitle(), (dialog, which) -> onSecondaryClick(actions, mapLayer, mapLayerPlacemark, annotationInfo, dialog, which));
                negativeAction = actions.get(0);
                alertDialog.setNegativeButton(actions.get(0)
                                     .getTitle(), (dialog, which) -> onPositiveClick(actions, mapLayer, mapLayerPlacemark, annotationInfo, dialog, which));
            } else if (actions.size() > 0) {
                positiveAction = actions.get(0);
                alertDialog.setPositiveButton(actions.get(0)
                                     .getTitle(), (dialog, which) -> onSingleClick(actions, mapLayer, mapLayerPlacemark, annotationInfo, dialog, which));
            }
            // Buttons are coloured only after show(), because AlertDialog creates them then. A
            // text colour of 0 falls back to the text or secondary_text colour resource.
            AlertDialog dialog = alertDialog.show();
            if (positiveAction != null) {
                int textColor = positiveAction.getTextColor();
                if (textColor == 0) {
                    textColor = ContextCompat.getColor(getContext(), R.color.text);
                }
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                      .setTextColor(textColor);
            }
            if (negativeAction != null) {
                int textColor = negativeAction.getTextColor();
                if (textColor == 0) {
                    textColor = ContextCompat.getColor(getContext(), R.color.secondary_text);
                }
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                      .setTextColor(textColor);
            }
        }
    }

    private void onSingleClick(List<MapLayerAction> actions, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, DialogInterface dialog, int which) {
        executeAction(actions.get(0), mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
    }

    /**
     * Bound to the negative button, so it runs the first action, while onSecondaryClick runs the
     * second for the positive button.
     */
    private void onPositiveClick(List<MapLayerAction> actions, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, DialogInterface dialog, int which) {
        executeAction(actions.get(0), mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
    }

    private void onSecondaryClick(List<MapLayerAction> actions, MapLayer mapLayer, com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, DialogInterface dialog, int which) {
        executeAction(actions.get(1), mapLayer, mapLayerPlacemark, annotationInfo, sourceId);
    }

    /**
     * Called with custom actions from action sheets or cells that will copy the text to the
     * device's clipboard.
     *
     * @param mapLayerAction action whose first argument is copied
     */
    private void copyToClipboard(MapLayerAction mapLayerAction) {
        // Copies the first argument as both the clip label and its text; nothing is copied when
        // the clipboard service is unavailable.
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(mapLayerAction.getArgs()[0], mapLayerAction.getArgs()[0]);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Called with custom actions from action sheets or cells that will open the favorite editor
     *
     * @param mapLayerPlacemark MapLayerPlacemark containing the data to edit
     */
    private void editFavorite(final com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, final io.reactivex.subjects.Subject<ResponseWrapper> callback) {
        Placemark favorite = mapLayerPlacemark.asPlacemark();
        favorite.setFirestoreId(mapLayerPlacemark.getId());
        favorite.setFavoriteName(mapLayerPlacemark.getName());

        favorite.setFirestoreId(mapLayerPlacemark.getId());

        // The last '-'-separated part of the marker icon name is parsed as an index into
        // FavoriteType values; for example, "icon-2" selects values()[2].
        String[] split = mapLayerPlacemark.getAnnotationInfo()
                                          .getIcon()
                                          .split("-");

        if (split.length > 0) {
            String s = split[split.length - 1];
            favorite.setFavoriteType(Placemark.FavoriteType.values()[Integer.parseInt(s)]);
        }

        // The editor is shown from the activity's fragment manager, then the save callback is
        // attached.
        FavoriteEditorBottomSheet bottomSheet = FavoriteEditorBottomSheet.newInstance(favorite, AnalyticsSource.Source.NEARBY_MAP);
        bottomSheet.show(activity.getSupportFragmentManager(), "editorBottomSheet");
        bottomSheet.setCallback((name, favoriteType, result) -> handleFavoriteSaved(mapLayerPlacemark, annotationInfo, callback, name, favoriteType, result));
    }

    private void handleFavoriteSaved(final com.calvalio.droid.shared.model.cpp.MapLayerPlacemark mapLayerPlacemark, Marker annotationInfo, final io.reactivex.subjects.Subject<ResponseWrapper> callback, String name, Placemark.FavoriteType favoriteType, int result) {
        // result 0 applies the new name and icon, -1 emits an empty result
        if (result == 0) {
            // An empty name applies nothing. When the marker has no tag, only the placemark's name
            // changes and no result is emitted. Any non-null callback is completed in every case.
            if (!TextUtils.isEmpty(name)) {
                mapLayerPlacemark.setName(name);
                if (annotationInfo.getTag() != null) {
                    annotationInfo.setTitle(mapLayerPlacemark.getName());
                    String icon = favoriteType.getIconName();
                    // The new icon name is stored on the placemark before rendering, because the
                    // marker bitmap is drawn from the placemark's annotation info.
                    mapLayerPlacemark.getAnnotationInfo().setIcon(icon);
                    annotationInfo.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(MapMarkerRenderer.getPlacemarkBitmap(mapLayerPlacemark, getContext(), false, null)));
                    if (callback != null) {
                        callback.onNext(new ResponseWrapper<>(new com.calvalio.droid.shared.data.PlacemarkMarker(mapLayerPlacemark, annotationInfo), null));
                    }
                }
            }
        } else if (result == -1 && callback != null) {
            callback.onNext(new ResponseWrapper<>(null, null));
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Opens trip search with this placemark as the destination only, then collapses any open
     * placemark action sheets.
     */
    private void openTripPlannerForPlacemark(MapLayerPlacemark mapLayerPlacemark) {
        Placemark to = mapLayerPlacemark.asPlacemark();

        //noinspection ConstantConditions
        TransitApp.getComponent()
            .screenNavigator()
            .showSearchFromAnalytics(null,
                AnalyticsSource.Source.NEARBY_MAP,
                AnalyticsSource.TripPlanner.MAP_ACTION,
                null,
                to,
                null);

        collapseFragments();
    }

    private void collapseFragments() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlacemarkActionSheetFragment) {
                ((PlacemarkActionSheetFragment) fragment).collapse(true);
            }
        }
    }

    @Override
    public void setContext(final Context context) {
        super.setContext(context);
        if (context instanceof TransitActivity) {
            activity = (TransitActivity) context;
            if (locationViewModel == null) {
                locationViewModel = new ViewModelProvider(activity).get(TransitLocationViewModel.class);
            }
        }
    }

    /**
     * Returns the flow's current value without waiting; it requires locationViewModel to have been
     * created by setContext.
     */
    protected Placemark getSelectedPlacemark() {
        return locationViewModel.getCurrentPlacemarkFlow()
                                .getValue();
    }
}
