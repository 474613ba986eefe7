/*
 * Looks up the first Geocoder match for a text query, which the caller passes as the first execute
 * argument, and hands the resulting Address, or null, to an AddressCallback. When the supplied
 * Location has non-zero coordinates, the search is limited to a box around it. Before the lookup
 * starts, onPreExecute checks connectivity: without a network it shows a toast and cancels the
 * task. Because AsyncTask does not call onPostExecute on a cancelled task, the callback then never
 * runs. A loading dialog is created only when the context is not one of the three deep-link launch
 * activities, and it is dismissed just before the callback runs.
 */
package com.calvalio.droid.shared.service;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.deeplink.GeoLaunchActivity;
import com.calvalio.droid.shared.deeplink.MapsLaunchActivity;
import com.calvalio.droid.shared.deeplink.TransitLaunchActivity;
import com.calvalio.droid.shared.screen.LoadingDialogManager;

import java.util.List;

public class GeocodeTask extends AsyncTask<String, Void, Address> {
    private Context context;
    private final Location location;
    private final AddressCallback callback;
    private androidx.appcompat.app.AlertDialog dialog = null;

    public GeocodeTask(Context context, Location location, AddressCallback callback) {
        // Dependency injection runs first, before any fields are assigned.
        TransitApp.getComponent().inject(this);

        this.location = location;
        this.context = context;
        this.callback = callback;

        // Launch activities get no dialog, so dialog stays null and onPreExecute and onPostExecute
        // skip showing and dismissing it.
        if (!(context instanceof MapsLaunchActivity || context instanceof GeoLaunchActivity || context instanceof TransitLaunchActivity)) {
            this.dialog = LoadingDialogManager.createLoadingDialog(context);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected Address doInBackground(String... params) {
        try {
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = null;

            if (location != null) {
                double latAttraction = location.getLatitude();
                double longAttraction = location.getLongitude();
                // A zero latitude or longitude is treated as no usable position, so the search
                // runs without bounds.
                if (latAttraction == 0 || longAttraction == 0) {
                    addresses = geocoder.getFromLocationName(params[0], 1);
                } else {
                    // The box spans 0.5 degrees either side of the location; for example, latitude
                    // 40.0 and longitude -74.0 give a box from 39.5 to 40.5 and from -74.5 to
                    // -73.5.
                    addresses = geocoder.getFromLocationName(params[0], 1, latAttraction - .5, longAttraction - .5, latAttraction + .5, longAttraction + .5);
                }
            } else {
                addresses = geocoder.getFromLocationName(params[0], 1);
            }

            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Address address) {
        super.onPostExecute(address);
        Dialog shownDialog = dialog;
        if (shownDialog != null && shownDialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Runs even when address is null, so the callback must handle no match.
        callback.onAddressFound(address);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With a network present the dialog is shown if one exists; without one, the toast and
        // cancel run whether or not a dialog exists.
        if ((dialog != null) && isNetworkAvailable()) {
            dialog.show();
        } else if (!isNetworkAvailable()) {
            Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            this.cancel(true);
        }
    }

    public interface AddressCallback {
        void onAddressFound(Address address);
    }
}
