/*
 * Collects app analytics events and sends each one to AnalyticsClient and to Firebase Analytics,
 * and also builds and uploads per-user properties. A single lazily created instance holds a weak
 * reference to the Context from the latest getInstance call. Helpers that need resources,
 * preferences or system services read that reference and fall back to empty or default values once
 * it is gone. The public track methods resolve string resources into an event name, a source and
 * an optional label, merge them into a JSONObject, and pass it through sendTrackedEvent to
 * sendEvent, which adds connectivity and converts the object into a Firebase Bundle.
 * fetchUserProperties gathers device, permission and usage state, hands it to a native builder,
 * and forwards the answer to both analytics back ends.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import analytics.AnalyticsClient;
import analytics.Removals;
import preferences.AppPreferences;
import app.ride.RideViewModel;
import app.rideshare.RideshareAuth;
import schedulers.SchedulerProvider;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.data.js_package.JsPackageService;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.layer.SharingLoginLayer;
import com.calvalio.droid.shared.model.cpp.FavoritePredictionResult;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.NearbyRideshare;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.model.cpp.ServiceState;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.stats.InstalledApp;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticUtility {
    /**
     * Shared singleton, created on the first getInstance call and never reset.
     */
    private static AnalyticUtility instance;
    /**
     * Replaced on every getInstance call, so all instance methods use the context from the latest
     * call. Being weak, it yields null once that context is collected, and most readers check for
     * that and fall back.
     */
    private WeakReference < Context > contextRef;

    protected AnalyticUtility() {
        // Exists only to defeat instantiation.
    }

    /**
     * Its ordinal is handed to the native ride-property builder as the search type: START_RIDE 0,
     * STOP_RIDE 1, DEFAULT 2, following declaration order.
     */
    public enum RideArgType {
        START_RIDE,
        STOP_RIDE,
        DEFAULT;
    }

    ;

    /**
     * Static entry that skips tracking when context is null; otherwise it rebinds the singleton to
     * this context before sending the riding-mode event.
     */
    public static void trackRiding(Context context, int screenId, boolean isGoHeadset, RideViewModel rideViewModel) {
        if (context != null) getInstance(context).trackRidingMode(screenId, isGoHeadset, rideViewModel);
    }

    /**
     * The counter starts at 0 when the key is absent, so the first call stores 1; apply writes
     * asynchronously.
     */
    public static void incrementDragToDismiss(Context context) {
        int dragToDismissStat = AppPreferences.get(context).getInt("dragged-to-dismiss", 0);
        AppPreferences.get(context).edit().putInt("dragged-to-dismiss", dragToDismissStat + 1).apply();
    }

    /**
     * Called with the singleton once the user-property upload in fetchUserProperties finishes,
     * fails to parse or reports an error.
     */
    public interface ResultCallback {
        void onResult(AnalyticUtility util);
    }

    /**
     * Final step of every tracked event. The connectivity label is put into the caller's own
     * properties object before either send, so both AnalyticsClient and the Firebase copy carry
     * it; a failed put is ignored. Firebase gets the event only while the context is still
     * reachable.
     */
    private void sendEvent(String event, JSONObject properties) {
        try {
            properties.put(resolveString(R.string.stats_property_connectivity), getConnectivityType());
        } catch (JSONException ignored) {}

        AnalyticsClient.getInstance().sendEvent(event, properties);

        Context context = contextRef.get();
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(toFirebaseKey(event), toBundle(properties));
        }
    }

    /**
     * Spaces become underscores and the whole string is lower-cased, e.g. "Saved Location Count"
     * becomes "saved_location_count"; other characters pass through unchanged.
     */
    private String toFirebaseKey(String key) {
        return key.replaceAll(" ", "_").toLowerCase();
    }

    /**
     * Allow-list of user-property names that setUserProperties forwards to Firebase. Matching is
     * exact and case-sensitive against the names before toFirebaseKey converts them.
     */
    private static final Set < String > trackedKeys = new HashSet < >();

    static {
        trackedKeys.add("Accepts Promotions");
        trackedKeys.add("Accessibility");
        trackedKeys.add("Agencies");
        trackedKeys.add("Basics");
        trackedKeys.add("Experiments");
        trackedKeys.add("GO Minutes");
        trackedKeys.add("Installed Apps");
        trackedKeys.add("Memberships");
        trackedKeys.add("Minimize Walking");
        trackedKeys.add("Modes Available");
        trackedKeys.add("Modes Disabled");
        trackedKeys.add("Modes Enabled");
        trackedKeys.add("Networks Disabled");
        trackedKeys.add("Permissions Available");
        trackedKeys.add("Permissions Denied");
        trackedKeys.add("Permissions Granted");
        trackedKeys.add("Saved Location Count");
        trackedKeys.add("Saved Locations");
        trackedKeys.add("Services Available");
        trackedKeys.add("Services Disabled");
        trackedKeys.add("Show Ticket Bar");
        trackedKeys.add("Tracked Apps");
        trackedKeys.add("Transit Modes Available");
        trackedKeys.add("Transit Modes Disabled");
    }

    /**
     * Converts each JSON entry to a typed Bundle value under the Firebase-style key. Arrays are
     * checked first, and the type of an array's first element decides the element type of the
     * whole array.
     */
    private Bundle toBundle(JSONObject properties) {
        Bundle output = new Bundle();
        for (Iterator < String > keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String firebaseKey = toFirebaseKey(key);
            JSONArray array = properties.optJSONArray(key);
            double number = properties.optDouble(key);
            String string = properties.optString(key);
            // An empty array becomes an empty String array, since there is no first element to
            // pick a type from.
            if (array != null && array.length() <= 0) {
                output.putStringArray(firebaseKey, new String[0]);
            } else if (array != null && !Double.isNaN(array.optDouble(0))) {
                double[] val = new double[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    val[i] = array.optDouble(i);
                }
                output.putDoubleArray(firebaseKey, val);
            } else if (array != null && array.optString(0) != null) {
                String[] val = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    val[i] = array.optString(i);
                }
                output.putStringArray(firebaseKey, val);
            } else if (!Double.isNaN(number)) {
                // Integral values such as 3.0 are stored as int 3, while 2.5 stays a double. The
                // narrowing cast clamps integral values beyond the int range to Integer.MAX_VALUE
                // or Integer.MIN_VALUE.
                if (Math.floor(number) == Math.ceil(number)) {
                    output.putInt(firebaseKey, (int) number);
                } else {
                    output.putDouble(firebaseKey, number);
                }
            } else {
                // Everything else, such as text or booleans, is stored in its string form.
                output.putString(firebaseKey, string);
            }
        }
        return output;
    }

    /**
     * Adds two arrays: the names of every InstalledApp value, and the subset that reports itself
     * installed. With no context, neither key is written.
     */
    private void putInstalledApps(JSONObject json) throws JSONException {
        Context context = contextRef.get();
        if (context == null) return;

        JSONArray trackedApps = new JSONArray();
        JSONArray installedApps = new JSONArray();
        for (InstalledApp app: InstalledApp.values()) {
            trackedApps.put(app.getName());
            if (app.isInstalled(context)) {
                installedApps.put(app.getName());
            }
        }
        json.put("trackedApps", trackedApps);
        json.put("installedApps", installedApps);
    }

    /**
     * Sets the Firebase user id and copies only allow-listed keys as user properties. Each value
     * is sent in string form, so an array is sent as its JSON text.
     */
    private void setUserProperties(JSONObject properties) {
        Context context = contextRef.get();
        if (context != null) {
            FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(context);
            firebase.setUserId(UdidManager.getOpenUdid());
            for (Iterator < String > keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (trackedKeys.contains(key)) {
                    firebase.setUserProperty(toFirebaseKey(key), properties.optString(key));
                }
            }
        }
    }

    /**
     * Fire-and-forget: the native call runs on the io scheduler and the caller returns at once
     * without waiting for it.
     */
    public static void recordAgencyInteraction(int agencyId) {
        Completable.create(emitter -> addAgencyInteractionAsync(agencyId, emitter))
            .subscribeOn(SchedulerProvider.io())
            .subscribe();
    }
    public static native void nativeAddAgencyInteraction(int agencyId);
    /**
     * Runs on the io scheduler as the body of the Completable built in recordAgencyInteraction.
     */
    private static void addAgencyInteractionAsync(int agencyId, CompletableEmitter emitter) {
        nativeAddAgencyInteraction(agencyId);
    }


    /**
     * Writes a "membership" array holding the JSON of each identifier the user is signed in to.
     * The context must be a TransitActivity, otherwise the key is left out entirely. Legacy
     * rideshare feeds are checked through RideshareAuth; every other feed counts only when its map
     * overlay is a SharingLoginLayer that reports a sign-in.
     */
    private void putMemberships(JSONObject properties, SharingSystemFeed[] feeds) throws JSONException {
        Context context = contextRef.get();
        if (!(context instanceof TransitActivity)) return;
        TransitActivity transitActivity = (TransitActivity) context;
        JSONArray works = new JSONArray();
        for (SharingSystemFeed feed: feeds) {
            // Looked up for every feed, though only the non-legacy branch uses it.
            MapLayerActionHandler overlay =
                MapBusinessService.getIdentifierOverlay(feed.getIdentifier(), transitActivity);

            if ("rideshare-legacy".equals(feed.getPackageType())) {
                if (RideshareAuth.getInstance(transitActivity).isSignedIn(feed.getIdentifier())) {
                    works.put(feed.getIdentifier().toJson());
                }
            } else if (overlay instanceof SharingLoginLayer &&
                ((SharingLoginLayer) overlay).isSignedInFor(feed.getIdentifier())) {
                works.put(feed.getIdentifier().toJson());
            }
        }
        properties.put("membership", works);
    }

    /**
     * Null when the context is gone; callers then skip pixel density and screen size.
     */
    private DisplayMetrics getDisplayMetrics() {
        Context context = contextRef.get();
        if (context != null) return context.getResources().getDisplayMetrics();
        return null;
    }

    /**
     * Rounds density down to the nearest standard bucket: 2.625 gives 2 and 1.75 gives 1.5.
     * Anything under 1.0, such as 0.75, is returned unchanged, and null metrics give -1.
     */
    private float getPixelDensityBucket(DisplayMetrics displayMetrics) {
        if (displayMetrics != null) {
            float density = displayMetrics.density;
            if (density >= 4.0) {
                return 4;
            }
            if (density >= 3.0) {
                return 3;
            }
            if (density >= 2.0) {
                return 2;
            }
            if (density >= 1.5) {
                return 1.5f;
            }
            if (density >= 1.0) {
                return 1;
            }
            return density;
        }
        return -1;
    }

    /**
     * Synchronized to prevent double instantiation.
     */
    public synchronized static AnalyticUtility getInstance(Context context) {
        // The Firebase session timeout is set to 60000 ms, one minute, only when the instance is
        // first created, using the context of that first call.
        if (instance == null) {
            instance = new AnalyticUtility();
            FirebaseAnalytics.getInstance(context).setSessionTimeoutDuration(60000);
        }
        // Runs on every call, so the newest context wins even for an existing instance.
        instance.contextRef = new WeakReference < Context > (context);
        return instance;
    }

    /**
     * Starts from the offline label and replaces it only for an active mobile or Wi-Fi network, so
     * having no active network and having any other network type both report offline. A collected
     * context gives the literal "Unknown" rather than a resource string.
     */
    private String getConnectivityType() {
        Context context = contextRef.get();
        if (context == null) return "Unknown";
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String netType = resolveString(R.string.stats_property_offline);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE: {
                        netType = resolveString(R.string.stats_property_cellular);
                        break;
                    }
                    case ConnectivityManager.TYPE_WIFI:
                        netType = resolveString(R.string.stats_property_wifi);
                        break;
                    default:
                        break;
                }
            }
        }
        return netType;
    }

    /**
     * Resource 0 yields an empty string. When the context has been collected, the call on null
     * throws and is caught, so the result is also empty.
     */
    private String resolveString(@StringRes int resource) {
        try {
            return resource != 0 ? contextRef.get().getString(resource) : "";
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Maps a list position to a source string resource: 0 nearby list, 1 route details, 2 trip
     * plan details, 3 restore. Any other value returns postResource, e.g. 7 returns whatever
     * postResource holds.
     */
    private int resolveListResource(int which, @StringRes int postResource) {
        switch (which) {
            case 0:
                return R.string.stats_nearby_list;
            case 1:
                return R.string.stats_route_details;
            case 2:
                return R.string.stats_trip_plan_details;
            case 3:
                return R.string.stats_restore;
            default:
                return postResource;
        }
    }

    /**
     * The source comes from a resource, but the event name is the raw key, and value is sent as
     * the label.
     */
    public void trackWithResSource(@StringRes int source, String key, String value, JSONObject properties) {
        sendTrackedEvent(resolveString(source), key, value, properties);
    }

    /**
     * postResource is passed in the source position and resource as the event name, with no label
     * or properties.
     */
    public void trackSimpleScreen(@StringRes int postResource, @StringRes int resource) {
        trackFull(postResource, resource, -1, null, null);
    }

    /**
     * Adds the list index when it is not -1 and the predicted-destination flag when it is non-null
     * to the service's properties, then sends the event.
     */
    public void trackNearbyAction(
        @StringRes int source,
        @StringRes int value,
        NearbyService service,
        int index,
        Boolean property) {
        JSONObject jsonObject = buildNearbyServiceProperties(service);
        if (index != -1) {
            try {
                jsonObject.put(resolveString(R.string.stats_property_index), index);
            } catch (JSONException ignored) {}
        }
        if (property != null) {
            try {
                jsonObject.put(resolveString(R.string.stats_property_predicted_destination), property);
            } catch (JSONException ignored) {}
        }
        trackFull(source, value, -1, null, jsonObject);
    }

    /**
     * Same as trackNearbyAction without the predicted-destination flag.
     */
    public void trackNearbyIndex(@StringRes int source, @StringRes int value, NearbyService service, int index) {
        trackNearbyAction(source, value, service, index, null);
    }

    public void trackNearbyService(@StringRes int source, @StringRes int key, NearbyService service) {
        trackFull(source, key, -1, null, buildNearbyServiceProperties(service));
    }

    public void trackWithLabel(@StringRes int source, @StringRes int key, String label) {
        trackFull(source, key, -1, label, null);
    }

    public void trackWithProperties(@StringRes int source, @StringRes int key, JSONObject properties) {
        trackFull(source, key, -1, null, properties);
    }

    /**
     * postResource is forwarded as the format value: -1 sends the key string as is, and any other
     * number is substituted into the key's format string. Every wrapper in this class passes -1.
     */
    public void trackFull(
        @StringRes int source,
        @StringRes int key,
        int postResource,
        String label,
        JSONObject properties) {
        trackFormatted(resolveString(source), key, postResource, label, properties);
    }

    public void trackFormatted(
        String source,
        @StringRes int key,
        int value,
        String label,
        JSONObject properties) {
        // E.g. value 5 with a key whose string takes an integer argument yields that string with 5
        // filled in. Because -1 means unformatted, -1 itself can never be substituted.
        String formatted = value == -1 ? resolveString(key) : contextRef.get().getString(key, value);
        sendTrackedEvent(source, formatted, label, properties);
    }

    public void trackWithTypeRes(@StringRes int source, @StringRes int key, @StringRes int value) {
        trackWithTypeName(source, key, resolveString(value));
    }

    /**
     * Sends the type under the type property; if the put fails, nothing is sent.
     */
    public void trackWithTypeName(@StringRes int source, @StringRes int key, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put(resolveString(R.string.stats_property_type), type);
            trackFull(source, key, -1, null, json);
        } catch (JSONException ignored) {}
    }

    /**
     * Like trackWithProperties, but the source is an already resolved string.
     */
    public void trackWithSource(String source, @StringRes int key, JSONObject properties) {
        trackFormatted(source, key, -1, null, properties);
    }

    /**
     * Common funnel for the track methods. A null properties object is replaced by a new one.
     * Source and label are written only when the object has no non-empty value under those names
     * and the argument itself is non-empty, so values the caller already placed win. The key
     * becomes the event name.
     */
    public void sendTrackedEvent(String source, String key, String label, JSONObject properties) {
        try {
            JSONObject json = properties;
            if (json == null) json = new JSONObject();
            if (TextUtils.isEmpty(json.optString(resolveString(R.string.stats_property_source))) &&
                !TextUtils.isEmpty(source)) {
                json.put(resolveString(R.string.stats_property_source), source);
            }
            if (TextUtils.isEmpty(json.optString(resolveString(R.string.stats_property_label))) &&
                !TextUtils.isEmpty(label)) {
                json.put(resolveString(R.string.stats_property_label), label);
            }
            sendEvent(key, json);
        } catch (JSONException ignored) {}
    }

    /**
     * Expects text shaped like {"event": name, "properties": {...}}, using the names from Key.
     * Malformed text, or either field missing, drops the event silently. This path bypasses
     * sendTrackedEvent, so no source or label is added.
     */
    public void trackFromJson(String event) {
        try {
            JSONObject json = new JSONObject(event);
            sendEvent(json.getString(Key.EVENT.stringKey), json.getJSONObject(Key.PROPERTIES.stringKey));
        } catch (JSONException ignored) {}
    }

    /**
     * An empty or null service or name is left out. The source is fixed to the agency-link string,
     * and key is the event name.
     */
    public void trackAgencyLink(@StringRes int key, String service, String name) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(service)) json.put(resolveString(R.string.stats_property_service), service);
            if (!TextUtils.isEmpty(name)) json.put(resolveString(R.string.stats_property_name), name);
        } catch (JSONException ignored) {}
        trackWithProperties(R.string.stats_about_view_tap_agency_link, key, json);
    }

    /**
     * The label starts as the purple-dot string and becomes the location type name for any
     * favorite type other than NONE, looked up by its ordinal. Properties are built only while the
     * context is reachable. The event goes out with source stats_nearby and name
     * stats_tap_instant_eta.
     */
    public void trackPredictionResult(FavoritePredictionResult result, Placemark start, int duration) {
        Context context = contextRef.get();
        String label = resolveString(R.string.stats_purple_dot);
        Placemark destination = result.getPlacemark();
        if (destination.getFavoriteType() != null &&
            destination.getFavoriteType() != Placemark.FavoriteType.NONE)
            label = TransitLib.getInstance(context).getLocationTypeName(
                destination.getFavoriteType().ordinal());

        if (context != null) {
            try {
                JSONObject json = new JSONObject();
                json.put(context.getString(R.string.stats_property_label), label);
                json.put(context.getString(R.string.stats_property_duration), duration);
                json.put(
                    resolveString(R.string.stats_property_prediction_engine),
                    resolveString(result.getOutcome().getAnalyticsRes()));

                // Calendar destinations report the minutes until the event, rounded up: an event
                // 90 seconds away gives 2, and one that has already started gives zero or less.
                // The destination becomes the calendar suggestion type instead of the label.
                if (destination.getLocationType() == Placemark.LocationType.CALENDAR) {
                    json.put(
                        resolveString(R.string.stats_property_time_until_event),
                        Math.ceil((destination.getEventStartTime() - System.currentTimeMillis()) / 60000.0));
                    json.put(
                        context.getString(R.string.stats_property_destination),
                        resolveString(R.string.stats_property_suggestion_type_calendar));
                } else {
                    json.put(context.getString(R.string.stats_property_destination), label);
                }

                // Distance is included only when a start placemark exists.
                if (start != null) {
                    double distance = LocationUtils.distanceBetween(
                        destination.getLatLng(),
                        start.getLatLng());
                    json.put(context.getString(R.string.stats_property_prediction_distance), distance);
                }
                trackWithProperties(R.string.stats_nearby, R.string.stats_tap_instant_eta, json);
            } catch (JSONException ignored) {}
        }
    }

    /**
     * source is a list position mapped by resolveListResource with 0 as the fallback. An unmapped
     * position therefore resolves to an empty source, which sendTrackedEvent omits; e.g. source 7
     * sends no source field.
     */
    public void trackScreenAction(int source, @StringRes int value) {
        trackSimpleScreen(resolveListResource(source, 0), value);
    }

    /**
     * START_RIDE is sent only for the stats_go_start key. A null rideViewModel sends the event with empty
     * properties, and battery usage and data usage are always 0 and "".
     */
    public void trackRidingMode(@StringRes int key, boolean useHeadset, RideViewModel rideViewModel) {
        // The source is the riding-mode string; this path picks only START_RIDE or DEFAULT, never
        // STOP_RIDE.
        trackWithProperties(
            R.string.stats_riding_mode,
            key,
            rideViewModel != null ?
            buildRideProperties(
                rideViewModel,
                useHeadset,
                0,
                "",
                key == R.string.stats_go_start ? RideArgType.START_RIDE : RideArgType.DEFAULT) :
            new JSONObject());
    }

    /**
     * A null layer sends a bare event; otherwise the layer's sharing-system properties are
     * attached.
     */
    public void trackMapLayer(@StringRes int source, @StringRes int value, MapLayer layer) {
        if (layer != null) {
            trackSharingSystem(source, value, layer.getIdentifier());
        } else {
            trackSimpleScreen(source, value);
        }
    }

    public void trackSharingSystem(@StringRes int source, @StringRes int value, SharingSystemIdentifier identifier) {
        trackWithProperties(source, value, buildSharingSystemProperties(identifier));
    }

    /**
     * Resolves the source resource and delegates. The parameter order here is service, value, then
     * source.
     */
    public void trackAlertSubscribe(NearbyService service, @StringRes int value, @StringRes int source) {
        trackAlertSubscription(service, value, resolveString(source));
    }

    /**
     * The never choice is sent as its own event name with no subscription type. Any other value is
     * sent as the subscription type of the stats_alert_subscribe event. subscription is passed as
     * the event source.
     */
    public void trackAlertSubscription(NearbyService service, @StringRes int value, String subscription) {
        int key = R.string.stats_alert_subscribe;
        int subscribe = value;
        if (value == R.string.stats_alert_subscribe_never) {
            key = value;
            subscribe = -1;
        }
        try {
            JSONObject jsonObject = buildNearbyServiceProperties(service);
            if (subscribe != -1) {
                jsonObject.put(resolveString(R.string.stats_property_subscription_type), resolveString(subscribe));
            }
            trackWithSource(subscription, key, jsonObject);
        } catch (JSONException ignored) {}
    }

    /**
     * key is used as the event source. The event name is add-favorite when the service reports
     * isFavorite, and remove-favorite otherwise.
     */
    public void trackFavoriteToggle(NearbyService service, @StringRes int key) {
        trackWithProperties(
            key,
            service.isFavorite() ? R.string.stats_add_favorite : R.string.stats_remove_favorite,
            buildNearbyServiceProperties(service));
    }

    public void trackUnlockCode(MapLayer overlay, MapLayerPlacemark annotation, @StringRes int source, String state, int event) {
        try {
            JSONObject json = buildSharingSystemProperties(overlay.getIdentifier());
            json.put(resolveString(R.string.stats_property_state), state);
            json.put(resolveString(R.string.stats_property_auto_generated), false);
            json.put(resolveString(R.string.stats_property_renewed), event);
            if (annotation != null && !TextUtils.isEmpty(annotation.getName())) {
                json.put(resolveString(R.string.stats_property_station_name), annotation.getName());
            }
            trackWithProperties(source, R.string.stats_service_action_get_unlock_code, json);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }

    public void trackAppOpen(@LayoutRes int source, @StringRes int key) {
        trackAppOpenWithLaunch(source, key, 0);
    }

    /**
     * colds 0 marks a soft launch and any other value a hard launch. value 0 means an organic open
     * with no push type; a non-zero value marks a push open and records value's string as the push
     * type. The chosen organic or push string becomes the event source, and the event name is
     * stats_app_open.
     */
    public void trackAppOpenWithLaunch(@LayoutRes int source, @StringRes int value, int colds) {
        try {
            JSONObject json = new JSONObject();
            if (colds == 0) {
                json.put(resolveString(R.string.stats_property_launch_type), resolveString(R.string.stats_property_launch_type_soft_launch));
            } else {
                json.put(resolveString(R.string.stats_property_launch_type), resolveString(R.string.stats_property_launch_type_hard_launch));
            }

            // Strips the "Screen : " prefix, so the home layout gives "Home" and an unknown layout
            // gives "UNKNOWN".
            json.put(resolveString(R.string.stats_property_screen), getScreenName(source).substring("Screen : ".length()));

            if (value != 0) json.put(resolveString(R.string.stats_property_push_type), resolveString(value));
            int key = value == 0 ? R.string.stats_property_source_organic : R.string.stats_property_source_push;

            json.put(resolveString(R.string.stats_property_theme), getThemeName());

            Context context = contextRef.get();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
                // -1 marks an absent paywall index, which is then left out.
                int nreIndex = prefs.getInt("paywall_index", -1);
                if (nreIndex != -1) {
                    json.put(resolveString(R.string.stats_property_nearby_royale_paywall_index), nreIndex);
                }
            }

            trackWithProperties(key, R.string.stats_app_open, json);
        } catch (JSONException ignored) {}
    }

    /**
     * AUTO reports the system light or dark variant from the current mode, and the forced policies
     * report the app variants. Any other policy gives an empty string.
     */
    private String getThemeName() {
        switch (ThemeHelper.getThemePolicy()) {
            case AUTO:
                return ThemeHelper.isDarkMode() ?
                    resolveString(R.string.stats_property_theme_system_dark) :
                    resolveString(R.string.stats_property_theme_system_light);
            case FORCE_DARK:
                return resolveString(R.string.stats_property_theme_transit_dark);
            case FORCE_LIGHT:
                return resolveString(R.string.stats_property_theme_transit_light);
        }
        return "";
    }

    /**
     * Sets a boolean to true in the "Transit" preferences. buildAndSendUserProperties reads flags
     * such as "tapped-nearby-cell" from this same file, defaulting to false.
     */
    public void setPreferenceFlag(String key) {
        Context context = contextRef.get();
        if (context != null) {
            context.getSharedPreferences("Transit", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, true)
                .apply();
        }
    }

    /**
     * Picks properties by runtime subtype. Routes and rideshares parse native JSON fetched by
     * their reference; simple items reuse the sharing-system properties of their map layer when
     * one exists; other services start empty. Each matched subtype adds a type, and distance is
     * added for every service. If the native JSON fails to parse, an empty object is returned
     * instead, so the result is never null.
     */
    public JSONObject buildNearbyServiceProperties(NearbyService service) {
        JSONObject properties = null;
        try {
            if (service instanceof NearbyRoute) {
                properties = new JSONObject(getRouteProperties(service.get_ref()));
                properties.put(
                    resolveString(R.string.stats_property_type),
                    resolveString(R.string.stats_property_type_transit));
            } else if (service instanceof NearbySimpleItems) {
                MapLayer layer = MapBusinessService.getMapLayer(((NearbySimpleItems) service).getSharingSystemId());
                properties = layer != null ? buildSharingSystemProperties(layer.getIdentifier()) : new JSONObject();
                properties.put(
                    resolveString(R.string.stats_property_type),
                    resolveString(R.string.stats_property_type_bikeshare));
            } else if (service instanceof NearbyRideshare) {
                properties = new JSONObject(getNearbyRideshareProperties(service.get_ref()));
                properties.put(
                    resolveString(R.string.stats_property_type),
                    resolveString(R.string.stats_property_type_rideshare));
            } else {
                properties = new JSONObject();
            }
            // A failure at this point returns the partly filled object.
            properties.put(resolveString(R.string.stats_property_distance), service.getDistance());
        } catch (JSONException ignored) {}
        return properties != null ? properties : new JSONObject();
    }

    /**
     * Holds the service, the fixed rideshare type and the product name; a failed put keeps the
     * fields written so far.
     */
    public JSONObject buildRideshareProperties(RideshareProduct product) {
        JSONObject json = new JSONObject();
        try {
            json.put(resolveString(R.string.stats_property_service), product.getServiceName());
            json.put(
                resolveString(R.string.stats_property_type),
                resolveString(R.string.stats_property_type_rideshare));
            json.put(resolveString(R.string.stats_property_product), product.getName());
        } catch (JSONException ignored) {}
        return json;
    }

    /**
     * A null identifier gives an empty object. Native JSON for the system id is the base. When the
     * context is a TransitActivity, the signed-in state and the current plan name are added
     * depending on which types the map overlay implements, and both can apply to one overlay.
     */
    public JSONObject buildSharingSystemProperties(SharingSystemIdentifier identifier) {
        if (identifier != null) {
            String properties = getSharingSystemProperties(identifier.getSystemId());
            try {
                JSONObject json = new JSONObject(properties);
                Context context = contextRef.get();
                if (context instanceof TransitActivity) {
                    MapLayerActionHandler overlay = MapBusinessService.getIdentifierOverlay(identifier, (TransitActivity) context);
                    if (overlay instanceof SharingLoginLayer) {
                        json.put(
                            resolveString(R.string.stats_property_signed_in),
                            ((SharingLoginLayer) overlay).isSignedInFor(identifier));
                    }
                    // The plan name is added only when a service state is available.
                    if (overlay instanceof JsPackageService) {
                        ServiceState state = ((JsPackageService) overlay).getSystemServiceState(identifier);
                        if (state != null) {
                            String planName = state.getCurrentPlanName();
                            json.put(resolveString(R.string.stats_property_plan_name), planName);
                        }
                    }
                }
                return json;
            } catch (JSONException e) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log(properties);
                crashlytics.recordException(e);
            }
        }
        return new JSONObject();
    }

    /**
     * Uploads user properties without a completion callback.
     */
    public void refreshUserProperties() {
        fetchUserProperties(null);
    }

    /**
     * The route id key is a fixed literal rather than a resource string.
     */
    public JSONObject buildGlobalRouteProperties(int routeId) {
        JSONObject json = new JSONObject();
        try {
            json.put("Global Route ID", routeId);
            json.put(
                resolveString(R.string.stats_property_type),
                resolveString(R.string.stats_property_type_transit));
        } catch (JSONException ignored) {}
        return json;
    }

    public JSONObject buildCampaignProperties(String identifier) {
        JSONObject json = new JSONObject();
        // An empty identifier yields an empty object, so no campaign id is sent.
        if (identifier.isEmpty()) return json;
        try {
            json.put(resolveString(R.string.stats_property_campaign_id), identifier);
        } catch (JSONException ignored) {}
        return json;
    }

    /**
     * Native ride JSON, keyed by the ride's reference and the type ordinal, is the base. Sound
     * setting, sound output, battery level, charge as battery usage, and exchange as data usage
     * are layered on top. If the native string fails to parse, the initial empty object is
     * returned without any of these fields.
     */
    public JSONObject buildRideProperties(
        RideViewModel rideViewModel,
        boolean useHeadset,
        int charge,
        String exchange,
        RideArgType type) {
        JSONObject json = new JSONObject();
        try {
            String properties = getRideProperties(rideViewModel.ride.get_ref(), type.ordinal());
            json = new JSONObject(properties);
            json.put(
                resolveString(R.string.stats_property_go_sound_setting),
                TransitLib.getSpeechStringSettings(useHeadset));
            json.put(
                resolveString(R.string.stats_property_go_sound_output),
                useHeadset ?
                resolveString(R.string.stats_property_go_type_headset) :
                resolveString(R.string.stats_property_go_type_speaker));
            json.put(resolveString(R.string.stats_property_go_battery_level), getBatteryLevel());
            json.put(resolveString(R.string.stats_property_go_battery_usage), charge);
            json.put(resolveString(R.string.stats_property_go_data_usage), exchange);
        } catch (JSONException ignored) {}
        return json;
    }

    /**
     * Needs a reachable context; otherwise nothing happens and the callback is never called.
     * Permissions are read through a PermissionUtility created here on the calling thread, and the
     * work is subscribed on the ui scheduler.
     */
    public void fetchUserProperties(ResultCallback callback) {
        Context context = contextRef.get();
        if (context == null) return;
        PermissionUtility permissions = new PermissionUtility(context);
        Completable.create(
            emitter -> buildAndSendUserProperties(context, permissions, callback, emitter))
            .subscribeOn(SchedulerProvider.ui())
            .subscribe();
    }

    /**
     * Gathers device, permission, accessibility and usage state into one JSON object, hands its
     * text to the native builder, and uploads the answer from that builder's callback. Permission
     * states are stored as enum ordinals. If building the input throws, the native call is skipped
     * and callback is not invoked. The emitter completes as soon as the native call returns,
     * whenever its callback runs.
     */
    private void buildAndSendUserProperties(
        Context context,
        PermissionUtility permissions,
        @Nullable ResultCallback callback,
        CompletableEmitter emitter) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
        TransitLib lib = TransitLib.getInstance(context);
        SharingSystemFeed[] memberships = lib.getSharingSystems();

        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", UdidManager.getOpenUdid());
            json.put(
                "calendarPermission",
                permissions.getPermissionState(PermissionUtility.PermissionType.CALENDAR).ordinal());
            json.put(
                "contactPermission",
                permissions.getPermissionState(PermissionUtility.PermissionType.CONTACTS).ordinal());

            DisplayMetrics metrics = getDisplayMetrics();
            if (metrics != null) {
                json.put("pixelDensity", getPixelDensityBucket(metrics));
                // Screen size is converted to density-independent units: 1080 pixels at density
                // 2.625 is 411.4, rounded to 411.
                json.put("screenWidth", Math.round(metrics.widthPixels / metrics.density));
                json.put("screenHeight", Math.round(metrics.heightPixels / metrics.density));
            }

            json.put("batteryLevel", getBatteryLevel());
            putInstalledApps(json);
            json.put("wearable", InstalledApp.isInstalled(context, "com.google.android.wearable.app"));
            json.put(
                "chromeOs",
                context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management"));
            // True once the nearby swipe tutorial no longer needs showing.
            json.put("hasSwitchedDirections", !TransitLib.shouldShowNearbyCellSwipeTutorial());
            json.put("hasTappedNearbyCell", sharedPreferences.getBoolean("tapped-nearby-cell", false));
            json.put("hasPannedNearbyMap", sharedPreferences.getBoolean("panned-nearby-map", false));
            json.put("hasTappedNearbyPin", sharedPreferences.getBoolean("tapped-nearby-pin", false));
            json.put("hasTappedPurpleDot", sharedPreferences.getBoolean("tapped-purple-dot", false));
            json.put("hasSwitchedBikeshareTrip", sharedPreferences.getBoolean("switch_bikes_share_trip", false));
            json.put(
                "locationPermission",
                permissions.getPermissionState(PermissionUtility.PermissionType.LOCATION).ordinal());
            json.put(
                "motionPermission",
                permissions.getPermissionState(PermissionUtility.PermissionType.MOTION).ordinal());
            json.put(
                "notificationPermission",
                permissions.getPermissionState(PermissionUtility.PermissionType.NOTIFICATION).ordinal());
            // Drag-to-dismiss count, 0 when it was never stored in this file.
            json.put("dragToDismiss", sharedPreferences.getInt("dragged-to-dismiss", 0));
            putMemberships(json, memberships);

            // voiceOver is true when any accessibility service is enabled, as reported by
            // AccessibilityUtils. displayAccomodations is true when color inversion or color
            // correction is on.
            boolean enabledAccessibilityService = AccessibilityUtils.hasEnabledAccessibilityService(
                ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)));
            json.put("voiceOver", enabledAccessibilityService);
            json.put("displayAccomodations", AccessibilityUtils.isColorInversionEnabled(context) ||
                AccessibilityUtils.isDaltonizerEnabled(context));

            // The native builder answers through this callback with a JSON string, which is
            // extended with usage maxima before upload. callback is invoked on success, on a parse
            // failure and on an error.
            getAmplitudeUserProperties(json.toString(), new CppValueCallback < String > () {
                @Override
                public void onResponse(String data) {
                    JSONObject amplitudeUserProperties;
                    try {
                        amplitudeUserProperties = new JSONObject(data);
                        Removals removals = new Removals();
                        // Each maximum counter is sent when non-zero. A zero, which includes an
                        // absent key, instead queues the property name into removals.
                        int nearbyIndex = sharedPreferences.getInt("max_nearby_index", 0);
                        // Set when at least one property has to be removed
                        boolean hasRemovals = false;

                        if (nearbyIndex != 0) {
                            amplitudeUserProperties.put("Maximum Nearby Index", nearbyIndex);
                        } else {
                            removals.add("Maximum Nearby Index");
                            hasRemovals = true;
                        }

                        int nearbyDistance = sharedPreferences.getInt("max_nearby_distance", 0);
                        if (nearbyDistance != 0) {
                            amplitudeUserProperties.put("Maximum Nearby Distance", nearbyDistance);
                        } else {
                            removals.add("Maximum Nearby Distance");
                            hasRemovals = true;
                        }

                        int scheduleIndex = sharedPreferences.getInt("max_schedule_index", 0);
                        if (scheduleIndex != 0) {
                            amplitudeUserProperties.put("Maximum Schedule Index", scheduleIndex);
                        } else {
                            removals.add("Maximum Schedule Index");
                            hasRemovals = true;
                        }

                        long scheduleDelta = sharedPreferences.getLong("max_schedule_delta", 0);
                        if (scheduleDelta != 0) {
                            // Stored in milliseconds and sent in whole hours: 5400000 ms is 1.5
                            // hours, rounded to 2.
                            amplitudeUserProperties.put("Maximum Schedule Time", Math.round(scheduleDelta / 3600000d));
                        } else {
                            removals.add("Maximum Schedule Time");
                            hasRemovals = true;
                        }
                        // All four counters are cleared after each successful pass, so the next
                        // upload reports only what was recorded since this one.
                        sharedPreferences.edit()
                            .remove("max_nearby_index")
                            .remove("max_nearby_distance")
                            .remove("max_schedule_index")
                            .remove("max_schedule_delta")
                            .apply();

                        if (hasRemovals) AnalyticsClient.getInstance().removeProperties(removals);
                    } catch (JSONException e) {
                        if (callback != null) callback.onResult(AnalyticUtility.this);
                        return;
                    }
                    // The full set goes to AnalyticsClient, while setUserProperties passes only
                    // allow-listed keys to Firebase.
                    AnalyticsClient.getInstance().setProperties(amplitudeUserProperties);
                    setUserProperties(amplitudeUserProperties);
                    if (callback != null) callback.onResult(AnalyticUtility.this);
                }

                @Override
                public void onError(Throwable ex) {
                    if (callback != null) callback.onResult(AnalyticUtility.this);
                }
            });
        } catch (JSONException ignored) {}
        emitter.onComplete();
    }

    /**
     * Reads the sticky battery broadcast, which registerReceiver returns for a null receiver
     * without registering anything. The result is a fraction: level 50 of scale 100 gives 0.5. No
     * context or no broadcast gives -1.
     */
    public float getBatteryLevel() {
        Context context = contextRef.get();
        if (context != null) {
            Intent batteryStatus = context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (null != batteryStatus) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                return (float) level / scale;
            }
        }
        return -1f;
    }

    /**
     * Every label starts with "Screen : ", a prefix that trackAppOpenWithLaunch strips. Unmatched
     * layouts give "Screen : UNKNOWN".
     */
    public static String getScreenName(@LayoutRes int screenId) {
        switch (screenId) {
            case R.layout.alternative_tripplan_screen:
                return "Screen : Alternative Trip Plans";
            case R.layout.schedule_screen:
                return "Screen : Schedule";
            case R.layout.screen_riding_mode:
                return "Screen : GO Mode";
            case R.layout.screen_settings:
                return "Screen : Options";
            case R.layout.screen_nearby:
                return "Screen : Home";
            case R.layout.user_preferences_screen:
                return "Screen : User Preferences";
        }
        return "Screen : UNKNOWN";
    }

    /**
     * Receives the assembled device JSON as text, and delivers the built user properties as a JSON
     * string through callback.onResponse, or a failure through onError.
     */
    public static native void getAmplitudeUserProperties(
        String input,
        CppValueCallback < String > callback);

    /**
     * Each of these native methods returns a JSON string that a build method parses as the base of
     * its properties.
     */
    private static native String getNearbyRideshareProperties(long serviceRef);

    /**
     * searchType is a RideArgType ordinal.
     */
    private static native String getRideProperties(long serviceRef, int searchType);

    private static native String getRouteProperties(long serviceRef);

    private static native String getSharingSystemProperties(int networkId);

    /**
     * Field names read by trackFromJson.
     */
    public enum Key {
        EVENT("event"),
        PROPERTIES("properties"),;

        public final String stringKey;

        Key(String stringKey) {
            this.stringKey = stringKey;
        }
    }
}
