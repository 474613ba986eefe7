/*
 * Turns a geo: URI into a "to" extra for TransitActivity, written as "label@lat,lng". onCreate
 * builds the launch intent and parses the URI. Usable coordinates launch at once; otherwise the q
 * text is geocoded asynchronously and onAddressFound completes the launch. launchWithDestination
 * always starts TransitActivity and finishes this activity. It shows a failure toast when the
 * destination has no '@'.
 */
package com.calvalio.droid.shared.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.service.GeocodeTask;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

public class GeoLaunchActivity extends Activity implements GeocodeTask.AddressCallback {
    /**
     * Kept for onAddressFound, so a failed geocode still forwards the text. Plus signs become
     * spaces there because Uri.decode leaves them unchanged.
     */
    private String pendingQuery;
    protected Intent launchIntent;

    @Override
    public void onAddressFound(Address address) {
        String query;
        if (address != null) {
            // A null first address line becomes an empty label, giving for example "@48.1,11.5".
            query = (address.getAddressLine(0) == null ? "" : address.getAddressLine(0)) + "@" + address.getLatitude() + "," + address.getLongitude();
        } else {
            query = this.pendingQuery == null ? "" : this.pendingQuery.replace("+", " ");
        }
        launchWithDestination(query);
    }

    protected void geocode(String query) {
        this.pendingQuery = query;
        new GeocodeTask(this, TransitLocationViewModel.loadLastKnownLocation(getApplicationContext()), this).execute(new String[]{query});
    }

    protected void launchWithDestination(String destination) {
        this.launchIntent.putExtra("to", destination);
        // The value passed to indexOf is the char code of '@'. A destination without coordinates
        // is still sent, but without the geoLaunch flag.
        if (destination == null || destination.indexOf(64) < 0) {
            Toast.makeText(this, R.string.geocoding_fail_message, Toast.LENGTH_LONG).show();
        } else {
            this.launchIntent.putExtra("com.calvalio.droid.shared.deeplink.geoLaunch", true);
        }
        startActivity(this.launchIntent);
        finish();
    }

    protected boolean handleGeoUri(String uri) {
        if (uri == null || uri.isEmpty()) {
            launchWithDestination("");
            return true;
        }
        int schemeIndex = uri.indexOf("geo:");
        int qIndex = uri.indexOf("?q=");
        if (schemeIndex == -1) {
            launchWithDestination("");
            return true;
        }
        String latLngString;
        String query = "";
        if (qIndex == -1) {
            latLngString = uri.substring(schemeIndex + 4);
        } else {
            latLngString = uri.substring(schemeIndex + 4, qIndex);
            query = Uri.decode(uri.substring(qIndex + 3));
        }
        double lat = 0.0d;
        double lng = 0.0d;
        // Splitting on ';' as well drops URI parameters, so "48.1,11.5;u=35" still yields 48.1 and
        // 11.5.
        String[] latLngSplit = latLngString.split(",|;");
        if (latLngSplit != null && latLngSplit.length >= 2) {
            try {
                lat = Double.parseDouble(latLngSplit[0]);
                lng = Double.parseDouble(latLngSplit[1]);
            } catch (NumberFormatException e) {
            } catch (ArrayIndexOutOfBoundsException e2) {
            }
        }
        // A zero in either coordinate, including from a parse failure, counts as missing and
        // triggers geocoding.
        if ((lat == 0.0d || lng == 0.0d) && query != null) {
            geocode(query);
            return false;
        }
        launchWithDestination(query + "@" + lat + "," + lng);
        return true;
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        this.launchIntent = new Intent(this, TransitActivity.class);
        handleGeoUri(getIntent().getDataString());
    }
}
