package stubs;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static stubs.ShadowBasicViewModuleProtocolService.post;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.data.TransitLib's natives:
 * lifecycle, config, location, region, onboarding, experiments, favourites, sharing systems and
 * account. Settings and flags are kept in memory for the run (reset after each test); data calls are
 * answered from Feed; callbacks are answered on the main looper.
 * Robolectric takes one shadow per class: TransitLib's other natives (trip plans, Royale,
 * settings) belong in this file too. Some of the app's types are named with @ClassName and reached
 * by reflection. Other shadows read location(), add to favorites(), and get a handle for an upcall
 * that answers through sendJsonData from expectReply(). The favourites the user saves or removes are
 * synced to the user's Firestore collection through the app's upcalls (add/removeFirestoreItem), and
 * read back from it at each resume (getFirestoreDocuments).
 */
@Implements(className = "com.calvalio.droid.shared.data.TransitLib", isInAndroidSdk = false)
public class ShadowTransitLib {
    private static final String LIB = "com.calvalio.droid.shared.data.TransitLib";
    private static final String MODEL = "com.calvalio.droid.shared.model.cpp.";

    /** A fix given by the user's device or, when simulated, by the app (a place the user moved the map to). */
    public record Fix(double lat, double lon, double speed, double accuracy, long timeMs, double bearing, boolean fromApp) {}
    public record Favorite(String name, double lat, double lon, int favoriteType, int locationType) {}

    private static final Map<String, String> launch = new HashMap<>();
    private static boolean launched, closed, onboarded, betaFeedForced, multipleRecipe, locationAuthorized, locatingFailed;
    private static Fix userFix, appFix;
    private static int[] motionTypes = new int[0];
    private static final Map<Integer, Integer> permissions = new HashMap<>();
    private static final Map<String, Integer> experiments = new LinkedHashMap<>();
    private static final Set<String> blockedExperiments = new HashSet<>();
    private static final Set<Integer> disabledSystems = new HashSet<>();
    private static final Map<String, String> serviceStates = new HashMap<>();
    private static final Set<String> notGeocodable = new HashSet<>();
    private static final List<Favorite> favorites = new ArrayList<>();
    /** The Firestore document id of each favourite synced (saved here or read back). */
    private static final Map<Favorite, String> favoriteIds = new HashMap<>();
    private static final List<String> votes = new ArrayList<>(), feedbacks = new ArrayList<>();
    private static final Map<Long, Consumer<String>> replies = new HashMap<>();
    private static long nextHandle = 1;
    private static int connectionType;
    private static String locales = "", certificatePath, userId, signedInUid, accountNonce, rideshareTokens;

    public static Fix location() {
        return appFix != null ? appFix : userFix;
    }

    public static List<Favorite> favorites() {
        return favorites;
    }

    /** The folder the app gave the core for its documents (onLaunch). */
    static String docsPath() {
        return launch.get("docs");
    }

    /** A handle to pass to a TransitLib upcall (fetchApiResults, geocodeAddress...); its sendJsonData reply goes to reply. */
    public static long expectReply(Consumer<String> reply) {
        long handle = nextHandle++;
        replies.put(handle, reply);
        return handle;
    }

    @Implementation
    protected static void sendJsonData(long callback, String jsonData) {
        Consumer<String> reply = replies.remove(callback);
        if (reply != null) reply.accept(jsonData);
    }

    @Resetter
    public static void reset() {
        launch.clear(); permissions.clear(); experiments.clear(); blockedExperiments.clear(); disabledSystems.clear(); serviceStates.clear();
        notGeocodable.clear(); favorites.clear(); favoriteIds.clear(); votes.clear(); feedbacks.clear(); replies.clear();
        launched = closed = onboarded = betaFeedForced = multipleRecipe = locationAuthorized = locatingFailed = false;
        userFix = appFix = null;
        motionTypes = new int[0];
        connectionType = 0;
        locales = "";
        certificatePath = userId = signedInUid = accountNonce = rideshareTokens = null;
        metric = true;
        showAccessibilityInfo = false;
    }

    // Lifecycle and config

    @Implementation
    protected void onLaunch(String docsPath, String cachePath, double imageScale, String osVersion, String versionCode,
                            String deviceModel, String openUdid, String staticUdid, String appName, String appVersion,
                            String locale, String timeZone, String timeZoneName, boolean is24HourSystem,
                            int biometricSupport, int connectivity, boolean isMetricSystem, String environmentVariable) {
        launch.put("docs", docsPath);
        launch.put("os", osVersion);
        launch.put("versionCode", versionCode);
        launch.put("device", deviceModel);
        launch.put("openUdid", openUdid);
        launch.put("staticUdid", staticUdid);
        launch.put("appName", appName);
        launch.put("appVersion", appVersion);
        launch.put("timeZone", timeZone);
        launch.put("env", environmentVariable == null ? "" : environmentVariable);
        locales = locale;
        metric = isMetricSystem;
        connectionType = connectivity;
        launched = true;
        closed = false;
    }

    /** True once the core is launched: its data (the sample feed) is then ready. It reads the user's favourites back from Firestore. */
    @Implementation
    protected boolean onResume(int eventType, int excludedSystemType) {
        closed = false;
        if (launched) readFavorites();
        return launched;
    }

    @Implementation
    protected void onCloseNative(boolean timeout) {
        closed = true;
    }

    @Implementation
    protected void onFinalize(long classPointer) {
    }

    @Implementation
    protected boolean isValid() {
        return launched && !closed;
    }

    @Implementation
    protected int getTransitLibVersion() {
        String code = launch.get("versionCode");
        return code == null ? 0 : Integer.parseInt(code);
    }

    @Implementation
    protected void updateCertificatePath(String filePath) {
        certificatePath = filePath;
    }

    @Implementation
    protected void updateLocales(String languageCode) {
        locales = languageCode;
    }

    @Implementation
    protected void setAppConnectionType(int type) {
        connectionType = type;
    }

    /** No socket is opened by the stand-in, so no bytes were used. */
    @Implementation
    protected static long getSocketDataUsage() {
        return 0;
    }

    @Implementation
    protected static String getUserAgent() {
        return launch.getOrDefault("appName", "") + "/" + launch.getOrDefault("appVersion", "") + " (Android "
                + launch.getOrDefault("os", "") + "; " + launch.getOrDefault("device", "") + ")";
    }

    @Implementation
    protected static String getApiEndpoint() {
        String env = launch.getOrDefault("env", "");
        return "https://" + (env.isEmpty() ? "" : env + ".") + "api.example.org/v3/";
    }

    @Implementation
    protected static String getSecureApiEndpoint() {
        return getApiEndpoint();
    }

    @Implementation
    protected String getDebugInfo() {
        Fix f = location();
        return "Core version: " + getTransitLibVersion() + "\nOpen UDID: " + launch.get("openUdid")
                + "\nUser id: " + userId + "\nLocales: " + locales + "\nConnection: " + connectionType
                + "\nLocation: " + (f == null ? "none" : f.lat() + "," + f.lon() + (f.fromApp() ? " (app)" : ""))
                + "\nSupported region: " + isInSupportedRegion() + "\nExperiments: " + getAllActiveExperiments()
                + "\nLocation allowed: " + locationAuthorized + (locatingFailed ? " (locating failed)" : "")
                + "\nPermissions: " + permissions + "\nMotion: " + java.util.Arrays.toString(motionTypes)
                + "\nSigned in: " + signedInUid + ", account: " + (accountNonce != null) + ", rideshare tokens: " + (rideshareTokens != null)
                + "\nMultiple recipe: " + multipleRecipe + "\nService states: " + serviceStates.keySet()
                + "\nVotes: " + votes + "\nCertificate: " + certificatePath + "\n";
    }

    /** The message the app shares: its name and its link (the store page of the app's package). */
    @Implementation
    protected String getNativeShareMessage() {
        Fix f = location();
        String app = launch.getOrDefault("appName", "");
        String link = " https://play.google.com/store/apps/details?id=" + org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        return (f != null && Feed.get().inRegion(f.lat(), f.lon())
                ? "I get around " + Feed.get().city + " with " + app + "." : "I get around with " + app + ".") + link;
    }

    /** A banner's or push's link as the user opens it: the stand-in adds no parameters of its own, so the link as given. */
    @Implementation
    protected static String parseBannerUrl(String bannerUrl) {
        return bannerUrl;
    }

    @Implementation
    protected static void deleteSavedFile(String filePath) {
        new File(filePath).delete();
    }

    /** Reads a local image (a path or file: URI); the stand-in downloads nothing, so others answer "". */
    @Implementation
    protected void getImage(String imageURL, int imageDiameter,
                            @ClassName(LIB + "$ImageDownloaderCallback") Object callback) {
        String text = "";
        File file = new File(imageURL.startsWith("file:") ? imageURL.substring(5) : imageURL);
        try {
            if (file.isFile()) text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        String svg = text;
        post(() -> answer(callback, "$ImageDownloaderCallback", "imageDownloaded", ClassParameter.from(String.class, svg)));
    }

    @Implementation
    protected static void sendFeedback(String email, boolean addLogs,
                                       @ClassName(LIB + "$OnFeedbackSentListener") Object listener) {
        feedbacks.add(email);
        String reportId = Integer.toHexString((feedbacks.size() + ":" + email).hashCode());
        post(() -> answer(listener, "$OnFeedbackSentListener", "onFeedbackSent",
                ClassParameter.from(String.class, reportId), ClassParameter.from(boolean.class, true)));
    }

    // Location and region

    @Implementation
    protected void userDidChangeLocation(double latitude, double longitude, double speed, double accuracy,
                                         long currentTimeMs, double bearing) {
        userFix = new Fix(latitude, longitude, speed, accuracy, currentTimeMs, bearing, false);
        locatingFailed = false;
        ShadowTransitRide.locationChanged();
    }

    @Implementation
    protected void appDidChangeLocation(double latitude, double longitude, boolean isSimulated) {
        appFix = isSimulated ? new Fix(latitude, longitude, -1, 0, System.currentTimeMillis(), 0, true) : null;
        if (!isSimulated) userFix = new Fix(latitude, longitude, -1, 0, System.currentTimeMillis(), 0, false);
        ShadowTransitRide.locationChanged();
    }

    @Implementation
    protected void userDidChangeMotionType(int[] motionType) {
        motionTypes = motionType.clone();
    }

    @Implementation
    protected static void updatePermission(int permission, int status) {
        permissions.put(permission, status);
    }

    @Implementation
    protected void updateLocationState(boolean isAuthorized) {
        locationAuthorized = isAuthorized;
    }

    @Implementation
    protected void userDidFailLocating() {
        locatingFailed = true;
    }

    /** Unknown until a location arrives; then whether it lies in the feed's city. */
    @Implementation
    protected boolean isInSupportedRegion() {
        Fix f = location();
        return f == null || Feed.get().inRegion(f.lat(), f.lon());
    }

    @Implementation
    protected boolean areCoordinatesInDifferentCities(double latitude0, double longitude0, double latitude1, double longitude1) {
        Feed feed = Feed.get();
        boolean in0 = feed.inRegion(latitude0, longitude0), in1 = feed.inRegion(latitude1, longitude1);
        return in0 != in1 || (!in0 && Feed.distance(latitude0, longitude0, latitude1, longitude1) > 50_000);
    }

    @Implementation
    protected void voteForUnsupportedRegion(String region, String country, String email,
                                            @ClassName(LIB + "$VoteCallback") Object voteCallback) {
        boolean saved = region != null && !region.isEmpty();
        if (saved) votes.add(region + ", " + country);
        post(() -> answer(voteCallback, "$VoteCallback", "onVoteSaved", ClassParameter.from(boolean.class, saved)));
    }

    // Onboarding and experiments

    @Implementation
    protected static void setHasCompletedOnboarding(boolean hasOnboarded) {
        onboarded = hasOnboarded;
    }

    @Implementation
    protected boolean hasCompletedOnboarding() {
        return onboarded;
    }

    static boolean onboarded() {
        return onboarded;
    }

    @Implementation
    protected boolean isFlagship() {
        return true;
    }

    /** Asks the app for a new id through its upcall, as the core does. */
    @Implementation
    protected static void generatesUserId() {
        userId = ReflectionHelpers.callStaticMethod(lib(), "generateNewUserId");
    }

    /** The action: 1 enable, 2 disable, 3 block, 4 unblock; a blocked experiment stays off until unblocked. */
    @Implementation
    protected void toggleExperiment(String experiment, int id) {
        if (id == 3) blockedExperiments.add(experiment);
        else if (id == 4) blockedExperiments.remove(experiment);
        if (id == 1 && !blockedExperiments.contains(experiment)) experiments.put(experiment, id);
        else if (id == 2 || id == 3) experiments.remove(experiment);
    }

    @Implementation
    protected static boolean isExperimentActivated(String key) {
        return experiments.containsKey(key);
    }

    @Implementation
    protected static String getAllActiveExperiments() {
        return String.join("|", experiments.keySet());
    }

    @Implementation
    protected void forceShowBetaFeed(boolean shouldForceShow) {
        betaFeedForced = shouldForceShow;
    }

    @Implementation
    protected static boolean isBetaFeedForced() {
        return betaFeedForced;
    }

    @Implementation
    protected void toggleMultipleRecipe(boolean enabled) {
        multipleRecipe = enabled;
    }

    // Favourites and sharing systems

    @Implementation
    protected Placemark[] getFavoritePlacemarks() {
        Placemark[] out = new Placemark[favorites.size()];
        for (int i = 0; i < out.length; i++) out[i] = placemark(favorites.get(i));
        return out;
    }

    @Implementation
    protected Placemark getFavoritePlacemarkByName(String name) {
        for (Favorite f : favorites) if (Feed.fold(f.name()).equals(Feed.fold(name))) return placemark(f);
        return null;
    }

    /** The user's favourites in Firestore: the collection users/<the device's open udid>/favorites. */
    public static String favoritesPath() {
        return "users/" + launch.getOrDefault("openUdid", "") + "/favorites";
    }

    /** Saves f (in place of old, when not null) and writes it to the user's Firestore collection through the app's upcall. */
    static void saveFavorite(Favorite old, Favorite f) {
        String id = old == null ? null : favoriteIds.remove(old);
        int at = old != null ? favorites.indexOf(old) : favorites.size(); // an edited favourite keeps its place
        if (old != null) favorites.remove(old);
        favorites.add(at, f);
        String json = new com.google.gson.Gson().toJson(Map.of("name", f.name(), "lat", f.lat(), "lng", f.lon(),
                "favorite_type", f.favoriteType(), "location_type", f.locationType()));
        favoriteIds.put(f, TransitLib.addFirestoreItem(favoritesPath(), json, id == null ? "" : id));
    }

    /** Removes f, and its document from the user's Firestore collection. */
    static void removeFavorite(Favorite f) {
        favorites.remove(f);
        String id = favoriteIds.remove(f);
        if (id != null) TransitLib.removeFirestoreItem(favoritesPath() + "/" + id);
    }

    /** Reads the user's favourites from Firestore (from the server while the app has Firestore's network on): those the core lacks join its own. */
    @SuppressWarnings("unchecked")
    private static void readFavorites() {
        TransitLib.getFirestoreDocuments(TransitLib.getFirebaseNetworkMode() ? 2 : 0, favoritesPath(), expectReply(json -> {
            if (json.isEmpty()) return;
            for (Map<String, Object> d : (List<Map<String, Object>>) new com.google.gson.Gson().fromJson(json, List.class)) {
                String id = String.valueOf(d.get("firestore_id"));
                if (favoriteIds.containsValue(id) || !(d.get("lat") instanceof Number lat) || !(d.get("lng") instanceof Number lng)) continue;
                Favorite f = new Favorite(String.valueOf(d.get("name")), lat.doubleValue(), lng.doubleValue(),
                        d.get("favorite_type") instanceof Number t ? t.intValue() : 1, d.get("location_type") instanceof Number l ? l.intValue() : 0);
                if (favorites.stream().anyMatch(o -> Feed.distance(o.lat(), o.lon(), f.lat(), f.lon()) < 1)) continue;
                favorites.add(f);
                favoriteIds.put(f, id);
            }
        }));
    }

    /** The feed's systems; each one's handle is its system id. A ticketing system is no map layer: its account signs in through its web flow. */
    @Implementation
    protected SharingSystemFeed[] getSharingSystems() {
        List<Feed.SharingSystem> systems = Feed.get().sharingSystems();
        SharingSystemFeed[] out = new SharingSystemFeed[systems.size()];
        for (int i = 0; i < out.length; i++) {
            Feed.SharingSystem s = systems.get(i);
            out[i] = new SharingSystemFeed(s.id(), "{\"system_id\":" + s.id() + ",\"parent_id\":-1,\"service_id\":\"" + s.slug() + "\"}",
                    s.name(), !disabledSystems.contains(s.id()), !s.tickets(), s.tickets(), s.slug(), new Colors(s.color(), s.darkColor()),
                    new Colors(0xFFFFFFFF), s.tickets() ? SharingSystemFeed.PACKAGE_TYPE_WEB_FLOW : "", s.slug());
        }
        return out;
    }

    @Implementation
    protected void toggleSharingSystem(int id, boolean enabled) {
        if (enabled) disabledSystems.remove(id); else disabledSystems.add(id);
    }

    @Implementation
    protected String getLocationTypeName(int sharingSystemId) {
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) if (s.id() == sharingSystemId) return s.locationType();
        return "";
    }

    @Implementation
    protected static void setServiceState(String identifier, String state) {
        serviceStates.put(identifier, state);
    }

    /** A code for the station's lock, valid ten minutes by the device's clock (the one the app reads), and the action that asks for a new one; an unknown system or station is an error. */
    @Implementation
    protected static void getUnlockCode(int lockType, String lockId, CppValueCallback<Object> callback) {
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) {
            if (s.id() != lockType) continue;
            for (Feed.Station st : s.stations()) {
                if (!st.id().equals(lockId)) continue;
                String code = String.format("%05d", Math.floorMod((s.slug() + ":" + lockId).hashCode(), 100_000));
                Object response = ReflectionHelpers.callConstructor(model("UnlockCodeResponse"),
                        ClassParameter.from(String.class, code), ClassParameter.from(long.class, org.robolectric.shadows.ShadowSystem.currentTimeMillis() / 1000 + 600),
                        ClassParameter.from(int.class, st.bikes()),
                        ClassParameter.from(model("MapLayerAction"), new com.calvalio.droid.shared.model.cpp.MapLayerAction(com.calvalio.droid.shared.model.cpp.ActionType.UNLOCK, "New code")),
                        ClassParameter.from(String.class, ""), ClassParameter.from(String.class, null));
                post(() -> callback.onResponse(response));
                return;
            }
        }
        post(() -> callback.onError(new IllegalArgumentException("No station " + lockId + " in system " + lockType)));
    }

    @Implementation
    protected void initRideshareTokens(String clientRideshareTokensJSON) {
        rideshareTokens = clientRideshareTokensJSON;
    }

    @Implementation
    protected static boolean isAddressGeocodable(String address) {
        return !notGeocodable.contains(address);
    }

    @Implementation
    protected static void setAddressNotGeocodable(String address) {
        notGeocodable.add(address);
    }

    // Account

    /** Signs in to Firebase through the app's upcall; its answer (sendFirebaseLoginUdid) answers the callback. */
    @Implementation
    protected static void userDidSignIn(String name, CppEmptyCallback callback) {
        long handle = expectReply(udid -> {
            if (!udid.isEmpty()) signedInUid = udid;
            post(() -> {
                if (udid.isEmpty()) callback.onError(new IllegalStateException("Sign-in failed")); else callback.onResponse();
            });
        });
        ReflectionHelpers.callStaticMethod(lib(), "signInFirebase",
                ClassParameter.from(String.class, name), ClassParameter.from(long.class, handle));
    }

    @Implementation
    protected static void sendFirebaseLoginUdid(long callback, String udid) {
        sendJsonData(callback, udid);
    }

    @Implementation
    protected static void userDidSignOut() {
        signedInUid = null;
        ReflectionHelpers.callStaticMethod(lib(), "signOutFirebase");
    }

    @Implementation
    protected static void accountSignedIn(String sdkNonce) {
        accountNonce = sdkNonce;
    }

    @Implementation
    protected static void accountSignedOut() {
        accountNonce = null;
    }

    // natives of the user's settings (units, stop accessibility, theme) and of Nearby's routes

    /** The user's units (the app's "useImperialSystem" setting, given at launch and on each change) and whether Nearby shows stop accessibility. */
    private static boolean metric = true, showAccessibilityInfo;

    @Implementation
    protected static void updateUnitSystem(boolean isMetricSystem) {
        metric = isMetricSystem;
    }

    /** A distance as the core writes it in the user's units: metres, or feet up to 1,000 ft and miles (one decimal) beyond. */
    static String distance(double meters) {
        if (metric) return Math.round(meters) + " m";
        double feet = meters / 0.3048;
        return feet < 1000 ? Math.round(feet) + " ft" : String.format(java.util.Locale.ROOT, "%.1f mi", feet / 5280);
    }

    @Implementation
    protected boolean getShowAccessibilityInfo() {
        return showAccessibilityInfo;
    }

    static boolean accessibilityInfoShown() {
        return showAccessibilityInfo;
    }

    static void toggleShowAccessibilityInfo() {
        showAccessibilityInfo = !showAccessibilityInfo;
    }

    /** The core keeps the user's theme mode (a ThemePolicy ordinal; 0, automatic, until one is set) with its own saved settings. */
    @Implementation
    protected static void setThemeMode(int themeMode) {
        coreSettings().edit().putInt("theme_mode", themeMode).apply();
    }

    @Implementation
    protected static int getThemeMode() {
        return coreSettings().getInt("theme_mode", 0);
    }

    static android.content.SharedPreferences coreSettings() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("transit_core", android.content.Context.MODE_PRIVATE);
    }

    /**
     * The Feed routes with those global ids, each with its directions at the stop closest to the
     * given point and their next three departures from now (a notification's route); each
     * one's handle names it at its stop closest to the point, so its screens open from it.
     */
    @Implementation
    protected com.calvalio.droid.shared.model.cpp.NearbyRoute[] getRoutes(int[] routeKeys, double lat, double lon) {
        Feed feed = Feed.get();
        long now = System.currentTimeMillis();
        List<com.calvalio.droid.shared.model.cpp.NearbyRoute> out = new ArrayList<>();
        List<Feed.Hit> hits = feed.nearbyRoutes(lat, lon, Double.MAX_VALUE);
        for (int key : routeKeys) {
            Feed.Route r = feed.route(key);
            if (r == null) continue;
            List<com.calvalio.droid.shared.model.cpp.RouteDirection> dirs = new ArrayList<>();
            for (Feed.Hit hit : hits) {
                if (hit.route() != r) continue;
                dirs.add(ShadowNearbyRouteBusinessService.direction(feed, hit,
                        feed.nextDepartures(r.id(), hit.direction().index(), hit.stop().id(), now, 3), now));
            }
            out.add(Trips.nearbyRoute(r, dirs.toArray(new com.calvalio.droid.shared.model.cpp.RouteDirection[0]), Trips.near(key, -1, lat, lon), 0));
        }
        return out.toArray(new com.calvalio.droid.shared.model.cpp.NearbyRoute[0]);
    }

    // natives of operators' service states and of Royale (store subscription, rewards, rays)

    /** The service state an operator's package last set for a system (setServiceState), as its JSON; null when none. */
    static String serviceState(int systemId) {
        for (Map.Entry<String, String> e : serviceStates.entrySet()) {
            try {
                if (new org.json.JSONObject(e.getKey()).optInt("system_id", -1) == systemId) return e.getValue();
            } catch (org.json.JSONException unreadable) {
                // not an identifier: no state of this system
            }
        }
        return null;
    }

    /** The store answer the native last took in, and for which configured store user. */
    private static Object royaleCheckedFor;
    private static boolean royaleSubscribed;

    /**
     * Royale as the native knows it: paid only once a refresh found an active Royale entitlement
     * for the store user configured now. Nothing refreshed, or another user since: unpaid.
     */
    @Implementation
    protected static boolean isSubscribedToRoyale() {
        return royaleSubscribed && royaleCheckedFor == configuredPurchases();
    }

    /** Asks the store (RevenueCat) for the user's entitlements; the answer arrives on the main looper. */
    @Implementation
    protected static void refreshRoyaleStoreSubscriptionStatus() {
        com.revenuecat.purchases.Purchases purchases = configuredPurchases();
        if (purchases == null) {
            royaleSubscribed = false;
            return;
        }
        purchases.getPurchaserInfo(new com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(com.revenuecat.purchases.PurchaserInfo info) {
                com.calvalio.droid.shared.model.cpp.royale.RoyaleStoreSubscriptionStatus status =
                        com.calvalio.droid.shared.model.cpp.royale.RoyaleStoreSubscriptionStatus.fromPurchaserInfo(info);
                royaleCheckedFor = purchases;
                royaleSubscribed = status != null && status.isActive();
            }

            @Override
            public void onError(com.revenuecat.purchases.PurchasesError error) {
                royaleCheckedFor = purchases;
                royaleSubscribed = false;
            }
        });
    }

    /** Royale is offered where a store (RevenueCat) is set up for the app. */
    @Implementation
    protected static boolean isRoyaleAvailable() {
        return configuredPurchases() != null;
    }

    /** Rewards (rupees, leaderboards) come with Royale's availability. */
    @Implementation
    protected static boolean areRewardsAvailable() {
        return isRoyaleAvailable();
    }

    /** The rays behind Royale avatars, one colour per rank step (gold, silver, bronze, then the app's green). */
    @Implementation
    protected static Colors getSpinningRaysColorNative(int index) {
        int[] rays = {0xFFF5B400, 0xFFB0B7BF, 0xFFCD7F32, 0xFF30B566};
        return new Colors(rays[Math.min(Math.max(index, 0), rays.length - 1)]);
    }

    private static com.revenuecat.purchases.Purchases configuredPurchases() {
        try {
            return com.revenuecat.purchases.Purchases.getSharedInstance();
        } catch (RuntimeException notConfigured) {
            return null;
        }
    }

    // natives of GO's riding mode (reminder offset, speech, rides counted)

    /** The reminder offset the user last set on a ride (seconds), offered again for the next one. */
    static int lastAlarmOffset;
    /** Ride speech muted per output: index 1 headset, 0 speaker. */
    static final boolean[] speechMuted = new boolean[2];
    /** Start times of the GO rides of this run. ShadowTransitRide adds to these and resets them. */
    static final List<Long> goRideStarts = new ArrayList<>();

    /** The device's own last fix, else the app's location: a ride follows the rider, not a place picked in the app. */
    static Fix deviceFix() {
        return userFix != null ? userFix : location();
    }

    @Implementation
    protected int getRidingModeAlarmOffset() {
        return lastAlarmOffset;
    }

    @Implementation
    protected static void toggleRidingModeSpeechSetting(boolean isActive) {
        speechMuted[isActive ? 1 : 0] = !speechMuted[isActive ? 1 : 0];
    }

    @Implementation
    protected static boolean isSpeechMuted(boolean areHeadphones) {
        return speechMuted[areHeadphones ? 1 : 0];
    }

    @Implementation
    protected static String getSpeechStringSettings(boolean isHeadphones) {
        return (isHeadphones ? "headphones " : "speaker ") + (speechMuted[isHeadphones ? 1 : 0] ? "muted" : "unmuted");
    }

    /** GO rides started within the last thirty days. */
    @Implementation
    protected static int getNumberOfGoTripInLastThirtyDays() {
        long since = System.currentTimeMillis() - 30L * 24 * 3_600_000;
        synchronized (goRideStarts) {
            return (int) goRideStarts.stream().filter(t -> t >= since).count();
        }
    }

    /** A saved favourite's id is its Firestore document's, else its place in the list, as the core keeps one per favourite. */
    private static Placemark placemark(Favorite f) {
        Placemark p = new Placemark(f.name(), f.lat(), f.lon(), f.favoriteType(), f.locationType());
        p.setFirestoreId(favoriteIds.getOrDefault(f, "favorite-" + (favorites.indexOf(f) + 1)));
        p.setFavoriteName(f.name()); // the name the user gave it, as the favourites list shows it
        return p;
    }

    /** Calls a TransitLib callback interface's method (the callbacks are often lambdas). */
    private static void answer(Object callback, String iface, String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.loadClass(ShadowTransitLib.class.getClassLoader(), LIB + iface),
                callback, method, args);
    }

    private static Class<?> lib() {
        return ReflectionHelpers.loadClass(ShadowTransitLib.class.getClassLoader(), LIB);
    }

    private static Class<?> model(String name) {
        return ReflectionHelpers.loadClass(ShadowTransitLib.class.getClassLoader(), MODEL + name);
    }
}
