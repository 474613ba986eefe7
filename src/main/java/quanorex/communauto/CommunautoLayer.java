/*
 * Manages one shared map layer for a car-sharing booking service, keeping a bearer-token session
 * in memory and in settings. Every HTTP call starts from createAuthenticatedSource, which adds the
 * Authorization header and first refreshes an expired token; responses pass through transform
 * before JSON parsing. fetchBookings turns the current booking into at most one placemark,
 * requestBooking and reserveVehicle post create and cancel requests, and showSignInPage captures
 * tokens from a web login redirect. An HttpException in fetchBookings, requestBooking or
 * reserveVehicle signs the user out, clearing the stored tokens, the session and WebView cookies.
 */
package quanorex.communauto;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.BaseOnlineSource;
import com.calvalio.droid.shared.data.HttpException;
import com.calvalio.droid.shared.data.HttpResponse;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.layer.BookingMapLayer;
import com.calvalio.droid.shared.layer.CarActionResult;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.model.RideshareToken;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.util.AnalyticUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import androidx.core.util.Pair;

/**
 * Single shared map layer for quanorex bookings that holds a bearer-token session persisted in
 * settings.
 */
public class CommunautoLayer extends BookingMapLayer implements BaseOnlineSource.ResponseTransformer {

    /**
     * Created lazily by getInstance; all callers share this instance and its session.
     */
    private static CommunautoLayer instance;

    /**
     * Null means signed out; isLoggedInFor checks nothing else.
     */
    private RideshareToken session;
    /**
     * Read from the default locale once, at construction, and sent as ui_locales on the sign-in
     * URL.
     */
    private String language;
    /**
     * The sign-in WebView dialog, dismissed by the redirect handler in showSignInPage.
     */
    private Dialog dialog;

    protected CommunautoLayer(Context context) {
        super(context, "automobile");
        // A stored access token restores the session after a restart; expiry is not persisted, so
        // the restored token gets 0 for expiresIn.
        String accessToken = getStringSetting("communauto_access_token", null);
        String refreshToken = getStringSetting("communauto_refresh_token", null);
        if (!TextUtils.isEmpty(accessToken)) {
            session = new RideshareToken("", accessToken, refreshToken, 0);
        }
        language = Locale.getDefault().getLanguage();
    }

    /**
     * After creation, only an activity context replaces the stored one, so a later non-activity
     * context does not displace an activity context.
     */
    public static CommunautoLayer getInstance(Context context) {
        if (instance == null) {
            instance = new CommunautoLayer(context);
        }
        else if (context instanceof TransitActivity || context instanceof FragmentActivity) {
            instance.setContext(context);
        }

        return instance;
    }

    /**
     * Replaces the in-memory session and persists both tokens; expiresIn is kept only in memory.
     */
    private void saveTokens(String accessToken, String refreshToken, int expiresIn) {
        session = new RideshareToken("", accessToken, refreshToken, expiresIn);

        storeSetting("communauto_access_token", accessToken);
        storeSetting("communauto_refresh_token", refreshToken);
    }

    /**
     * Returns an empty list when the body lacks "d", on any parse failure, or on an HTTP error,
     * which also signs out. Otherwise the list holds at most one placemark, for the current
     * booking.
     */
    public List<MapLayerPlacemark> fetchBookings(int color, int branchId) {
        List<MapLayerPlacemark> placemarks = new ArrayList<>();
        BaseOnlineSource source = createAuthenticatedSource();

        try {
            Uri uri = Uri.parse(CommunautoUrls.currentBookingUrl);
            Uri.Builder builder = uri.buildUpon().appendQueryParameter("BranchID", String.valueOf(branchId));
            HttpResponse response = source.get(builder.build().toString());
            // The payload sits under the top-level "d" key; without it there is no booking to
            // show.
            JSONObject result = response.getJsonBody().optJSONObject("d");
            if (result == null) {
                return placemarks;
            }

            JSONObject json = result.optJSONObject("Booking");

            if (json != null) {
                // Bookings whose pickup is 12 hours or more from now are left off the map.
                long maxBookedTime = System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS * 12;
                double latitude = json.optDouble("Latitude", 0);
                double longitude = json.optDouble("Longitude", 0);
                String bookingId = json.optString("BookingId");
                // Dates arrive as "/Date(millis-offset)/"; keep only the millis part
                String startDate = json.optString("StartDate")
                        .replace("/Date(", "")
                        .replace(")/", "")
                        .split("-")[0];

                // Same extraction as the start date: "/Date(123-0400)/" becomes "123". An offset
                // written with "+" is not split off, so parseLong below fails on it.
                String endDate = json.optString("EndDate")
                        .replace("/Date(", "")
                        .replace(")/", "")
                        .split("-")[0];

                // Defaults used when the booking is not reserved or its dates do not parse: pickup
                // now, dropoff one day ahead.
                long pickupTime = System.currentTimeMillis();
                long dropoffTime = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
                String carId = json.optString("CarId", bookingId);
                String licencePlate = json.optString("CarPlate");
                String carNo = json.optString("CarNo");

                // Status 0 or 1 marks the car as reserved, and only then are the server dates
                // used.
                int status = json.optInt("BookingStatus");
                boolean reserved = status == 0 || status == 1;

                if (reserved) {
                    // A single try covers both parses: if the start date fails, the end date is
                    // never parsed and keeps its default.
                    try {
                        if (startDate != null) {
                            pickupTime = Long.parseLong(startDate);
                        }

                        if (endDate != null) {
                            dropoffTime = Long.parseLong(endDate);
                        }
                    }
                    catch (NumberFormatException ignore) {
                    }
                }

                // A pickup 3 hours ahead is shown and one 13 hours ahead is not. Unreserved
                // bookings always pass, because their pickup defaults to now.
                if (pickupTime < maxBookedTime) {
                    placemarks.add(MapLayerPlacemark.CreateFlexVehicle(
                            getContext(),
                            color,
                            latitude,
                            longitude,
                            bookingId,
                            dropoffTime,
                            carId,
                            reserved,
                            licencePlate,
                            carNo
                    ));
                }
            }
        }
        catch (HttpException e) {
            // Any other error is swallowed below, and whatever was collected so far is returned.
            signOut(null);
        }
        catch (Exception ignore) {

        }

        return placemarks;
    }

    /**
     * Synchronized so concurrent callers cannot overlap token refreshes or saveTokens. A new
     * source is built on every call, with transform as its response filter and a Created status
     * treated as an error.
     */
    public synchronized BaseOnlineSource createAuthenticatedSource() {
        BaseOnlineSource source = new BaseOnlineSource(false);
        source.setFilter(this);
        source.setTreatCreatedAsError(true);

        if (session != null) {
            Pair authHeader = new Pair("Authorization", "Bearer " + session.getAccessToken());
            source.getHeaders().add(authHeader);

            // The refresh request goes through this same source and so carries the old bearer
            // header; on success that header is swapped for the new token. A failed refresh is
            // ignored, and the source keeps the old header.
            if (session.isExpired()) {
                try {
                    HttpResponse httpResponse = source.get(CommunautoUrls.getRefreshUrl(session.getRefreshToken()));
                    JSONObject newObject = httpResponse.getJsonBody();
                    String accessToken = newObject.optString("access_token");
                    saveTokens(accessToken, newObject.optString("refresh_token"), newObject.optInt("expires_in", 0));

                    source.getHeaders().remove(authHeader);
                    source.getHeaders().add(new Pair("Authorization", "Bearer " + accessToken));
                }
                catch (Exception ignore) {
                }
            }
        }

        return source;
    }

    /**
     * Shows the web sign-in dialog for systemId in the stored language. The redirect handler below
     * saves the tokens, optionally starts booking the given placemark through bookingLayer, and
     * reports success or failure to every listener.
     */
    public void showSignInPage(final MapLayer layer, final MapLayerPlacemark placemark, int systemId, final BookingMapLayer bookingLayer, final int id) {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The login flow ends on a URL starting with "transit" that carries the tokens as
                // query parameters. Returning true keeps the WebView from loading that URL, while
                // any other URL loads normally.
                if (url.startsWith("transit")) {
                    Uri uri = Uri.parse(url);
                    String accessToken = uri.getQueryParameter("access_token");
                    String refreshToken = uri.getQueryParameter("refresh_token");
                    String expiresParam = uri.getQueryParameter("expires_in");
                    // A missing or empty expires_in is taken as 0.
                    int expiresIn = TextUtils.isEmpty(expiresParam) ? 0 : Integer.parseInt(expiresParam);
                    boolean loggedIn = !TextUtils.isEmpty(accessToken);

                    // The dialog closes whether or not an access token arrived.
                    dialog.dismiss();

                    if (loggedIn) {
                        saveTokens(accessToken, refreshToken, expiresIn);

                        AnalyticUtility.getInstance(getContext()).trackMapLayer(id, R.string.stats_service_sign_in, layer);
                        StatsManager manager = StatsManager.obtain(getContext());
                        getSignInUrl();
                        manager.recordSharing(layer, null, "sign-in-successful", null);

                        // With a placemark, booking starts right after the tokens are saved.
                        if (placemark != null) {
                            bookingLayer.startBooking(layer, placemark);
                        }
                    }

                    // Listeners are told about every redirect, including failed ones, with an
                    // error result when no access token came back.
                    for (MapLayerActionHandler.ActionListener listener : getListeners()) {
                        listener.onActionResult(layer, null, loggedIn ? CarActionResult.successResult : CarActionResult.errorResult);
                    }

                    return true;
                }

                return false;
            }
        };

        // Set before the dialog is shown; requestBooking analytics and later onSignInRequested
        // calls reuse it.
        sourceId = id;
        dialog = showWebLoginDialog(layer, CommunautoUrls.getSignInUrl(systemId, language), webViewClient);
    }

    // Unwraps responses that come back wrapped in parentheses
    @Override
    public String transform(String content) {
        // Bare boolean replies become small JSON objects, for example "(true)" gives
        // {'result':true}.
        if (content.startsWith("(true)")) {
            return "{'result':true}";
        }

        if (content.startsWith("(false)")) {
            return "{'result':false}";
        }

        // Drops the leading "(" and the last three characters, so "(abc)xy" becomes "abc". Content
        // that starts with "(" must be at least four characters long, or substring throws.
        if (content.startsWith("(")) {
            return content.substring(1, content.length() - 3);
        }

        return content;
    }

    @Override
    public boolean isLoggedInFor(int systemId) {
        // systemId is ignored: any stored session counts as logged in for every system.
        return session != null;
    }

    @Override
    protected void onSignInRequested(MapLayer layer, LatLng location, MapLayerPlacemark placemark) {
        // Sign-in from the map always uses system 1 and the last recorded sourceId.
        showSignInPage(layer, placemark, 1, this, sourceId);
    }

    @Override
    public void signOut(MapLayer layer) {
        super.signOut(layer);

        removeSetting("communauto_access_token");
        removeSetting("communauto_refresh_token");
        session = null;

        // Removes every WebView cookie, so the next sign-in page starts with none left from
        // before.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public CarActionResult requestCancel(MapLayerPlacemark placemark) {
        // Cancellation goes through reserveVehicle, which posts to the cancel-booking endpoint for
        // system 1.
        return reserveVehicle(placemark, 1);
    }

    @Override
    protected List<MapLayerPlacemark> loadPlacemarks(int color) {
        // Loads bookings for branch 1.
        return fetchBookings(color, 1);
    }

    @Override
    public CarActionResult requestBooking(MapLayer layer, MapLayerPlacemark placemark) {
        BaseOnlineSource source = createAuthenticatedSource();
        source.setContentType("application/json");

        // retryResult is left only when no response body with "d" was read; once "d" is parsed,
        // the status is at least errorResult.
        CarActionResult status = CarActionResult.retryResult;

        try {
            JSONObject json = new JSONObject();
            json.put("CarID", placemark.getId());

            String url = CommunautoUrls.createBookingUrl;
            // When rewards are available, the user, system and service identifiers are appended to
            // the booking URL.
            if (TransitLib.areRewardsAvailable()) {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                CommunautoUrls.appendUserParams(builder, placemark);
                url = builder.toString();
            }

            HttpResponse response = source.post(url, json.toString());
            response.getJsonBody();
            // getJSONObject throws when "d" is absent, so that case ends in the generic catch with
            // the status still retryResult.
            if (response.getJsonBody().getJSONObject("d") == null) {
                throw new Exception("Response cannot be parsed: " + response);
            }
            JSONObject jsonObject = response.getJsonBody().getJSONObject("d");
            boolean success = jsonObject.optBoolean("Success");
            status = CarActionResult.errorResult;

            // Failure means a status other than 200 or 201, or Success false; the server's
            // ErrorMessage replaces the generic error when present.
            if ((response.getStatusCode() != 200 && response.getStatusCode() != 201) || !success) {
                String errorMessage = jsonObject.optString("ErrorMessage");
                if (!TextUtils.isEmpty(errorMessage)) {
                    status = new CarActionResult(CarActionResult.Status.ERROR, errorMessage);
                }
            }
            else {
                status = CarActionResult.successResult;
            }
        }
        catch (HttpException e) {
            // Signs out and leaves the status at retryResult, so no analytics event is recorded.
            signOut(null);
        }
        catch (Exception e) {
        }

        // Analytics are recorded only for a definite outcome. After a success the bookings are
        // fetched again, and the first vehicle returned lends its model and annotation info to the
        // booked placemark.
        if (status != CarActionResult.retryResult) {
            int action = R.string.stats_service_action_reserve_error;

            if (status.getStatus() == CarActionResult.Status.SUCCESS) {
                action = R.string.stats_service_action_reserved_vehicle;
                List<MapLayerPlacemark> placemarks = loadPlacemarks(layer.getColor(getContext()));
                if (!placemarks.isEmpty()) {
                    MapLayerPlacemark vehicle = placemarks.get(0);
                    placemark.setModelInfo(vehicle.getModelInfo());
                    placemark.setAnnotationInfo(vehicle.getAnnotationInfo());
                }
            }

            AnalyticUtility.getInstance(getContext()).trackMapLayer(sourceId, action, layer);
        }

        return status;
    }

    /**
     * Posts the branch id to the cancel-booking endpoint. On success it clears the placemark's
     * reservation time and booking id. Any exception yields errorResult, after signing out first
     * when the exception is an HTTP error.
     */
    public CarActionResult reserveVehicle(MapLayerPlacemark placemark, int systemId) {
        BaseOnlineSource source = createAuthenticatedSource();
        source.setContentType("application/json");

        try {
            JSONObject json = new JSONObject();
            json.put("BranchID", systemId);

            HttpResponse response = source.post(CommunautoUrls.cancelBookingUrl, json.toString());
            response.getJsonBody();
            if (response.getJsonBody().getJSONObject("d") == null) {
                throw new Exception("Response cannot be parsed: " + response);
            }
            JSONObject jsonObject = response.getJsonBody().getJSONObject("d");
            boolean success = jsonObject.optBoolean("Success");
            CarActionResult status = CarActionResult.errorResult;

            if ((response.getStatusCode() != 200 && response.getStatusCode() != 201) || !success) {
                String errorMessage = jsonObject.optString("ErrorMessage");
                if (!TextUtils.isEmpty(errorMessage)) {
                    status = new CarActionResult(CarActionResult.Status.ERROR, errorMessage);
                }
            }
            else {
                status = CarActionResult.successResult;
                placemark.getModelInfo().setReservedUntil(0);
                placemark.getModelInfo().setBookingId(null);
            }

            return status;
        }
        catch (HttpException e) {
            signOut(null);
        }
        catch (Exception ignore) {
        }

        return CarActionResult.errorResult;
    }
}
