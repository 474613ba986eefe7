/*
 * Handles geofence transition intents. For an enter or exit transition, it looks up each
 * triggering geofence's request id in a JSON map stored in the "Transit" shared preferences and
 * sends that entry's pairs as extras to TransitBroadcastReceiver, which builds a notification from
 * them. Each triggering geofence is then queued in a shared list and the GoogleApiClient is
 * connected. onConnected removes the queued geofences from Location Services and clears the list,
 * and onResult disconnects, so triggered geofences are unregistered after they fire.
 */
package com.calvalio.droid.shared.core.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.calvalio.droid.shared.core.broadcast.TransitBroadcastReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceTransitionsIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, TextToSpeech.OnInitListener {
    private GoogleApiClient googleApiClient;
    /**
     * Shared between the worker thread in onHandleIntent and the client callback in onConnected,
     * and guarded by synchronized(this) in both.
     */
    private List<Geofence> geofences;
    private TextToSpeech textToSpeech;

    public GeofenceTransitionsIntentService() {
        super("geofence-transitions");
    }

    /**
     * The list, client and TextToSpeech are created only once per service instance; the builder is
     * made on every start but used only the first time.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (geofences == null) {
            geofences = new ArrayList<>();
        }

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(super.getApplicationContext());
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);

        if (googleApiClient == null) {
            googleApiClient = builder.build();
        }

        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(super.getApplicationContext(), this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        synchronized (this) {
            // Request ids are collected because removal is requested by id. The list is cleared
            // right after the call, so geofences queued later wait for the next connection.
            if (geofences != null && geofences.size() > 0 && googleApiClient != null) {
                List<String> geofenceList = new ArrayList<>();
                for (Geofence geofence : geofences) {
                    geofenceList.add(geofence.getRequestId());
                }
                LocationServices.GeofencingApi.removeGeofences(googleApiClient, geofenceList).setResultCallback(this);
                geofences.clear();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting lets a pending removal run once the connection returns.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        new StringBuilder().append("Connection failed: ConnectionResult.getErrorCode() = ").append(result.getErrorCode());
    }

    @Override
    public void onResult(Status status) {
        // Disconnecting after the removal result lets the next addGeofences call connect again and
        // trigger onConnected.
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }

        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            new StringBuilder().append("Geofence error code: ").append(geofencingEvent.getErrorCode());
            return;
        }

        List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // 1 = enter, 2 = exit
        if (geofenceTransition != 1 && geofenceTransition != 2) {
            new StringBuilder().append("Invalid transition type: ").append(geofenceTransition);
        } else {
            broadcastGeofenceTransitions(geofences);
        }

        // Triggering geofences are queued for removal even when the transition type is neither
        // enter nor exit.
        addGeofences(geofences);
    }

    private void broadcastGeofenceTransitions(List<Geofence> geofences) {
        SharedPreferences sharedPrefs = super.getSharedPreferences("Transit", Context.MODE_PRIVATE);

        JSONObject prefMap;
        try {
            // The stored JSON maps request ids to objects whose entries become extras. For
            // example, {"fence1":{"title":"Arriving","category":"alert"}} broadcasts title and
            // category for fence1. Unparseable data is deleted, so later events start from "{}",
            // and no broadcast is sent for this event.
            prefMap = new JSONObject(sharedPrefs.getString("geofences", "{}"));
        } catch (JSONException e) {
            sharedPrefs.edit().remove("geofences").apply();
            prefMap = null;
        }

        if (prefMap != null) {
            for (Geofence geofence : geofences) {
                JSONObject prefHash = prefMap.optJSONObject(geofence.getRequestId());

                if (prefHash != null) {
                    Intent intent = new Intent(super.getApplicationContext(), TransitBroadcastReceiver.class);
                    Iterator<String> iterator = prefHash.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns every value into a string, so numbers arrive as string
                        // extras.
                        intent.putExtra(key, prefHash.optString(key));
                    }
                    super.getApplicationContext().sendBroadcast(intent);
                }
            }
        }
    }

    private void addGeofences(List<Geofence> geofences) {
        synchronized (this) {
            if (this.geofences == null) {
                this.geofences = new ArrayList<>();
            }

            this.geofences.addAll(geofences);
        }

        // A connection that is already open or opening is reused. The queue is drained when
        // onConnected runs for a new connection.
        if (googleApiClient != null && !googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onInit(int status) {

    }
}
