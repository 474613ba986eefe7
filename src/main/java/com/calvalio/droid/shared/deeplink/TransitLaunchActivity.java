/*
 * Turns an incoming deep-link URI into an Intent for TransitActivity and starts it. onCreate calls
 * parseDeeplink, which sets the target intent, its extras and the task mode, and returns the extra
 * keys whose place text still needs geocoding. launchTarget then either starts the activity or
 * geocodes the first pending key. onAddressFound writes the result back, removes that key and
 * calls launchTarget again, so keys resolve one at a time in list order. The fields intent,
 * useNewTask and pendingKeys are shared across this loop, and a null intent stops it with nothing
 * launched.
 */
package com.calvalio.droid.shared.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.droid.royale.util.RoyaleUtils;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.service.GeocodeTask;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransitLaunchActivity extends Activity implements GeocodeTask.AddressCallback {
    /**
     * Built by parseDeeplink and later edited by onAddressFound; null after parsing means this
     * activity has already finished or handed off, so launchTarget does nothing.
     */
    protected Intent intent;
    /**
     * Set true only by the DIRECTION, ADD_FAVORITE and accepted WIDGET cases; it makes
     * launchTarget start the target as the root of a fresh task.
     */
    private boolean useNewTask;
    /**
     * Extra keys whose string values are place text awaiting geocoding; index 0 is always the one
     * currently being geocoded.
     */
    private List<String> pendingKeys;

    public TransitLaunchActivity() {
        intent = new Intent();
        useNewTask = false;
    }

    // Resolves pending extras one at a time before launching the target activity
    private void launchTarget(boolean useNewTask) {
        // parseDeeplink nulls the intent for a null URI and for DISMISS_WEBVIEW, after already
        // finishing or starting the activity itself.
        if (intent == null) return;

        if (pendingKeys == null || pendingKeys.size() == 0) {
            // setFlags replaces any earlier flags. NEW_TASK with CLEAR_TASK makes TransitActivity
            // the root of a fresh task, while SINGLE_TOP reuses an instance already on top and
            // opens without animation.
            if (useNewTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            startActivity(intent);
            // Finishing keeps this pass-through activity out of the back stack.
            finish();
        } else {
            // Geocodes the text stored under the first pending key, passing the last known
            // location and this activity as callback; the result arrives in onAddressFound, which
            // continues the chain. The parameter shadows the field, and callers pass the field.
            new GeocodeTask(
                    this,
                    TransitLocationViewModel.loadLastKnownLocation(getApplicationContext()),
                    this
            ).execute(intent.getStringExtra(pendingKeys.get(0)));
        }
    }

    protected List<String> parseDeeplink(Uri uri) {
        List<String> pendingKeys = new ArrayList<>();
        // finish and a null intent leave launchTarget nothing to start.
        if (uri == null) {
            finish();
            intent = null;
            return null;
        }

        TransitLib transitLib = TransitLib.getInstance(this);
        String host = uri.getHost();
        String path = uri.getPath();
        intent = new Intent(this, TransitActivity.class);
        // An unrecognized host yields null and falls through to the sharing-system branch below.
        Deeplink deeplink = Deeplink.valueByHost(host);
        transitLib.onResume(0, 1);

        String queryParam;
        if (deeplink != null) {
            // Every recognized deep link snoozes interstitial display before it is handled.
            RoyaleUtils.snoozeInterstitialDisplay(5);
            switch (deeplink) {
                case MULTIPLE_RECIPE:
                    // Path "/enable" turns the option on; any other path, including none, turns it
                    // off.
                    transitLib.toggleMultipleRecipe("/enable".equals(path));
                    intent.putExtra("restart_required", true);
                    break;
                case ALLOW_BETA_FEED:
                case BETA_FEEDS:
                    transitLib.forceShowBetaFeed("/enable".equals(path));
                    intent.putExtra("restart_required", true);
                    break;
                case RIDEHAIL:
                    break;
                case DIRECTION: {
                    String from = uri.getQueryParameter(QueryParameter.FROM.key);
                    String to = uri.getQueryParameter(QueryParameter.TO.key);
                    String source = uri.getQueryParameter(QueryParameter.SOURCE_SEARCH.key);

                    if (!Strings.isNullOrEmpty(source)) {
                        try {
                            intent.putExtra("source_search", Integer.parseInt(source));
                        } catch (NumberFormatException e) {
                            // Malformed source: open without it
                        }
                    }

                    // Favorites are looked up before the "myl" default is applied, so only names
                    // given in the URI are matched.
                    Placemark favoriteFrom = null;
                    if (from != null) {
                        favoriteFrom = transitLib.getFavoritePlacemarkByName(from);
                    }
                    Placemark favoriteTo = null;
                    if (to != null) {
                        favoriteTo = transitLib.getFavoritePlacemarkByName(to);
                    }

                    // One missing endpoint defaults to "myl". If both are missing, only from
                    // becomes "myl" and to stays null, so a null "to" extra is stored.
                    if (from == null || to == null) {
                        if (from == null) {
                            from = "myl";
                        } else {
                            to = "myl";
                        }
                    }
                    intent.putExtra("from", from);
                    intent.putExtra("to", to);

                    // A favorite replaces the string extra with a Placemark under the same key.
                    // Other text that is neither "myl" nor a coordinate is queued for geocoding,
                    // "from" ahead of "to".
                    if (favoriteFrom != null) {
                        intent.putExtra("from", favoriteFrom);
                        intent.putExtra("favorite_from", true);
                    } else if (!"myl".equals(from) && !MapsLaunchActivity.isCoordinate(from)) {
                        pendingKeys.add("from");
                    }

                    if (favoriteTo != null) {
                        intent.putExtra("to", favoriteTo);
                        intent.putExtra("favorite_to", true);
                    } else if (to != null && !"myl".equals(to) && !MapsLaunchActivity.isCoordinate(to)) {
                        pendingKeys.add("to");
                    }

                    useNewTask = true;
                    break;
                }
                case ROUTE:
                    // Without q, the last path segment is taken as the route id; for example path
                    // "/42" with direction_id=1 gives routeId 42 and direction_id 1. A malformed
                    // direction id keeps the routeId already stored.
                    queryParam = uri.getQueryParameter(QueryParameter.QUERY.key);
                    if (TextUtils.isEmpty(queryParam)) {
                        String lastSegment = uri.getLastPathSegment();
                        if (!TextUtils.isEmpty(lastSegment)) {
                            try {
                                intent.putExtra("routeId", Integer.parseInt(lastSegment));
                                String directionId = uri.getQueryParameter(QueryParameter.DIRECTION_ID.key);
                                if (!TextUtils.isEmpty(directionId))
                                    intent.putExtra("direction_id", Integer.parseInt(directionId));
                            } catch (NumberFormatException e) {
                                // Malformed route or direction id: open without it
                            }
                        }
                    } else {
                        Placemark favoritePlacemark = transitLib.getFavoritePlacemarkByName(queryParam);
                        if (favoritePlacemark != null) {
                            intent.putExtra("query_favorite", favoritePlacemark);
                        } else {
                            intent.putExtra("query", queryParam);
                            // Only free text is queued. "myl" and values with exactly two comma
                            // parts, such as "45.5,-73.6", are passed on unchanged.
                            if (queryParam != null && !"myl".equals(queryParam) && queryParam.split(",").length != 2) {
                                pendingKeys.add("query");
                            }
                        }
                    }
                    break;
                case FAVORITE:
                    intent.putExtra("is_favorite_shortcut", true);
                    break;
                case ADD_FAVORITE:
                    int type;
                    try {
                        // A missing or non-numeric type makes Integer.parseInt throw, so the case
                        // ends with no favorite extras and TransitActivity opens plainly.
                        type = Integer.parseInt(uri.getQueryParameter(QueryParameter.TYPE.key));
                    } catch (NumberFormatException e) {
                        break;
                    }
                    queryParam = uri.getQueryParameter(QueryParameter.SOURCE_SEARCH.key);
                    if (!Strings.isNullOrEmpty(queryParam)) {
                        try {
                            intent.putExtra("source_search", Integer.parseInt(queryParam));
                        } catch (NumberFormatException e) {
                            // Malformed source: open without it
                        }
                    }

                    intent.putExtra("add_favorite_type", type);
                    useNewTask = true;
                    break;
                case DEBUG_INFO:
                case CONTACT_US:
                    intent.putExtra("send_debug_info", uri.toString());
                    break;
                case DISABLE_SHARING_SYSTEM:
                    SharingSystemFeed[] currentSystems = transitLib.getSharingSystems();
                    queryParam = uri.getQueryParameter(QueryParameter.NAME.key);

                    if (currentSystems != null && queryParam != null) {
                        // Every system whose name or slug matches case-insensitively is switched
                        // off, so several matches are all disabled.
                        for (SharingSystemFeed system : currentSystems) {
                            if (system != null && system.getIdentifier() != null
                                    && (queryParam.equalsIgnoreCase(system.getName()) || queryParam.equalsIgnoreCase(system.getSlug()))) {
                                transitLib.toggleSharingSystem(system.getIdentifier().getSystemId(), false);
                            }
                        }
                    }
                    break;
                case PROFILE:
                    intent.putExtra("profile", true);
                    break;
                case ROYALE:
                    intent.putExtra("royale_upsell", true);
                    break;
                case EXPERIMENT:
                    // Path has the form /<experiment>/<action>
                    if (path != null && path.length() > 2) {
                        // For example "/foo/enable" splits into ["foo", "enable"] and calls
                        // toggleExperiment("foo", 1). An unknown action leaves -1, and nothing is
                        // toggled.
                        String[] split = path.substring(1).split("/");
                        if (split.length == 2) {
                            int experimentAction = -1;
                            switch (split[1].toLowerCase(Locale.ROOT)) {
                                case "disable":
                                    experimentAction = 2;
                                    break;
                                case "enable":
                                    experimentAction = 1;
                                    break;
                                case "block":
                                    experimentAction = 3;
                                    break;
                                case "unblock":
                                    experimentAction = 4;
                                    break;
                            }
                            if (experimentAction != -1) {
                                transitLib.toggleExperiment(split[0], experimentAction);
                                intent.putExtra("restart_required", true);
                            }
                        }
                    }
                    break;
                case WIDGET:
                    if (path.equals("/trip_plan")) {
                        final String filename = uri.getQueryParameter(QueryParameter.RESPONSE_ID.key);
                        final String selectedItinerary = uri.getQueryParameter(QueryParameter.TRIP_PLAN_ID.key);
                        final String analytic = uri.getQueryParameter(QueryParameter.ANALYTIC.key);

                        final int itineraryIndex;
                        try {
                            // A missing or non-numeric trip_plan_id ends widget handling with no
                            // trip-plan extras.
                            itineraryIndex = Integer.parseInt(selectedItinerary);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        // Null when the name would resolve outside the cache directory.
                        String path1 = resolveCacheFilePath(filename);

                        // Extras and the new-task mode are set only for an accepted file.
                        if (path1 != null) {
                            intent.putExtra("trip_plan_path", path1);
                            intent.putExtra("trip_plan_index", itineraryIndex);
                            intent.putExtra("trip_plan_analytics", analytic);
                            useNewTask = true;
                        }
                    }
                    break;
                case EDIT_OS_SETTING:
                    intent.putExtra("open_os_setting", true);
                    break;
                case DISMISS_WEBVIEW:
                    // CLEAR_TOP with SINGLE_TOP brings an existing TransitActivity back to the top
                    // and closes activities above it. The activity is started here, and returning
                    // null with a null intent stops launchTarget from starting it again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                    intent = null;
                    return null;
            }
        } else if (path != null && path.length() > 1 && host != null) {
            // Host and path form a sharing-system link. "sign_" actions carry the host as a slug;
            // others need a numeric host as an id, for example "123" with "/unlock" gives
            // sharing_id 123 and sharing_action "unlock". A non-numeric host returns early with no
            // sharing extras.
            String action = path.substring(1);
            if (action.startsWith("sign_")) {
                intent.putExtra("sharing_slug", host);
            } else {
                try {
                    intent.putExtra("sharing_id", Integer.valueOf(host).intValue());
                } catch (NumberFormatException e) {
                    return pendingKeys;
                }
            }
            intent.putExtra("sharing_action", action);
            intent.putExtra("source", uri.getQueryParameter(QueryParameter.SOURCE.key));
            intent.putExtra("sharing_full_deep_link", uri.toString());
        }
        // An unknown host with no path reaches here with no extras, and TransitActivity opens
        // plainly.
        return pendingKeys;
    }

    /**
     * Both paths are canonicalized and the file is accepted only when it lies strictly inside the
     * cache directory. For example "../x" resolves to the cache's parent and returns null. An I/O
     * error also returns null. The uncanonicalized joined path is what gets returned.
     */
    private String resolveCacheFilePath(String filename) {
        File cacheDir = getApplicationContext().getCacheDir();
        String path = cacheDir.getAbsolutePath() + "/" + filename;
        try {
            String basePath = cacheDir.getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing must come first, because launchTarget reads the intent, pendingKeys and
        // useNewTask that it sets.
        pendingKeys = parseDeeplink(getIntent().getData());
        launchTarget(useNewTask);
    }

    @Override
    public void onAddressFound(Address address) {
        // The head of the list is the key launchTarget sent to the geocoder.
        String key = pendingKeys.remove(0);
        String value = intent.getStringExtra(key);

        if (address != null) {
            String coordinates = String.format("@%s,%s", address.getLatitude(), address.getLongitude());
            value = value + coordinates;
            intent.putExtra(key, value);
        } else {
            // With no address, a value of two numbers is rewritten as "@lat,lon". Any other value
            // stays as plain text, and a parse failure is logged to Crashlytics.
            String[] split = value.split(",");
            if (split.length == 2) {
                try {
                    double latitude = Double.parseDouble(split[0]);
                    double longitude = Double.parseDouble(split[1]);
                    intent.putExtra(key, String.format("@%s,%s", latitude, longitude));
                } catch (NumberFormatException e) {
                    FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
                    instance.log("TransitLaunchActivity#onAdressReceived couldn't parse latitude and/or longitude");
                    instance.recordException(e);
                }
            }
        }
        // Geocodes the next pending key, or launches once none remain.
        launchTarget(useNewTask);
    }

    /**
     * Query parameter names read from deep-link URIs, each paired with its literal key.
     */
    public enum QueryParameter {
        ANALYTIC("analytic"), DIRECTION_ID("direction_id"), FROM("from"), QUERY("q"), NAME("name"), RESPONSE_ID("response_id"),
        SOURCE("source"), SOURCE_SEARCH("source_search"), TRIP_PLAN_ID("trip_plan_id"), TO("to"), TYPE("type");

        public final String key;

        QueryParameter(String key) {
            this.key = key;
        }
    }

    /**
     * Recognized deep-link hosts, each paired with its literal host string.
     */
    public enum Deeplink {
        ALLOW_BETA_FEED("allow_beta_feeds"), DEBUG_INFO("debug_info"), DIRECTION("directions"), DISABLE_SHARING_SYSTEM("disable_sharing_system"), EXPERIMENT("experiment"),
        FAVORITE("favorites"), ADD_FAVORITE("add_favorite"), ROUTE("routes"), BETA_FEEDS("beta_feeds"), RIDEHAIL("set_destination"), CONTACT_US("contact_us"),
        PROFILE("profile"), MULTIPLE_RECIPE("multiple_recipe"), ROYALE("royale"), WIDGET("widget"), EDIT_OS_SETTING("edit_os_settings"),
        DISMISS_WEBVIEW("dismiss-webview");

        public String host;

        Deeplink(String host) {
            this.host = host;
        }

        /**
         * Linear, case-sensitive scan; returns null when nothing matches, including for a null
         * host.
         */
        public static Deeplink valueByHost(String host) {
            for (Deeplink d : Deeplink.values()) {
                if (d.host.equals(host)) return d;
            }
            return null;
        }
    }
}
