/*
 * Connects a car-sharing service to the booking map layer through one shared instance that holds
 * the user's credentials. It loads the user's active reservations as placemarks and books a
 * vehicle through a chain of three requests. Sign-in goes through a login dialog whose listener
 * starts a background task. That task fetches the profile, derives a customer id, persists the
 * credentials and may book the placemark that prompted sign-in. Network errors are swallowed and
 * become an error result or a shorter list.
 */
package pogo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.BaseOnlineSource;
import com.calvalio.droid.shared.data.HttpException;
import com.calvalio.droid.shared.data.HttpResponse;
import com.calvalio.droid.shared.dialog.SharingServiceLoginDialog;
import com.calvalio.droid.shared.layer.BookingMapLayer;
import com.calvalio.droid.shared.layer.CarActionResult;
import com.calvalio.droid.shared.layer.MapLayerActionProvider;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.util.AnalyticUtility;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PogoCarLayer extends BookingMapLayer {
  /**
   * The instance is created lazily with the first context. Later calls swap in the new context
   * only when it is a FragmentActivity.
   */
  public static PogoCarLayer getInstance(Context context) {
    if (instance == null) {
      instance = new PogoCarLayer(context);
    }
    if (context instanceof FragmentActivity) {
      instance.setContext(context);
    }
    return instance;
  }

  private static PogoCarLayer instance;

  private PogoCarLayer(Context context) {
    super(context, "pogo");
  }

  /**
   * Field initialisers run after the super constructor returns, so the stored settings can already
   * be read here, with null passed as the fallback.
   */
  String password = getStringSetting("pogo_password", null);

  String customerId = getStringSetting("pogo_customer_id", null);

  @Override
  protected boolean isBookingEnabled() {
    return false;
  }

  @Override
  protected void onSignInRequested(MapLayer mapLayer, LatLng userLocation, MapLayerPlacemark placemark) {
    showLoginDialog(new LoginListener(this, mapLayer, placemark), mapLayer);
  }

  /**
   * Clears the in-memory credentials and their persisted copies, so isLoggedInFor then reports
   * false.
   */
  @Override
  public void signOut(MapLayer mapLayer) {
    super.signOut(mapLayer);

    password = null;
    customerId = null;
    removeSetting("pogo_password");
    removeSetting("pogo_customer_id");
  }

  @Override
  public String getSignInUrl() {
    return customerId;
  }

  @Override
  protected CarActionResult requestCancel(MapLayerPlacemark mapLayerPlacemark) {
    return CarActionResult.errorResult;
  }

  /**
   * Login state depends only on a non-empty customer id, and the id argument is not consulted.
   */
  @Override
  public boolean isLoggedInFor(int cd_id) {
    return !TextUtils.isEmpty(customerId);
  }

  /**
   * Entries that are not objects, or that do not parse into a placemark whose reservation ends
   * after now, are skipped. An exception returns whatever was collected before it, possibly an
   * empty list.
   */
  @Override
  protected List<MapLayerPlacemark> loadPlacemarks(int cityId) {
    BaseOnlineSource source = new BaseOnlineSource(true);
    source.setCredentials(getUsername(), password);

    List<MapLayerPlacemark> cars = new ArrayList<>();
    try {
      JSONObject jsonObject = source.get("https://fleet.invers.com/ws/blc/rest/8/v1/Reservations").getJsonBody();
      JSONArray offers = jsonObject.optJSONArray("listData");
      if (offers != null) {
        for (int i = 0; i < offers.length(); i++) {
          JSONObject car = offers.optJSONObject(i);
          if (car != null) {
            MapLayerPlacemark placemark = MapLayerPlacemark.CreatePogoVehicle(getContext(), car, cityId);
            if (placemark != null && placemark.getModelInfo().getReservedUntil() > System.currentTimeMillis()) {
              cars.add(placemark);
            }
          }
        }
      }
    } catch (Exception ignored) {
    }
    return cars;
  }

  class LoginListener implements SharingServiceLoginDialog.SignInListener {
    final PogoCarLayer pogo;
    final MapLayer mapLayer;
    final MapLayerPlacemark placemark;

    LoginListener(PogoCarLayer pogo, MapLayer mapLayer, MapLayerPlacemark placemark) {
      this.pogo = pogo;
      this.mapLayer = mapLayer;
      this.placemark = placemark;
    }

    @Override
    public void submit(final DialogInterface dialog, String username, String password) {
      pogo.saveUsername(username);
      pogo.password = password;

      new SignInTask(this, dialog).execute();

    }

    class SignInTask extends AsyncTask<Void, Void, Boolean> {
      final LoginListener listener;
      final DialogInterface dialog;

      SignInTask(LoginListener loginListener, DialogInterface dialog) {
        listener = loginListener;
        this.dialog = dialog;
      }

      @Override
      protected Boolean doInBackground(Void... voids) {
        BaseOnlineSource source = new BaseOnlineSource(true);
        source.setCredentials(listener.pogo.getUsername(), listener.pogo.password);

        try {
          HttpResponse httpResponse = source.getSigned("https://fleet.invers.com/ws/blc/rest/8/v1/Profile", false);

          JSONObject profile = httpResponse.getJsonBody();
          // Overwrites any earlier id, with null when the profile has no usable customer entry.
          listener.pogo.customerId = listener.pogo.parseCustomerId(profile);

          // Credentials are persisted and stats recorded only when the base class reports sign-in.
          // A placemark passed in from onSignInRequested is then booked on this background thread.
          if (listener.pogo.isSignedIn(listener.mapLayer)) {
            listener.pogo.storeSetting("pogo_password", listener.pogo.password);
            listener.pogo.storeSetting("pogo_customer_id", listener.pogo.customerId);
            AnalyticUtility.getInstance(listener.pogo.getContext()).trackMapLayer(listener.pogo.sourceId, R.string.stats_service_sign_in, listener.mapLayer);
            StatsManager.obtain(listener.pogo.getContext()).recordSharing(listener.mapLayer, null, "sign-in-successful", listener.pogo.getSignInUrl());
            if (listener.placemark != null) {
              listener.pogo.requestBooking(listener.mapLayer, listener.placemark);
            }
            return true;
          }
        } catch (Exception ignored) {
        }

        return false;

      }

      @Override
      protected void onPostExecute(Boolean result) {
        // On success the dialog closes. On failure it stays open in its invalid-login state.
        // Action listeners are notified either way.
        if (result) {
          dialog.dismiss();
        } else if (dialog instanceof SharingServiceLoginDialog) {
          ((SharingServiceLoginDialog) dialog).showInvalidLogin();
        }

        for (MapLayerActionProvider.ActionListener actionListener : listener.pogo.getListeners()) {
          actionListener.onActionResult(listener.mapLayer, null, result ? CarActionResult.successResult : CarActionResult.errorResult);
        }
      }
    }
  }

  /**
   * Returns the first customer's id as text, so {"customers":[{"id":42}]} gives "42". A null
   * object, a missing or empty array, or a non-object first entry gives null. A first customer
   * without a numeric id gives "0", because optInt defaults to 0.
   */
  final String parseCustomerId(JSONObject jsonObject) {
    if (jsonObject != null) {
      JSONArray customers = jsonObject.optJSONArray("customers");
      if (customers != null && customers.length() > 0) {
        JSONObject customer = customers.optJSONObject(0);
        if (customer != null) {
          return customer.optInt("id") + "";
        }
      }
    }
    return null;
  }

  @Override
  protected CarActionResult requestBooking(MapLayer mapLayer, MapLayerPlacemark placemark) {
    BaseOnlineSource source = new BaseOnlineSource(true);
    source.setCredentials(getUsername(), password);

    try {
      HttpResponse response = source.post("https://fleet.invers.com/ws/blc/rest/8/v1/ReservationRequests",
              PogoUrls.reservationRequestQuery(customerId, placemark.getId()));
      String location = response.getHeader("Location");
      if (!TextUtils.isEmpty(location)) {
        // The request id is the last path segment of the Location header
        String[] steps = location.split("/");
        // A Location without a slash yields one segment and counts as failure. For example, a
        // value ending in /987 gives the request id 987.
        if (steps.length > 1) {
          CarActionResult result = reserveFromRequest(source, steps[steps.length - 1]);
          if (result.getStatus() == CarActionResult.Status.SUCCESS) {
            placemark.getAnnotationInfo().setTitle(getContext().getString(R.string.reserved_vehicle));
            // On success the placemark is marked as reserved for 15 * 60 * 1000 = 900000 ms from
            // now, and its own id is used as the booking id.
            placemark.getModelInfo().setReservedUntil(System.currentTimeMillis() + 15 * 60 * 1000);
            placemark.getModelInfo().setBookingId(placemark.getId());
          }
          return result;
        }
      }

    } catch (Exception ignored) {
    }
    return CarActionResult.errorResult;
  }

  /**
   * Books the first offer for the request. A missing or empty list, or a non-object first entry,
   * returns an error, and an offer without an id is sent with 0.
   */
  private CarActionResult reserveFromRequest(BaseOnlineSource source, String requestId) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
    HttpResponse response = source.get(PogoUrls.reservationOffersUrl(requestId));
    JSONObject jsonObject = response.getJsonBody();
    JSONArray offers = jsonObject.optJSONArray("listData");
    if (offers != null) {
      JSONObject offer = offers.optJSONObject(0);
      if (offer != null) {
        return createReservation(source, offer.optInt("id"));
      }
    }
    return CarActionResult.errorResult;
  }

  private CarActionResult createReservation(BaseOnlineSource source, int offerId) throws HttpException, IOException, KeyManagementException, NoSuchAlgorithmException, OAuthCommunicationException, OAuthExpectationFailedException, OAuthMessageSignerException {
    HttpResponse httpResponse = source.post("https://fleet.invers.com/ws/blc/rest/8/v1/Reservations",
            "offerId=" + offerId);
    // Any other status is an error, while thrown exceptions pass up to requestBooking.
    if (httpResponse.getStatusCode() == 200 || httpResponse.getStatusCode() == 201) {
      return CarActionResult.successResult;
    }
    return CarActionResult.errorResult;
  }
}
