/*
 * Converts a maps-style URI into "from" and "to" extras for TransitActivity, reading saddr, daddr,
 * q and sll. Values that are neither "myl" nor coordinates are queued in pendingExtras. They are
 * geocoded one at a time: onAddressFound appends "@lat,lng" when an address is found and dequeues
 * the entry either way. continueLaunch then geocodes the next queued value or, once the queue is
 * empty, starts TransitActivity and finishes. onCreate must create the list and intent before
 * handleUri runs.
 */
package com.calvalio.droid.shared.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;

import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.service.GeocodeTask;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import java.util.ArrayList;
import java.util.List;

public class MapsLaunchActivity extends Activity implements GeocodeTask.AddressCallback {
    protected List<String> pendingExtras;
    protected Intent launchIntent;

    public static boolean isCoordinate(String point) {
        if (point != null) {
            try {
                int onIndex = point.indexOf("@");
                String[] params;
                if (onIndex != -1) {
                    params = point.substring(onIndex + 1).split(",");
                } else {
                    params = point.split(",");
                }
                if (params.length == 2) {
                    Double.parseDouble(params[0]);
                    Double.parseDouble(params[1]);
                    return true;
                }
            } catch (NumberFormatException e) {
            }

        }
        return false;
    }

    @Override
    public void onAddressFound(Address address) {
        // A null address still dequeues the extra and leaves its text unchanged, so one failed
        // lookup never stalls the launch.
        if (!(address == null || this.pendingExtras == null || this.pendingExtras.isEmpty())) {
            String extraName = this.pendingExtras.remove(0);
            String original = this.launchIntent.getStringExtra(extraName);
            String extra = original + "@" + address.getLatitude() + "," + address.getLongitude();
            this.launchIntent.putExtra(extraName, extra);
        } else if (!(this.pendingExtras == null || this.pendingExtras.isEmpty())) {
            this.pendingExtras.remove(0);
        }
        continueLaunch();
    }

    protected void continueLaunch() {
        if (this.pendingExtras == null || this.pendingExtras.isEmpty()) {
            startActivity(this.launchIntent);
            finish();
        } else if (this.launchIntent != null) {
            // Always geocodes the head of the queue; onAddressFound removes that same entry.
            geocodeAddress(this.launchIntent.getStringExtra(this.pendingExtras.get(0)));
        } else {
            finish();
        }
    }

    protected void handleUri(Uri data) {
        if (data == null) {
            finish();
            return;
        }
        String from = data.getQueryParameter("saddr");
        String to = data.getQueryParameter("daddr");
        // A missing saddr means "myl". Only when saddr is present and daddr is missing does "to"
        // become "myl".
        if (from == null) {
            from = "myl";
        } else if (to == null) {
            to = "myl";
        }
        if (to == null) {
            to = data.getQueryParameter("q");
            String sll = data.getQueryParameter("sll");
            if (!(to == null || sll == null)) {
                to = to + "@" + sll;
            }
        }
        this.launchIntent.putExtra("from", from);
        this.launchIntent.putExtra("to", to);
        if (!("myl".equals(from) || isCoordinate(from))) {
            this.pendingExtras.add("from");
        }
        // A null "to" is put into the extras as null and never geocoded.
        if (!(to == null || "myl".equals(to) || isCoordinate(to))) {
            this.pendingExtras.add("to");
        }
        continueLaunch();
    }

    protected void geocodeAddress(String u) {
        new GeocodeTask(this, TransitLocationViewModel.loadLastKnownLocation(getApplicationContext()), this).execute(new String[]{u});
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        this.pendingExtras = new ArrayList();
        this.launchIntent = new Intent(this, TransitActivity.class);
        handleUri(super.getIntent().getData());
    }
}
