/*
 * Shows Communauto reservations as a booking map layer, keeps one shared instance, and hands
 * sign-in, listeners and authenticated HTTP sources to the quanorex.communauto.CommunautoLayer
 * delegate. Booking goes from startBooking, which requests sign-in or opens a date-time dialog, to
 * reserveVehicle, which stores the chosen times and runs requestBooking on a background thread,
 * then handleBookingResult on the main thread. loadPlacemarks turns the reservation list into
 * placemarks and requestCancel deletes a reservation. In these network methods an HttpException
 * signs the layer out and other exceptions are swallowed.
 */
package app.quanorex.communauto;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import androidx.fragment.app.FragmentActivity;

import quanorex.communauto.CommunautoUrls;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.BaseOnlineSource;
import com.calvalio.droid.shared.data.HttpException;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.dialog.CommunautoDateTimeDialog;
import com.calvalio.droid.shared.layer.BookingMapLayer;
import com.calvalio.droid.shared.layer.CarActionResult;
import com.calvalio.droid.shared.layer.MapLayerActionProvider.ActionListener;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.util.AnalyticUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunautoLayer
        extends BookingMapLayer {
    private static CommunautoLayer instance;

    protected CommunautoLayer(FragmentActivity context) {
        super(context, "communauto");
        delegate = quanorex.communauto.CommunautoLayer.getInstance(context);
    }

    /**
     * Creates the layer only while instance is null, so the delegate is fetched with that first
     * context; every call then rebinds the context to the caller's activity so dialogs and
     * resources use the current one.
     */
    public static CommunautoLayer getInstance(FragmentActivity context) {
        if (instance == null) {
            instance = new CommunautoLayer(context);
        }
        instance.setContext(context);
        return instance;
    }

    // Rounds the current time up to the next 15-minute boundary
    private long nextQuarterHour() {
        long time = System.currentTimeMillis();
        // Example: 7 minutes past a quarter leaves 420000 ms here, and adding 480000 reaches the
        // next quarter; an exact boundary stays unchanged. Boundaries count from the epoch, so
        // they match local quarter hours only where the zone offset is a whole number of quarters.
        long timeToNextAvailableHour = time % 900000L;
        if (timeToNextAvailableHour != 0) {
            time += 900000L - timeToNextAvailableHour;
        }
        return time;
    }

    private void reserveVehicle(final MapLayerPlacemark placemark,
                                final MapLayer layer,
                                long startTime,
                                long endTime) {
        // The times must be stored before the task starts, because requestBooking reads them back
        // from the model info instead of taking them as arguments.
        placemark.getModelInfo().setReserveStart(startTime);
        placemark.getModelInfo().setReserveEnd(endTime);
        // The network call runs in doInBackground off the main thread; onPostExecute passes the
        // result to handleBookingResult back on the main thread.
        new AsyncTask<Void, Void, CarActionResult>() {
            @Override
            protected CarActionResult doInBackground(Void... params) {
                return requestBooking(layer, placemark);
            }

            @Override
            protected void onPostExecute(CarActionResult actionResult) {
                handleBookingResult(layer, placemark, actionResult);
            }
        }.execute();
    }

    /**
     * Holds the shared listener, login and session state; the overrides below forward to it, and
     * each request asks it for a new authenticated source.
     */
    private quanorex.communauto.CommunautoLayer delegate;

    @Override
    public String getSignInUrl() {
    delegate.getSignInUrl();
    return null;
  }

    @Override
    public void addListener(ActionListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public boolean isLoggedInFor(int layerType) {
        return delegate.isLoggedInFor(layerType);
    }

    @Override
    public Set<ActionListener> getListeners() {
        return delegate.getListeners();
    }

    @Override
    protected void onSignInRequested(MapLayer layer, LatLng position, MapLayerPlacemark placemark) {
        delegate.showSignInPage(layer, placemark, this.getLayerType(), this, sourceId);

    }

    @Override
    public void removeListener(ActionListener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public void signOut(MapLayer layer) {
        delegate.signOut(layer);
    }

    @Override
    protected CarActionResult requestCancel(MapLayerPlacemark placemark) {
        // Stays errorResult unless the response has a data object whose Error is 0; a missing
        // Error field also counts as 0 and so as success.
        CarActionResult result = CarActionResult.errorResult;
        BaseOnlineSource source = delegate.createAuthenticatedSource();
        try {
            JSONObject json = source.get(Uri.parse(CommunautoEndpoints.MODIFY_URL)
                    .buildUpon()
                    .appendQueryParameter("CurrentLanguageID", "1")
                    .appendQueryParameter("Action", "Supprimer")
                    .appendQueryParameter("ReservationID", placemark.getModelInfo().getBookingId())
                    .build()
                    .toString()).getJsonBody().optJSONObject("data");
            if (json != null) {
                result = json.optInt("Error", 0) == 0 ? CarActionResult.successResult : CarActionResult.errorResult;
                if (result == CarActionResult.successResult) {
                    // Clearing the reserved-until time and booking id marks the placemark as no
                    // longer reserved.
                    placemark.getModelInfo().setReservedUntil(0);
                    placemark.getModelInfo().setBookingId(null);
                }
            }
        } catch (HttpException ex) {
            // An HTTP failure is treated as a lost session, so the layer signs out and the result
            // stays errorResult.
            signOut(null);
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    protected List<MapLayerPlacemark> loadPlacemarks(int layerId) {
        List<MapLayerPlacemark> result = new ArrayList<>();
        BaseOnlineSource source = delegate.createAuthenticatedSource();
        try {
            JSONArray json = source.get(CommunautoEndpoints.LIST_URL).getJsonBody().optJSONArray("data");
            SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
            if (json != null) {
                // Only reservations starting within the next 12 hours
                long limit = System.currentTimeMillis() + 43200000L;
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.optJSONObject(i);
                    if (object != null) {
                        // Missing coordinates fall back to 0.
                        double lat = object.optDouble("Latitude", 0);
                        double lon = object.optDouble("Longitude", 0);
                        String reservationId = object.optString("ReservationID");
                        // Dates are parsed in the device's default time zone; a missing or
                        // malformed date throws, which ends the loop in the generic catch and
                        // returns only the placemarks added so far.
                        long rstart = format.parse(object.optString("StartDate")).getTime();
                        long rend = format.parse(object.optString("EndDate")).getTime();
                        if (rstart < limit) {
                            result.add(MapLayerPlacemark.CreateCommunautoVehicle(getContext(), layerId,
                                    lat, lon, reservationId, rend));
                        }
                    }
                }
            }
        } catch (HttpException ex) {
            signOut(null);
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    public void startBooking(final MapLayer layer, final MapLayerPlacemark placemark) {
        // Does nothing unless the context is a FragmentActivity that is not finishing, since
        // showing the dialog needs its fragment manager.
        if (getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            if (activity.isFinishing()) {
                return;
            }
            if (!isSignedIn(layer)) {
                onSignInRequested(layer, placemark.getPosition(), placemark);
            } else {
                // The proposed start is the next quarter hour and the dialog range runs from there
                // to the vehicle's expiration date; the picked times go to reserveVehicle, which
                // overwrites this start.
                placemark.getModelInfo().setReserveStart(nextQuarterHour());
                CommunautoDateTimeDialog dialog = new CommunautoDateTimeDialog();
                dialog.setColor(layer.getColor(activity));
                dialog.setRange(placemark.getModelInfo().getReserveStart(),
                        placemark.getModelInfo().getExpirationDate());
                dialog.setListener((startTime, endTime) -> reserveVehicle(placemark, layer, startTime, endTime));
                dialog.show(activity.getSupportFragmentManager(), "dateTimePicker");
            }
        }
    }

    @Override
    protected CarActionResult requestBooking(MapLayer layer, MapLayerPlacemark placemark) {
        // retryResult survives only if the request throws before a response is read; after that
        // the result drops to errorResult and rises to successResult only when data holds a
        // ReservationID other than "0".
        CarActionResult result = CarActionResult.retryResult;
        JSONObject object = null;
        BaseOnlineSource source = delegate.createAuthenticatedSource();
        try {
            Uri.Builder builder = Uri.parse(CommunautoEndpoints.RESERVE_URL)
                    .buildUpon()
                    .appendQueryParameter("CurrentLanguageID", "1")
                    .appendQueryParameter("", placemark.getId());
            // Extra user parameters are appended only when rewards are available.
            if (TransitLib.areRewardsAvailable()) {
                CommunautoUrls.appendUserParams(builder, placemark);
            }
            long reserveDate = placemark.getModelInfo().getReserveStart();
            builder.appendQueryParameter("StartDate",
                    (DateFormat.format("dd/MM/yyyy", reserveDate)).toString())
                    .appendQueryParameter("StartTime",
                            (DateFormat.format("", reserveDate)).toString());
            reserveDate = placemark.getModelInfo().getReserveEnd();
            builder.appendQueryParameter("EndDate",
                    (DateFormat.format("dd/MM/yyyy", reserveDate)).toString())
                    .appendQueryParameter("EndTime",
                            (DateFormat.format("", reserveDate)).toString());
            object = source.get(builder.build().toString()).getJsonBody();
            result = CarActionResult.errorResult;
            object = object.optJSONObject("data");
            if (object != null && !"0".equals(object.optString("ReservationID", "0"))) {
                result = CarActionResult.successResult;
            }
        } catch (HttpException ex) {
            signOut(null);
        } catch (Exception ignored) {
        }
        // Analytics are recorded only for a definite success or error, never for retry. On success
        // the placemark keeps the booking id and is marked reserved until the chosen end; object
        // is non-null here because success required it.
        if (result != CarActionResult.retryResult) {
            int eventStatus = R.string.stats_service_action_reserve_error;
            if (result.getStatus() == CarActionResult.Status.SUCCESS) {
                eventStatus = R.string.stats_service_action_reserved_vehicle;
                String bookingId = object.optString("ReservationID", "0");
                placemark.getModelInfo().setReservedUntil(placemark.getModelInfo().getReserveEnd());
                placemark.getModelInfo().setBookingId(bookingId);
            }
            AnalyticUtility.getInstance(getContext()).trackMapLayer(
                    sourceId,
                    eventStatus,
                    layer);
        }
        return result;
    }

    /**
     * Passed to showSignInPage as this layer's type; subclasses can override it.
     */
    protected int getLayerType() { return 1; }
}
