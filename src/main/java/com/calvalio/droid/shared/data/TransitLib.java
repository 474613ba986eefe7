/*
 * Connects a native transit library to Android services through a single shared instance.
 * getInstance builds that instance, which loads the native library, puts a CA certificate file in
 * place and passes device, locale and settings values to native code through onLaunch. Native code
 * calls the static methods with a callback handle (a long) to request geocoding, contacts,
 * calendar, clipboard, Firestore, billing and sharing-system data; the result is turned into JSON
 * with one shared Gson and returned through sendJsonData. Static entry points read the static
 * instance and, when it is null, either skip the work or reply with an empty value. UI work is
 * posted to a main-looper Handler, while certificate copying, location reporting and native
 * shutdown run on Rx schedulers.
 */
package com.calvalio.droid.shared.data;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import analytics.AnalyticsClient;

import app.biometric.BiometricSupport;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.google.gson.Gson;
import com.revenuecat.purchases.Purchases;
import com.calvalio.CAL.R;
import com.calvalio.droid.notifications.loader.NotificationLoader;
import com.calvalio.droid.shared.BiometricAuthenticationType;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.BillingUtilities;
import com.calvalio.droid.shared.core.service.CppCallbackRef;
import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.model.RideshareToken;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.LocalNotification;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.PackageRequestError;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;
import com.calvalio.droid.shared.model.cpp.ThemePolicy;
import com.calvalio.droid.shared.model.cpp.UnlockCodeResponse;
import com.calvalio.droid.shared.model.cpp.riding.TripPlan;
import com.calvalio.droid.shared.model.stats.InstalledApp;
import com.calvalio.droid.shared.service.GeocodeCallback;
import com.calvalio.droid.shared.service.GeocodeTask;
import com.calvalio.droid.shared.service.ReverseGeocodeTask;
import com.calvalio.droid.shared.service.PlaceIdGeocodeTask;
import com.calvalio.droid.shared.ui.RideshareMessageDialog;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.AssetCopier;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.CppReference;
import com.calvalio.droid.shared.util.EmojiRenderableChecker;
import com.calvalio.droid.shared.util.FinalizeDispatcher;
import com.calvalio.droid.shared.util.PermissionUtility;
import com.calvalio.droid.shared.util.PlacemarkSearch;
import com.calvalio.droid.shared.util.PushMessaging;
import com.calvalio.droid.shared.util.RideshareTokenStore;
import com.calvalio.droid.shared.util.SmartStringFormatter;
import com.calvalio.droid.shared.util.SpeechAnnouncer;
import com.calvalio.droid.shared.util.ThemeHelper;
import com.calvalio.droid.shared.util.TransitConnectivityManager;
import com.calvalio.droid.shared.util.UdidManager;
import com.calvalio.droid.shared.util.UnsupportedRegionHandler;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import io.reactivex.android.schedulers.AndroidSchedulers;

import nativeloader.NativeLibraryLoader;

import io.reactivex.Completable;
import io.reactivex.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preferences.AppPreferences;

import schedulers.SchedulerProvider;

/**
 * Implements FinalizeListener so native code can reach onFinalize once getInstance registers the
 * instance with FinalizeDispatcher.
 */
public class TransitLib implements FinalizeDispatcher.FinalizeListener {
    /**
     * Starts at 2 and is overwritten in initializeNative from the screen density. It is static, so
     * getImageScale returns the value chosen for the first instance.
     */
    private static double imageScale = 2;
    /**
     * Assigned only inside the synchronized getInstance. Static entry points copy it into a local
     * first so that one null check covers the whole method.
     */
    private static TransitLib instance;
    private static final Gson gson = new Gson();
    /**
     * Emits true from refreshTransitDataIfNeeded. A PublishSubject does not replay, so a
     * subscriber that attaches after an emission misses it.
     */
    public static PublishSubject<Boolean> transitDataSubject = PublishSubject.create();
    /**
     * Emits true from refreshSharingSystemDataIfNeeded, and only while an instance exists.
     */
    public static PublishSubject<Boolean> sharingSystemSubject = PublishSubject.create();

    /**
     * Emits true each time sendTileMessage runs; subscribers reach it through getTileSubject.
     */
    private final PublishSubject<Boolean> tileSubject = PublishSubject.create();
    /**
     * Bound to the main looper, so any Runnable posted here runs on the UI thread even when native
     * code calls in from another thread.
     */
    private final Handler handler;
    /**
     * Written by setActivityVisible and read back only through isActivityVisible.
     */
    private boolean activityVisible;
    /**
     * Written by setFirebaseNetworkMode and read by the static getFirebaseNetworkMode.
     */
    private boolean firebaseNetworkMode;
    /**
     * Controls two choices: sendAlertView shows dialogs only while this is true, and
     * sendNotification opens the activity directly instead of posting a system notification.
     */
    private boolean inForeground;
    private boolean dataReady;

    /**
     * Holds the application context at first. getInstance replaces it whenever it is passed an
     * Activity. Because the reference is weak, get() can return null once that Activity is
     * collected, so callers check for null.
     */
    private WeakReference<Context> contextRef;

    /**
     * Runs only from getInstance. initializeNative is called afterwards as a separate step, so
     * onLaunch runs after the native library is loaded and the certificate setup has started.
     */
    protected TransitLib(Context context) {
        TransitApp.getComponent().inject(this);
        handler = new Handler(Looper.getMainLooper());
        contextRef = new WeakReference<>(context.getApplicationContext());
        // Must run before any native method. setupCertificate, right below, can call the native
        // updateCertificatePath at once.
        NativeLibraryLoader.load(context, "transitBgtfs", String.valueOf(18950));
        setupCertificate(context);
    }

    /**
     * Uses the stored "last_version" value together with the presence of the file to decide
     * whether the bundled certificate must be copied again.
     */
    private void setupCertificate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
        int savedVersion = prefs.getInt("last_version", 0);

        String docDir = context.getDir("docs", Context.MODE_PRIVATE).getAbsolutePath();

        File caCertFile = new File(docDir, "cacert.pem");
        // The existing file is reused only if it exists and the saved version equals the same
        // constant that is passed to onLaunch as versionCode. On a first run, or after that
        // constant changes, the asset is copied again, so updateCertificatePath may reach native
        // code only after onLaunch.
        if (caCertFile.exists() && 18950 == savedVersion) {
            updateCertificatePath(caCertFile.getAbsolutePath());
        } else {
            // The copy runs on the io scheduler so that file I/O stays off the caller's thread.
            // updateCertificatePath is called from that thread when the copy finishes.
            Completable.fromAction(() -> installCertificate(context, caCertFile, prefs)).subscribeOn(SchedulerProvider.io()).subscribe();
        }
    }

    /**
     * Collects device, display, locale, time, biometric, connectivity and unit settings. It passes
     * them to onLaunch, then loads stored rideshare tokens and moves legacy banner data into
     * native code. Both of those later steps depend on onLaunch having run first.
     */
    private void initializeNative(Context context) {
        File firstAppLaunch = context.getDir("docs", Context.MODE_PRIVATE);
        String cachePath = context.getCacheDir().getAbsolutePath();

        float density = context.getResources().getDisplayMetrics().density;

        // Rounds the density down to one of four scales. For example, 2.625 gives 2 and 1.75 gives
        // 1.5. A density below 1, such as 0.75, matches no branch and keeps the previous value,
        // which is 2 by default.
        if (density >= 3) {
            imageScale = 3;
        } else if (density >= 2) {
            imageScale = 2;
        } else if (density >= 1.5f) {
            imageScale = 1.5f;
        } else if (density >= 1) {
            imageScale = 1;
        }

        String osVersion = Build.VERSION.RELEASE;
        String deviceModel = Build.MODEL;

        UdidManager.loadUdids(context);
        String openUdid = UdidManager.getOpenUdid();
        String staticUdid = UdidManager.getStaticUdid();

        final String systemLanguage = Locale.getDefault().getLanguage();
        // Falls back to the bare language code, such as "en". On API 24 and above it is replaced
        // by the full comma-separated tag list, such as "en-US,fr-FR".
        String locale = systemLanguage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().toLanguageTags();
        }

        String timeZone = TimeZone.getDefault().getID();
        // The "z" pattern formats the current date to the short time-zone name, which is sent
        // along with the zone ID.
        String timeZoneName = DateFormat.format("z", new Date()).toString();
        boolean is24HourSystem = DateFormat.is24HourFormat(context);

        BiometricAuthenticationType authType = BiometricSupport.getAuthenticationType(context);
        int connectivity = TransitConnectivityManager.getConnectionType(context);

        // The stored flag holds the imperial choice, so it is inverted. With no saved value the
        // default false means metric is true.
        boolean isMetricSystem = !context.getSharedPreferences("Transit", Context.MODE_PRIVATE).getBoolean("useImperialSystem", false);
        String serialNumber = AppPreferences.getDefault(context).getString("environment_variable", "");

        // The order of arguments must match the native onLaunch signature. The biometric type is
        // sent as its enum ordinal, so reordering BiometricAuthenticationType changes what native
        // code receives.
        onLaunch(firstAppLaunch.getAbsolutePath(), cachePath, imageScale, osVersion, String.valueOf(18950), deviceModel, openUdid, staticUdid, context.getString(R.string.app_name), "5.9.18", locale, timeZone, timeZoneName, is24HourSystem, authType.ordinal(), connectivity, isMetricSystem, serialNumber);


        // Import rideshare tokens
        RideshareTokenStore tokenStore = RideshareTokenStore.getInstance(context);
        // Hands every stored rideshare token to native code as one JSON string. This must follow
        // onLaunch.
        initRideshareTokens(tokenStore.toJsonString());

        // Transition legacy banners
        SharedPreferences prefs = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
        // If "shownBanners" is present, native code receives the stored string. Any exception is
        // recorded and rethrown, so the removal below is skipped and the exception leaves
        // getInstance after instance has already been assigned.
        try {
            if (prefs.contains("shownBanners")) {
                String shownBanners = prefs.getString("shownBanners", "");
                migrateDismissedBannerIds(shownBanners);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Error while extracting dismissed banners", e));
            throw e;
        }
        // Removes the legacy key only after a successful migration, so the migration happens once
        // per install.
        prefs.edit().remove("shownBanners").apply();
    }

    /**
     * Saves the version only when the asset copy reports success. A failed copy leaves the old
     * version stored, so the next launch tries again.
     */
    private void installCertificate(Context context, File targetCertFile, SharedPreferences prefs) {
        if (AssetCopier.copyAsset(context, "cacert.pem", targetCertFile)) {
            prefs.edit().putInt("last_version", 18950)
                    .apply();
            updateCertificatePath(targetCertFile.getAbsolutePath());
        }
    }

    /**
     * Parses the JSON into a Map and writes it at path. An empty id makes Firestore generate one,
     * which is also stored in the data as "firestore_id". id must not be null, because isEmpty is
     * called on it.
     */
    public static String addFirestoreItem(String path, String data, String id) {
        Map dataMap = gson.fromJson(data, Map.class);
        DocumentReference documentReference;
        CollectionReference collection = FirebaseFirestore.getInstance()
                .collection(path);
        if (id.isEmpty()) {
            documentReference = collection.document();
            dataMap.put("firestore_id", documentReference.getId());
            new StringBuilder().append("Special ID added: ").append(documentReference.getId());
        } else {
            documentReference = collection.document(id);
        }

        final DocumentReference addedReference = documentReference;
        // Merge mode keeps fields of an existing document that are not present in dataMap instead
        // of replacing the whole document.
        documentReference.set(dataMap, SetOptions.merge())
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        new StringBuilder().append("Added item: ").append(addedReference.getId());
                    } else {
                        task.getException();
                    }
                })
                .addOnFailureListener(e -> {
                });

        // Returns the ID as soon as the write is queued, before it completes. The caller gets no
        // report of success or failure.
        return documentReference.getId();
    }

    private void closeNative(boolean timeout) {
        onCloseNative(timeout);
    }

    /**
     * Sends a platform fix to native code. Speed is -1 when the fix has none, so native code can
     * tell missing speed from zero speed.
     */
    private void reportLocation(Location position) {
        float speed = -1;
        if (position.hasSpeed()) {
            speed = position.getSpeed();
        }

        long locationTime = position.getTime();
        // Records a non-fatal report when the fix time differs from the current clock by more than
        // 20,000 ms in either direction, unless the provider is "Transit". For example, a GPS fix
        // taken 30 s earlier is reported; one taken 5 s earlier is not.
        if (Math.abs(locationTime - System.currentTimeMillis()) > 20000 && !"Transit".equals(position.getProvider())) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("Provider", position.getProvider());
            crashlytics.setCustomKey("Location time", locationTime);
            crashlytics.setCustomKey("Current time", System.currentTimeMillis());
            crashlytics.recordException(new RuntimeException("Received an old location"));
        }

        // The bearing is passed whether or not the fix has one; Location.getBearing returns 0.0 in
        // that case.
        userDidChangeLocation(position.getLatitude(), position.getLongitude(), speed, position.getAccuracy(), locationTime, position.getBearing());
    }

    /**
     * Converts the LatLng into plain doubles for native code; isSimulated is passed through
     * unchanged.
     */
    public void notifyAppLocationChanged(LatLng latLng, boolean isSimulated) {
        appDidChangeLocation(latLng.latitude, latLng.longitude, isSimulated);
    }

    /**
     * Asks native code to compare the two points and returns its answer.
     */
    public boolean areInDifferentCities(LatLng latLng, LatLng latLng2) {
        return areCoordinatesInDifferentCities(latLng.latitude, latLng.longitude, latLng2.latitude, latLng2.longitude);
    }

    /**
     * Cancels by the same tag and fixed ID that sendNotification uses, so an identifier maps to at
     * most one visible notification. Nothing happens when there is no instance or no context.
     */
    public static void cancelNotification(String identifier) {
        if (instance != null) {
            Context context = instance.contextRef.get();
            if (context != null) {
                NotificationManagerCompat.from(context)
                        .cancel(identifier, R.id.transitlib_notification);
            }
        }
    }

    /**
     * Forwards the setting to native code; it does not write the "useImperialSystem" preference
     * that initializeNative reads.
     */
    public static void changeTransitLibUnitSystem(boolean isMetricSystem) {
        updateUnitSystem(isMetricSystem);
    }

    /**
     * Maps the integer from native code as 0 to CACHE and 1 to SERVER; any other value, such as 2
     * or -1, maps to DEFAULT.
     */
    private static Source convertFireStoreSource(int source) {
        if (source == 0) {
            return Source.CACHE;
        } else if (source == 1) {
            return Source.SERVER;
        } else {
            return Source.DEFAULT;
        }
    }

    /**
     * Searches placemarks near the given point and replies on the main thread. The reply is the
     * placemark list as JSON, or "" when the search yields no list. With no instance, nothing is
     * sent and the callback is never answered.
     */
    public static void fetchApiResults(long callback, String query, double latitude, double longitude) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        Observable.bufferSize();
        if (lib != null) {
            LatLng location = new LatLng(latitude, longitude);
            PlacemarkSearch.searchPlacemarks(lib.getContext(), query, location)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((placemarks, throwable) -> {
                        String response = "";
                        if (placemarks != null) {
                            response = gson.toJson(placemarks);
                        }
                        sendJsonData(callbackRef, response);
                    });
        }
    }

    /**
     * Reads calendar events on the main thread, then geocodes each address on the io scheduler and
     * keeps only the events that resolved. An empty event list is sent straight back as "[]". With
     * no instance, "[]" is sent at once.
     */
    public static void fetchCalendarEvents(long callback) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        if (lib != null) {
            lib.handler.post(() -> {
                final ArrayList<Placemark> placemarks = PlacemarkSearch.getCalendarEvents(lib.getContext());
                if (placemarks.isEmpty()) {
                    sendPlacemarksFromIoThread(callbackRef, placemarks);
                } else {
                    final ArrayList<Placemark> geoCodedCalendarEvents = new ArrayList<>();
                    final Geocoder geocoder = new Geocoder(lib.getContext());
                    final Observable<Placemark> itemObservable = Observable.fromIterable(placemarks);
                    // Each inner Observable only completes and never emits. The flatMap is used to
                    // run one geocoding step per placemark, and results are collected by side
                    // effect into geoCodedCalendarEvents.
                    itemObservable.subscribeOn(SchedulerProvider.io()).flatMap(placemark -> Observable.create(e -> {
                        final String address = placemark.getAddress();
                        // Native code keeps a record of addresses that failed before, so those
                        // addresses are skipped without calling the Geocoder again.
                        if (isAddressGeocodable(address)) {
                            final List<Address> addresses = geocoder.getFromLocationName(address, 1);
                            if (addresses != null && addresses.size() > 0) {
                                placemark.updatePlacemarkFromAddress(addresses.get(0));
                                geoCodedCalendarEvents.add(placemark);
                            } else {
                                // An address that returns no match is reported to native code, so
                                // later calls skip it in the isAddressGeocodable check above.
                                setAddressNotGeocodable(address);
                            }
                        }
                        // Completes without emitting so that flatMap moves on; the result is
                        // already held in the shared list.
                        e.onComplete();
                    })).subscribe(calendarEvents -> {
                    }, e -> sendPlacemarksFromIoThread(callbackRef, geoCodedCalendarEvents), () -> sendPlacemarksFromIoThread(callbackRef, geoCodedCalendarEvents));
                }
            });
        } else {
            sendJsonData(callbackRef, gson.toJson(new ArrayList<>()));
        }
    }

    /**
     * Runs the contact search on the main thread and sends the JSON from the io scheduler. With no
     * instance, it replies "".
     */
    public static void fetchContacts(long callback, String query) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        if (lib != null) {
            lib.handler.post(() -> sendPlacemarksFromIoThread(callbackRef, PlacemarkSearch.searchContacts(lib.getContext(), query)));
        } else {
            sendJsonData(callbackRef, "");
        }
    }

    /**
     * Builds a placemark from the clipboard on the main thread. The reply is its JSON, or "" when
     * the clipboard yields none or there is no instance.
     */
    public static void fetchNativeClipboard(long callback) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        if (lib != null) {
            lib.handler.post(() -> {
                Placemark placemark = PlacemarkSearch.getClipboardPlacemark(lib.getContext());
                String response = placemark != null ? gson.toJson(placemark) : "";
                sendJsonData(callbackRef, response);
            });
        } else {
            sendJsonData(callbackRef, "");
        }
    }

    /**
     * Copies the billing products into a list and sends them as JSON 5,000 ms after
     * BillingUtilities returns them. With no instance, the callback is never answered.
     */
    public static void fetchSubscriptionProducts(String placement, long callback) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        if (lib != null) {
            BillingUtilities.getProducts(placement, products -> {
                final ArrayList productList = new ArrayList<>();
                productList.addAll(products);
                lib.handler.postDelayed(() -> sendJsonData(callbackRef, gson.toJson(productList)), 5_000);
                return null;
            });
        }
    }

    /**
     * Sends the subscription status as JSON as soon as BillingUtilities delivers it. With no
     * instance, nothing is sent.
     */
    public static void fetchSubscriptionStatus(long callback) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        if (lib != null) {
            BillingUtilities.getSubscriptionStatus(status -> {
                sendJsonData(callbackRef, gson.toJson(status));
                return null;
            });
        }
    }

    /**
     * Creates a new user ID and sets it on Crashlytics, analytics and Purchases, then returns it.
     * Returns "" without changing anything when there is no instance or no context.
     */
    public static String generateNewUserId() {
        TransitLib lib = instance;
        if (lib != null) {
            Context context = lib.getContext();
            if (context != null) {
                String udid = UdidManager.generateUdid(context);
                FirebaseCrashlytics.getInstance().setUserId(udid);
                AnalyticsClient.getInstance().setUserId(udid);
                Purchases.configure(instance.getContext(), "REVENUECAT_API_KEY", udid);
                return udid;
            }
        }
        return "";
    }

    /**
     * The last known location is read on the calling thread and handed to GeocodeTask along with
     * the address. A null result still sends a Placemark, serialized in its default empty state.
     */
    public static void geocodeAddress(long callback, String address) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        final Placemark placemark = new Placemark();
        if (lib != null) {
            final Location location = TransitLocationViewModel.loadLastKnownLocation(lib.contextRef.get());
            lib.handler.post(() -> new GeocodeTask(lib.getContext(), location, result -> {
                if (result != null) {
                    placemark.updatePlacemarkFromAddress(result);
                }
                sendJsonData(callbackRef, gson.toJson(placemark));
            }).execute(address));
        }
    }

    /**
     * Resolves a place ID. As in geocodeAddress, a null result still sends the JSON of an unfilled
     * Placemark, and with no instance nothing is sent.
     */
    public static void geocodePlaceId(long callback, String placeId) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        final Placemark placemark = new Placemark();
        if (lib != null) {
            lib.handler.post(() -> new PlaceIdGeocodeTask(lib.getContext(), placeId, result -> {
                if (result != null) {
                    placemark.updatePlacemarkFromAddress(result);
                }
                sendJsonData(callbackRef, gson.toJson(placemark));
            }).execute());
        }
    }

    /**
     * Splits the native "|"-joined string. The bar is escaped because split takes a regex. For
     * example, "a|b" gives ["a","b"], and an empty string gives a single empty element rather than
     * an empty array.
     */
    public static String[] getActiveExperiments() {
        final String activeExperiment = getAllActiveExperiments();
        return activeExperiment.split("\\|");
    }

    /**
     * Replies "{}" when the document is missing or has no data, and "" when the read fails, so
     * native code can tell absence from error.
     */
    public static void getFirestoreDocument(int source, String path, long callback) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        FirebaseFirestore.getInstance().document(path)
                .get(convertFireStoreSource(source))
                .addOnSuccessListener(data -> {
                    String response = "{}";
                    if (data.exists()) {
                        Map<String, Object> dataMap = data.getData();
                        if (dataMap != null) {
                            response = gson.toJson(dataMap);
                        }
                    }
                    sendJsonData(callbackRef, response);
                })
                .addOnFailureListener(e -> {
                    sendJsonData(callbackRef, "");
                    FirebaseCrashlytics.getInstance().recordException(e);
                });
    }

    /**
     * Returns every existing document in the collection as a JSON array, each with its ID added
     * under "firestore_id". On failure both listeners fire; the CppCallbackRef lets only the first
     * reply through.
     */
    public static void getFirestoreDocuments(int source, String path, long callback) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        FirebaseFirestore.getInstance().collection(path)
                .get(convertFireStoreSource(source))
                .addOnFailureListener(e -> {
                    sendJsonData(callbackRef, "");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.getMessage();
                })
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Sized to the number of documents in the result so the list does not grow
                        // while documents are added.
                        final List<Map<String, Object>> collection = new ArrayList<>(task.getResult().size());
                        for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                            if (!snapshot.exists())
                                continue;
                            Map<String, Object> dataMap = snapshot.getData();
                            if (dataMap != null) {
                                dataMap.put("firestore_id", snapshot.getId());
                                collection.add(dataMap);
                            }
                        }
                        sendJsonData(callbackRef, gson.toJson(collection));
                    } else {
                        sendJsonData(callbackRef, "");
                    }
                });
    }

    /**
     * Reads the instance without a null check, so getInstance must have run first.
     */
    public static boolean getFirebaseNetworkMode() {
        return instance.firebaseNetworkMode;
    }

    public static double getImageScale() {
        return imageScale;
    }

    /**
     * Produces JSON shaped like {"installedApps":[{"name":..., "identifier":...}]}, listing only
     * the InstalledApp values reported as installed. If a put fails, that app is skipped. Requires
     * an existing instance.
     */
    public static String getInstalledApps() {
        Context context = instance.getContext();
        JSONArray array = new JSONArray();
        for (InstalledApp app : InstalledApp.values()) {
            if (app.isInstalled(context)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("name", app.getName());
                    json.put("identifier", app.getPackageName());
                    array.put(json);
                } catch (JSONException e) {
                    e.getMessage();
                }
            }
        }
        JSONObject container = new JSONObject();
        try {
            container.put("installedApps", array);
        } catch (JSONException e) {
            e.getMessage();
        }
        return container.toString();
    }

    /**
     * Synchronized so that only one instance is built even when calls race. The first call creates
     * it, starts native code, registers it for finalize callbacks and applies the theme; later
     * calls only update the context.
     */
    public static synchronized TransitLib getInstance(Context context) {
        if (instance == null) {
            instance = new TransitLib(context);
            instance.initializeNative(context);
            FinalizeDispatcher.setListener(instance);
            ThemeHelper.applyTheme(context);
        }
        // The most recent Activity passed in becomes the context. The SDK methods below, which
        // need a TransitActivity, and the dialogs in sendAlertView depend on this.
        if (context instanceof Activity) {
            instance.contextRef = new WeakReference<>(context);
        }
        return instance;
    }

    /**
     * Sends the overlay's page of history data, or "{}" when there is no overlay or it reports an
     * error. A successful null result sends nothing. Without an instance or a TransitActivity
     * context, it returns without answering the raw callback.
     */
    public static void getSdkAccountHistory(String serializedIdentifier, int limit, String pageToken, long timeMin, long timeMax, long callback) {
        if (instance == null) {
            return;
        }
        Context context = instance.getContext();
        if (!(context instanceof TransitActivity)) {
            return;
        }
        SharingSystemIdentifier identifier = SharingSystemIdentifier.fromJSON(serializedIdentifier);
        MapLayerActionHandler overlay = MapBusinessService.getIdentifierOverlay(identifier, (TransitActivity) context);
        if (overlay != null) {
            // The MapLayer is built with an empty second argument; only the identifier is taken
            // from the caller.
            overlay.getLayerData(new MapLayer(identifier, ""), limit, pageToken, timeMin, timeMax)
                    .subscribe((data, throwable) -> {
                        if (throwable != null) {
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            sendJsonData(callback, "{}");
                        } else {
                            if (data != null) {
                                sendJsonData(callback, data);
                            }
                        }
                    });
        } else {
            sendJsonData(callback, "{}");
        }
    }

    /**
     * Follows the same pattern as getSdkAccountHistory, but asks the overlay for extra data keyed
     * by the receipt identifier.
     */
    public static void getSdkRefundPreview(String serializedIdentifier, String receiptIdentifier, long callback) {
        if (instance == null) {
            return;
        }
        Context context = instance.getContext();
        if (!(context instanceof TransitActivity)) {
            return;
        }
        SharingSystemIdentifier identifier = SharingSystemIdentifier.fromJSON(serializedIdentifier);
        MapLayerActionHandler overlay = MapBusinessService.getIdentifierOverlay(identifier, (TransitActivity) context);
        if (overlay != null) {
            overlay.getLayerExtras(new MapLayer(identifier, ""), receiptIdentifier)
                    .subscribe((data, throwable) -> {
                        if (throwable != null) {
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            sendJsonData(callback, "{}");
                        } else {
                            if (data != null) {
                                sendJsonData(callback, data);
                            }
                        }
                    });
        } else {
            sendJsonData(callback, "{}");
        }
    }

    /**
     * Follows the same pattern as getSdkAccountHistory and sends the overlay's current state for
     * the identifier.
     */
    public static void getSdkServiceState(String serializedIdentifier, long callback) {
        if (instance == null) {
            return;
        }
        Context context = instance.getContext();
        if (!(context instanceof TransitActivity)) {
            return;
        }
        SharingSystemIdentifier identifier = SharingSystemIdentifier.fromJSON(serializedIdentifier);
        MapLayerActionHandler overlay = MapBusinessService.getIdentifierOverlay(identifier, (TransitActivity) context);
        if (overlay != null) {
            overlay.getLayerState(new MapLayer(identifier, ""))
                    .subscribe((data, throwable) -> {
                        if (throwable != null) {
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            sendJsonData(callback, "{}");
                        } else {
                            if (data != null) {
                                sendJsonData(callback, data);
                            }
                        }
                    });
        } else {
            sendJsonData(callback, "{}");
        }
    }

    /**
     * Forwards to native code and returns the Colors object it builds for the index.
     */
    public static Colors getSpinningRaysColor(int index) {
        return getSpinningRaysColorNative(index);
    }

    /**
     * Uses the native integer as an index into ThemePolicy. A value outside the enum's range
     * throws ArrayIndexOutOfBoundsException.
     */
    public static ThemePolicy getThemePolicy() {
        return ThemePolicy.values()[getThemeMode()];
    }

    /**
     * Keeps only the comma-separated glyphs that the device can render, each followed by a comma.
     * For example, "a,b,c" where only b fails gives "a,c,".
     */
    public static String glyphCompatibility(String input) {
        String[] glyphs = input.split(",");
        EmojiRenderableChecker checker = new EmojiRenderableChecker();
        StringBuilder sb = new StringBuilder();
        for (String glyph : glyphs) {
            if (checker.hasGlyph(glyph)) {
                sb.append(glyph);
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Returns true if Bluetooth A2DP, Bluetooth SCO or a wired headset is active. Requires an
     * instance with a live context.
     */
    private static boolean isHeadphone() {
        AudioManager am = (AudioManager) instance.getContext().getSystemService(Context.AUDIO_SERVICE);

        return am.isBluetoothA2dpOn() || am.isBluetoothScoOn() || am.isWiredHeadsetOn();
    }

    /**
     * Sends the placemark's JSON only when its address is non-empty. An empty address, a failure
     * or a null context all reply "". With no instance, nothing is sent.
     */
    public static void reverseGeocode(long callback, double latitude, double longitude, String language) {
        final CppCallbackRef callbackRef = new CppCallbackRef(callback);
        final TransitLib lib = instance;
        if (lib != null) {
            final Context context = lib.getContext();
            if (context == null) {
                sendJsonData(callbackRef, "");
            } else {
                final LatLng latLng = new LatLng(latitude, longitude);
                lib.handler.post(() -> new ReverseGeocodeTask(context, language, new GeocodeCallback<Placemark>() {
                    @Override
                    public void onSuccess(Placemark address) {
                        if (!TextUtils.isEmpty(address.getAddress())) {
                            String s = gson.toJson(address);
                            sendJsonData(callbackRef, s);
                        } else {
                            sendJsonData(callbackRef, "");
                        }
                    }

                    @Override
                    public void onFailure(String message, Exception e) {
                        sendJsonData(callbackRef, "");
                    }
                }).execute(new Placemark(latLng.latitude, latLng.longitude)));
            }
        }
    }

    /**
     * Replies "{}" when the overlay confirms the receipt action and "" otherwise. This is the
     * reverse of the getSdk methods, where "{}" is the fallback.
     */
    public static void sdkResendReceipt(String serializedIdentifier, String receiptIdentifier, long callback) {
        if (instance == null) {
            return;
        }
        Context context = instance.getContext();
        if (!(context instanceof TransitActivity)) {
            return;
        }
        SharingSystemIdentifier identifier = SharingSystemIdentifier.fromJSON(serializedIdentifier);
        MapLayerActionHandler overlay = MapBusinessService.getIdentifierOverlay(identifier, (TransitActivity) context);
        if (overlay != null) {
            overlay.isActionEnabled(new MapLayer(identifier, ""), receiptIdentifier)
                    .subscribe((data, throwable) -> {
                        // The throwable is tested first. Because || stops early, the Boolean data
                        // is not unboxed when the call failed.
                        if (throwable != null || !data) {
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            sendJsonData(callback, "");
                        } else {
                            sendJsonData(callback, "{}");
                        }
                    });
        } else {
            sendJsonData(callback, "");
        }
    }


    /**
     * Follows the same pattern as sdkResendReceipt: "{}" means the overlay reported the layer as
     * enabled, and "" means it did not, failed, or no overlay exists.
     */
    public static void sdkSendRefundRequest(String serializedIdentifier, long callback) {
        if (instance == null) {
            return;
        }
        Context context = instance.getContext();
        if (!(context instanceof TransitActivity)) {
            return;
        }
        SharingSystemIdentifier identifier = SharingSystemIdentifier.fromJSON(serializedIdentifier);
        MapLayerActionHandler overlay = MapBusinessService.getIdentifierOverlay(identifier, (TransitActivity) context);
        if (overlay != null) {
            overlay.isLayerEnabled(new MapLayer(identifier, ""))
                    .subscribe((data, throwable) -> {
                        if (throwable != null || !data) {
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            sendJsonData(callback, "");
                        } else {
                            sendJsonData(callback, "{}");
                        }
                    });
        } else {
            sendJsonData(callback, "");
        }
    }

    /**
     * Shows the error dialog only when the current context is an Activity and the app is in the
     * foreground. Creation is posted to the main thread, and a failure is logged with the error's
     * title instead of being thrown.
     */
    public static void sendAlertView(PackageRequestError errorCode) {
        final TransitLib lib = instance;
        if (lib != null) {
            final Context context = lib.contextRef.get();
            if (context instanceof Activity && instance.inForeground) {
                lib.handler.post(() -> {
                    try {
                        final RideshareMessageDialog.ErrorDialogBuilder errorDialog = new RideshareMessageDialog.ErrorDialogBuilder(context);
                        errorDialog.createDialog(errorCode);
                    } catch (Exception e) {
                        final FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                        firebaseCrashlytics.log("Trying to open " + errorCode.getTitle() + " dialog");
                        firebaseCrashlytics.recordException(e);
                    }
                });
            }
        }
    }

    /**
     * Parses the JSON and tracks the event. Malformed JSON is dropped silently, and nothing
     * happens without an instance.
     */
    public static void sendAnalyticEvent(String event, String jsonData) {
        if (instance != null) {
            try {
                JSONObject data = new JSONObject(jsonData);
                AnalyticUtility.getInstance(instance.getContext())
                        .trackWithResSource(0, event, "", data);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Releases the handle before calling native code. A handle already released comes back as 0,
     * and its data is dropped, so each native callback receives at most one reply.
     */
    private static void sendJsonData(CppCallbackRef callback, String data) {
        long unwrappedCallback = callback.release();
        if (unwrappedCallback != 0) {
            sendJsonData(unwrappedCallback, data);
        } else {
            new RuntimeException("CallbackRef already consumed");
        }
    }

    /**
     * Speaks the notification's speech text if needed, then takes exactly one of three paths: open
     * the activity directly while in the foreground, save a silent notification's data to
     * preferences, or post a system notification when there is a title or a body. Nothing happens
     * without an instance, without a context, or when shouldShow is false.
     */
    public static void sendNotification(LocalNotification notification) {
        TransitLib lib = instance;
        if (lib != null) {
            Context context = lib.getContext();
            if (context != null && notification.shouldShow(context)) {
                // Speech happens before, and separately from, the choice of path. Native code
                // decides muting based on whether headphones are active right now.
                if (!TextUtils.isEmpty(notification.getSpeechString()) && !isSpeechMuted(isHeadphone())) {
                    SpeechAnnouncer.getInstance(context).speakNotification(notification);
                }

                Intent notificationIntent = new Intent(context, TransitActivity.class);
                notificationIntent.putExtra("category", notification.getCategory());
                if (!TextUtils.isEmpty(notification.getPayload())) {
                    notificationIntent.putExtra("payload", notification.getPayload());
                }
                // SINGLE_TOP sends the intent to an existing top instance of the activity instead
                // of stacking a new copy.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                // The foreground check comes first, so a silent notification that may show in the
                // app still opens the activity rather than being saved.
                if (instance.inForeground && notification.shouldShowInApp()) {
                    context.startActivity(notificationIntent);
                } else if (notification.isSilent()) {
                    // Saves the category, and the payload when present, under fixed keys for later
                    // reading; nothing is displayed.
                    SharedPreferences backgroundSyncPrefs = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
                    backgroundSyncPrefs.edit().putString("silent_notification_category", notification.getCategory()).apply();
                    if (!TextUtils.isEmpty(notification.getPayload())) {
                        backgroundSyncPrefs.edit().putString("silent_notification_payload", notification.getPayload()).apply();
                    }
                } else if (!TextUtils.isEmpty(notification.getTitle()) || !TextUtils.isEmpty(notification.getBody())) {
                    // The channel is chosen from the category, and it also decides the go_mode
                    // handling further down.
                    String channel = UnsupportedRegionHandler.channelIdFor(notification.getCategory());

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
                    String title = SmartStringFormatter.getPlainTextAccessible(notification.getTitle(), context);
                    // Stays null when the body is empty, so the content text and the big-text
                    // style are set only when there is body text.
                    String body = null;
                    if (!TextUtils.isEmpty(notification.getBody())) {
                        body = SmartStringFormatter.getPlainTextAccessible(notification.getBody(), context);
                    }

                    builder.setSmallIcon(R.drawable.stat_notify)
                            .setContentTitle(title)
                            .setColor(ColorUtils.resolveThemeColor(context, R.attr.colorPrimary))
                            .setShowWhen(true)
                            .setAutoCancel(true);

                    if (body != null) {
                        builder.setContentText(body);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(body);
                        builder.setStyle(style);
                    }

                    String soundName = notification.getSoundName();

                    // Matches sound names without regard to case. Each of the three known names
                    // maps to its own fixed package resource URI, and any other non-empty name
                    // gets the remaining one.
                    if (!TextUtils.isEmpty(soundName)) {
                        String packageResourcePath = "android.resource://" + context.getPackageName() + "/";
                        Uri soundUri;
                        if ("chime.caf".equalsIgnoreCase(soundName)) {
                            soundUri = Uri.parse(packageResourcePath + "2131820545");
                        } else if ("ding.caf".equalsIgnoreCase(soundName)) {
                            soundUri = Uri.parse(packageResourcePath + "2131820546");
                        } else if ("ding-ding-ding.caf".equalsIgnoreCase(soundName)) {
                            soundUri = Uri.parse(packageResourcePath + "2131820547");
                        } else {
                            soundUri = Uri.parse(packageResourcePath + "2131820544");
                        }
                        builder.setSound(soundUri);
                    }

                    // A sound or a vibration request raises the priority to maximum and turns on
                    // the default vibration.
                    if (!TextUtils.isEmpty(soundName) || notification.isShouldVibrate()) {
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                    }

                    List<NotificationCompat.Action> actions = notification.getActions(context);
                    for (NotificationCompat.Action action : actions) {
                        builder.addAction(action);
                    }

                    Intent intent = new Intent(context, TransitActivity.class);
                    // Notifications on the go_mode channel remove themselves after 60,000 ms, and
                    // their tap intent carries an empty "go_update" extra.
                    if ("go_mode".equals(channel)) {
                        builder.setTimeoutAfter(60000);
                        intent.putExtra("go_update", "");
                    }
                    // A fixed request code with FLAG_UPDATE_CURRENT means every notification
                    // shares one PendingIntent, and the newest extras replace earlier ones.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, R.id.loader_itineraries, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);

                    // Uses the notification identifier as the tag together with a fixed ID, so
                    // posting the same identifier again replaces the earlier notification.
                    NotificationManagerCompat.from(context)
                            .notify(notification.getIdentifier(), R.id.transitlib_notification, builder.build());
                }
            }
        }
    }

    /**
     * Builds the JSON on the calling thread and then sends it from the io scheduler, so the
     * handler's main thread does not wait on native code.
     */
    private static void sendPlacemarksFromIoThread(CppCallbackRef callback, ArrayList<Placemark> placemarks) {
        String response = gson.toJson(placemarks);
        Completable.fromAction(() -> sendJsonData(callback, response)).subscribeOn(SchedulerProvider.io()).subscribe();
    }

    /**
     * Emits on tileSubject for the current instance; nothing happens when there is no instance.
     */
    public static void sendTileMessage() {
        TransitLib lib = instance;
        if (lib != null) {
            lib.tileSubject.onNext(true);
        }
    }

    /**
     * Turns both arguments into strings for the native overload with the same name.
     */
    public static void setServiceState(SharingSystemIdentifier identifier, JSONObject data) {
        setServiceState(identifier.toJson(), data.toString());
    }

    /**
     * Stores the policy as its ordinal, the same index that getThemePolicy reads back.
     */
    public static void setThemePolicy(ThemePolicy policy) {
        setThemeMode(policy.ordinal());
    }

    /**
     * Saves the ID, then fetches the push token and registers it under this package name once the
     * token arrives.
     */
    public static void setUserId(String udid) {
        TransitLib lib = instance;
        if (lib != null) {
            Context context = lib.getContext();
            UdidManager.saveOpenUdid(udid, context);
            PushMessaging.fetchTokenWithContext(context, token -> NotificationLoader.registerPushToken(context.getPackageName(), token));
        }
    }

    /**
     * Posted to the main thread because the navigator shows UI.
     */
    public static void showInterstitialUpsell(Long upsellType) {
        TransitLib lib = instance;
        if (lib != null) {
            lib.handler.post(() -> TransitApp.getComponent().screenNavigator().showInterstitialUpsell(upsellType));
        }
    }

    /**
     * Each outcome of the sign-in task sends one reply: the user's UID on success, or "" on
     * failure or when the result has no user.
     */
    public static void signInFirebase(String authToken, long callback) {
        Task<AuthResult> loginTask = FirebaseAuth.getInstance().signInWithCustomToken(authToken);
        loginTask.addOnFailureListener(e -> {
            FirebaseCrashlytics.getInstance().recordException(e);
            sendFirebaseLoginUdid(callback, "");
        });
        loginTask.addOnSuccessListener(result -> {
            FirebaseUser user = result.getUser();
            String uid = user != null ? user.getUid() : "";
            sendFirebaseLoginUdid(callback, uid);
        });
    }

    /**
     * Returns false when no one is signed in. Otherwise it signs out and returns true only if no
     * current user remains afterwards.
     */
    public static boolean signOutFirebase() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            return false;
        }
        auth.signOut();
        return auth.getCurrentUser() == null;
    }

    /**
     * Swaps the launcher component that updateTheme queued. The preferences are updated first,
     * then the new component is enabled before the old one is disabled, so one stays enabled
     * between the two calls. DONT_KILL_APP keeps the process running. Nothing happens when no new
     * icon is pending or it is the same as the current one.
     */
    public static void updateAppIconOnExit(Context ctx) {
        final SharedPreferences royalePreferences = AppPreferences.getDefault(ctx);

        String currentIcon = royalePreferences.getString("royale_icon", "com.calvalio.droid.shared.activity.SplashActivity");
        String newIcon = royalePreferences.getString("royale_icon_new", "");
        if (!TextUtils.isEmpty(newIcon) && !currentIcon.equals(newIcon)) {
            royalePreferences.edit().putString("royale_icon", newIcon)
                    .remove("royale_icon_new")
                    .apply();

            PackageManager packageManager = ctx.getApplicationContext().getPackageManager();
            final int disabled = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            final int enabled = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

            final int defaultBehaviour = PackageManager.DONT_KILL_APP;
            ComponentName newComponent = new ComponentName("com.calvalio.CAL", newIcon);
            packageManager.setComponentEnabledSetting(newComponent, enabled, defaultBehaviour);

            ComponentName oldComponent = new ComponentName("com.calvalio.CAL", currentIcon);
            packageManager.setComponentEnabledSetting(oldComponent, disabled, defaultBehaviour);
        }
    }

    /**
     * Update auth tokens
     *
     * @param tokenJson the rideshare token in JSON form
     */
    public static void updateRideshareAuthToken(String tokenJson) {
        // Replaces the stored token with the parsed one. Malformed JSON is ignored, and nothing
        // happens without an instance.
        if (instance != null) {
            try {
                RideshareToken token = new RideshareToken(new JSONObject(tokenJson));
                RideshareTokenStore.getInstance(instance.getContext())
                        .putToken(token, true);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Queues a new launcher component and applies the theme right away. For example, "Dark-Blue"
     * and "#ff00aa" give the suffix "darkblue" and the theme name "Royale_FF00AA". The icon itself
     * changes only later, in updateAppIconOnExit.
     */
    public static void updateTheme(String newAppName, String hexColor) {
        TransitLib lib = instance;
        if (lib != null) {
            Context context = lib.contextRef.get();
            if (context != null) {
                lib.handler.post(() -> {
                    String newIcon;
                    // "default" keeps the base component name. Any other name is lowercased, has
                    // its hyphens removed and is appended to the base name.
                    if (!"default".equals(newAppName)) {
                        String appNameCapitalized = newAppName.toLowerCase()
                                .replaceAll("-", "");
                        newIcon = "com.calvalio.droid.shared.activity.SplashActivity" + appNameCapitalized;
                    } else {
                        newIcon = "com.calvalio.droid.shared.activity.SplashActivity";
                    }

                    String royaleTheme = "Royale_" + hexColor.replace("#", "").toUpperCase();
                    AppPreferences.getDefault(context).edit()
                            .putString("royale_icon_new", newIcon)
                            .putString("royale_theme_name", royaleTheme)
                            .apply();

                    int currentThemeResId = ThemeHelper.resolveThemeResId(royaleTheme, context);
                    // true lets this style override attributes already set on the current theme,
                    // so the new colours take effect without a restart.
                    context.getTheme().applyStyle(currentThemeResId, true);
                    ThemeHelper.setThemeResId(currentThemeResId);

                    // Only a TransitActivity context has its ticket layout rebuilt to pick up the
                    // new style.
                    if (context instanceof TransitActivity) {
                        ((TransitActivity) context).recreateTicketLayout();
                    }
                });
            }
        }
    }

    /**
     * Refreshes analytics user properties through the current context; nothing happens without an
     * instance or context.
     */
    public static void refreshAnalyticUserProperties() {
        TransitLib lib = instance;
        if (lib != null) {
            Context context = lib.contextRef.get();
            if (context != null) {
                AnalyticUtility.getInstance(context).refreshUserProperties();
            }
        }
    }

    /**
     * Unlike refreshTransitDataIfNeeded, this emits only while an instance exists.
     */
    public static void refreshSharingSystemDataIfNeeded() {
        if (instance != null) {
            sharingSystemSubject.onNext(true);
        }
    }

    public static void refreshTransitDataIfNeeded() {
        transitDataSubject.onNext(true);
    }

    /**
     * Deletes the document. The outcome is not reported back to the caller.
     */
    public static void removeFirestoreItem(String path) {
        FirebaseFirestore.getInstance().document(path).delete()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        new StringBuilder().append("Deleted item: ").append(path);
                    } else {
                        new StringBuilder().append("Failed to delete item: ").append(path);
                        task.getException();
                    }
                });
    }

    /**
     * Opens riding mode for the plan straight away, whether or not an instance exists.
     */
    public static void restoreTripPlanIfNeeded(TripPlan tripPlan) {
        TransitApp.getComponent().screenNavigator().showRidingMode(tripPlan, 3);
    }

    /**
     * May return null or an Activity, depending on what getInstance last received.
     */
    public Context getContext() {
        return contextRef.get();
    }

    public String getShareMessage() {
        return getNativeShareMessage();
    }

    /**
     * Exposed as an Observable so callers can subscribe but cannot emit.
     */
    public Observable<Boolean> getTileSubject() {
        return tileSubject;
    }

    public void setLocationState(boolean state) {
        updateLocationState(state);
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * Runs the native shutdown on the io scheduler so that neither the caller nor the finalizer
     * thread waits for it.
     */
    public void closeNativeAsync(boolean timeout) {
        Completable.fromAction(() -> closeNative(timeout)).subscribeOn(SchedulerProvider.io()).subscribe();
    }

    public void setFirebaseNetworkMode(boolean mode) {
        firebaseNetworkMode = mode;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    /**
     * Starts the native shutdown with timeout set to true. Any exception is swallowed so that
     * super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            closeNativeAsync(true);
        } catch (Exception e) {
        }
        super.finalize();
    }

    public void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    public void setDataReady(boolean ready) {
        dataReady = ready;
    }

    /**
     * Repeats the locale logic from initializeNative so native code can be told about a system
     * locale change after launch.
     */
    public void updateSystemLocales() {
        final String systemLanguage = Locale.getDefault().getLanguage();
        String locale = systemLanguage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().toLanguageTags();
        }

        updateLocales(locale);
    }

    /**
     * Sends the permission type and its state as enum ordinals, so both enums must keep the order
     * that native code expects.
     */
    public void updatePermissionState(Context ctx, PermissionUtility.PermissionType type) {
        PermissionUtility permissionUtility = new PermissionUtility(ctx);
        PermissionUtility.PermissionState state = permissionUtility.getPermissionState(type);
        updatePermission(type.ordinal(), state.ordinal());
    }

    /**
     * A null fix is ignored; otherwise reportLocation runs on the computation scheduler.
     */
    public void updateLocation(Location who) {
        if (who != null) {
            Completable.fromAction(() -> reportLocation(who)).subscribeOn(SchedulerProvider.computation()).subscribe();
        }
    }

    public static native void deleteSavedFile(String filePath);

    public native NearbyRoute[] getRoutes(int[] routeKeys, double original_latitude, double original_longitude);

    public static native void userDidSignOut();

    public static native void accountSignedIn(String sdkNonce);

    public static native void accountSignedOut();

    public static native String getUserAgent();

    public static native boolean isExperimentActivated(String key);

    public static native boolean isBetaFeedForced();

    private native void updateLocales(String languageCode);

    public native boolean onResume(int eventType, int excludedSystemType);

    /**
     * Receives the launch values gathered in initializeNative in exactly this order;
     * environmentVariable takes the "environment_variable" preference, or "" when it is not set.
     */
    public native void onLaunch(String docsPath, String cachePath, double imageScale, String osVersion, String versionCode, String deviceModel, String openUdid, String staticUdid, String appName, String appVersion,
                                String locale, String timeZone, String timeZoneName, boolean is24HourSystem, int biometricSupport, int connectivity, boolean isMetricSystem, String environmentVariable);

    public native void onCloseNative(boolean timeout);

    public static native String getApiEndpoint();

    public static native String getSecureApiEndpoint();

    private native String getNativeShareMessage();

    /**
     * Called from reportLocation, where a speed of -1 means the fix had no speed.
     */
    public native void userDidChangeLocation(double latitude, double longitude, double speed, double accuracy, long currentTimeMs, double bearing);

    public native void userDidChangeMotionType(int[] motionType);

    private static native void updatePermission(int permission, int status);

    public static native boolean shouldPrioritizeAccessibleTrips();

    public static native boolean shouldShowNearbyCellSwipeTutorial();

    public static native boolean shouldShowNearbyCellSwipeIndicator();

    public static native void setHasCompletedOnboarding(boolean hasOnboarded);

    public static native void generatesUserId();

    public native boolean hasCompletedOnboarding();

    public native void appDidChangeLocation(double latitude, double longitude, boolean isSimulated);

    /**
     * May be called either from the constructor's thread or from the io thread that copies the
     * certificate.
     */
    private native void updateCertificatePath(String filePath);

    public native boolean isInSupportedRegion();

    public static native void toggleRidingModeSpeechSetting(boolean isActive);

    public native boolean getShowAccessibilityInfo();

    public native void updateLocationState(boolean isAuthorized);

    public static native boolean isSubscribedToRoyale();

    public static native boolean isRoyaleAvailable();

    public native SharingSystemFeed[] getSharingSystems();

    public static native long getSocketDataUsage();

    public static native void updateUnitSystem(boolean isMetricSystem);

    public native int getRidingModeAlarmOffset();

    public static native String getSpeechStringSettings(boolean isHeadphones);

    /**
     * Used by fetchCalendarEvents together with setAddressNotGeocodable to skip addresses that
     * failed before.
     */
    public static native boolean isAddressGeocodable(String address);

    public static native void setAddressNotGeocodable(String address);

    public static native void userDidSignIn(String name, CppEmptyCallback callback);

    public native void toggleExperiment(String experiment, int id);

    public static native TripPlan[] getTripPlansFromMessagePack(String messagePack);

    public native TripPlan getReplayTripPlan();

    public static native void getUnlockCode(int lockType, String lockId, CppValueCallback<UnlockCodeResponse> callback);

    public static native void refreshRoyaleStoreSubscriptionStatus();

    public static native Colors getSpinningRaysColorNative(int index);

    public native void initRideshareTokens(String clientRideshareTokensJSON);

    private static native void setThemeMode(int themeMode);

    private static native int getThemeMode();

    /**
     * Receives the UID from signInFirebase, or "" when sign-in fails.
     */
    public static native void sendFirebaseLoginUdid(long callback, String udid);

    public static native void sendFeedback(String email, boolean addLogs, OnFeedbackSentListener listener);

    public static native void sendRupeeTotalCount(int totalCount);

    public static native boolean areRewardsAvailable();

    public static native int getNumberOfGoTripInLastThirtyDays();

    public native void forceShowBetaFeed(boolean shouldForceShow);

    /**
     * Receives the raw handle. Java code reaches it through the CppCallbackRef overload, which
     * sends at most one reply per handle, while the getSdk and sdk methods call it directly.
     */
    private static native void sendJsonData(long callback, String jsonData);

    public native void voteForUnsupportedRegion(String region, String country, String email, VoteCallback voteCallback);

    public native void toggleSharingSystem(int id, boolean enabled);

    public native void toggleMultipleRecipe(boolean enabled);

    public native String getDebugInfo();

    public native int getTransitLibVersion();

    public native void userDidFailLocating();

    public native boolean isValid();

    public native boolean isFlagship();

    /**
     * Takes the value from isHeadphone, so muting can differ by audio route.
     */
    public static native boolean isSpeechMuted(boolean areHeadphones);

    public native String getLocationTypeName(int sharingSystemId);

    public native Placemark[] getFavoritePlacemarks();

    public native Placemark getFavoritePlacemarkByName(String name);

    /**
     * Receives the legacy string once, during initializeNative, before the "shownBanners"
     * preference is removed.
     */
    private static native void migrateDismissedBannerIds(String dismissedBannerIds);

    public static native String parseBannerUrl(String bannerUrl);

    /**
     * Receives the identifier's JSON and the state object's text from the public overload.
     */
    private static native void setServiceState(String identifier, String state);

    public native boolean areCoordinatesInDifferentCities(double latitude0, double longitude0, double latitude1, double longitude1);

    public native void getImage(String imageURL, int imageDiameter, ImageDownloaderCallback callback);

    public native void setAppConnectionType(int connectionType);

    /**
     * Receives callbacks from FinalizeDispatcher, which getInstance registered this instance with.
     */
    @Override
    public native void onFinalize(long classPointer);

    /**
     * Returns the experiments as a single "|"-joined string, which getActiveExperiments splits.
     */
    private static native String getAllActiveExperiments();

    /**
     * Passed to getImage; imageDownloaded receives a file path.
     */
    public interface ImageDownloaderCallback {
        @CppReference
        void imageDownloaded(String path);
    }

    /**
     * onSubscriptionChanged receives the auto-renew value as an int.
     */
    public interface SubscriptionChangeListener {
        @CppReference
        void onSubscriptionChanged(int willAutoRenew, boolean reachedSubscriptionLimit);
    }

    /**
     * Passed to sendFeedback; onFeedbackSent receives the feedback URL and whether sending
     * succeeded.
     */
    public interface OnFeedbackSentListener {
        @CppReference
        void onFeedbackSent(String feedbackUrl, boolean success);
    }


    /**
     * Passed to voteForUnsupportedRegion; onVoteSaved reports whether the vote was stored.
     */
    public interface VoteCallback {
        @CppReference
        void onVoteSaved(boolean voteSaved);
    }
}
