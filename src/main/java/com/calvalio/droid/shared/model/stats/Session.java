/*
 * Collects sharing statistics for one session in two JSON arrays: per-placemark tap counters and a
 * log of timestamped actions. Callers record events with hitSharing and sharingReservation (or
 * recordSharingAction directly), then updateJSONRepresentation copies both arrays into an outgoing
 * JSON object. Java serialization carries the arrays as JSON text through writeObject and
 * readObject. JSON errors are reported to Crashlytics instead of being thrown.
 */
package com.calvalio.droid.shared.model.stats;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Serializable {
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    private static final long serialVersionUID = 1;
    /**
     * Marked transient and written as strings by writeObject, since the arrays are not serialized
     * by default serialization. Field initializers do not run on deserialization, so readObject
     * must rebuild both arrays.
     */
    private transient JSONArray sharingActions = new JSONArray();
    private transient JSONArray sharingHits = new JSONArray();

    public void hitSharing(MapLayerPlacemark placemark, MapLayer layer) {
        if (placemark == null) {
            return;
        }
        JSONObject sharingObject = null;
        // The loop does not stop at the first match, so if two entries share an element_id the
        // last one is the one updated.
        for (int i = 0; i < this.sharingHits.length(); i++) {
            JSONObject obj = this.sharingHits.optJSONObject(i);
            if (obj != null && obj.optString("element_id").equals(placemark.getId())) {
                sharingObject = obj;
            }
        }
        try {
            // The first tap on a placemark adds a new entry with its id, plus the layer's id when
            // a layer is given.
            if (sharingObject == null) {
                sharingObject = new JSONObject();
                sharingObject.put("element_id", placemark.getId());
                if (layer != null) {
                    sharingObject.put("system_id", layer.getIdentifier().getValue());
                }
                this.sharingHits.put(sharingObject);
            }
            // optInt returns 0 when tap_count is absent, so a new entry goes 0 to 1 and an
            // existing count of 4 becomes 5.
            sharingObject.put("tap_count", sharingObject.optInt("tap_count") + 1);
        } catch (JSONException e) {
            e.getMessage();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void recordSharingAction(JSONObject action) {
        this.sharingActions.put(action);
    }

    /**
     * Builds one action record: layer id and name when a layer is given, coordinates and id only
     * when the placemark has an id, then the action type, a timestamp in yyyy-MM-dd HH:mm:ss Z
     * format with a US locale, and optional metadata under extra.
     */
    public void sharingReservation(MapLayer system, MapLayerPlacemark placemark, String actionType, JSONObject metadata) {
        SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        JSONObject action = new JSONObject();
        try {
            if (system != null) {
                action.put("map_layer_id", system.getIdentifier().getValue());
                action.put("type", system.getName());
            }
            if (!(placemark == null || placemark.getId() == null)) {
                action.put("latitude", placemark.getLatitude());
                action.put("longitude", placemark.getLongitude());
                action.put("placemark_id", placemark.getId());
            }
            action.put("action", actionType);
            action.put("timestamp", logDateFormat.format(new Date()));
            if (metadata != null) {
                action.put("extra", metadata);
            }
        } catch (JSONException e) {
            e.getMessage();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Runs after the try block, so if a put throws, the partly filled action is still logged.
        recordSharingAction(action);
    }

    /**
     * A null argument is returned unchanged and nothing is written.
     */
    public JSONObject updateJSONRepresentation(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                jsonObject.put("sharing_system_actions", this.sharingActions);
                jsonObject.put("sharing_system_hits", this.sharingHits);
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return jsonObject;
    }

    /**
     * The two arrays are written after the default fields, actions first and hits second;
     * readObject reads them in the same order, so the two methods must change together.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(this.sharingActions.toString());
        out.writeObject(this.sharingHits.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            this.sharingActions = new JSONArray((String) in.readObject());
            this.sharingHits = new JSONArray((String) in.readObject());
        } catch (JSONException e) {
            // Malformed JSON text becomes an InvalidObjectException, which fails deserialization
            // with an IOException instead of leaving the arrays unset.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
