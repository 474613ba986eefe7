/*
 * Keeps rideshare OAuth tokens in memory as a process-wide singleton, one token per service,
 * loaded from a JSON array in encrypted preferences. putToken replaces any token for the same
 * service. persist writes the map back as JSON and passes the same string to TransitLib.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;

import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.RideshareToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RideshareTokenStore {
    private static RideshareTokenStore instance;

    private WeakReference<Context> contextRef;
    private Map<String, RideshareToken> tokens = new HashMap<>();

    protected RideshareTokenStore(Context context) {
        EncryptedPreferences preferences = new EncryptedPreferences(context);
        try {
            // A missing entry reads as "[]", and an entry that fails to parse is removed from
            // storage.
            JSONArray list = new JSONArray(preferences.getString("rideshare_oauth_tokens", "[]"));
            for (int i = 0; i < list.length(); i++) {
                // Passes false because contextRef is still unset during construction.
                putToken(new RideshareToken(list.optJSONObject(i)), false);
            }
        } catch (JSONException e) {
            preferences.remove("rideshare_oauth_tokens");
        }
    }

    public synchronized static RideshareTokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new RideshareTokenStore(context);
        }
        // Each call replaces the weak context, so persist uses the latest caller's context and
        // does nothing once that context is collected.
        instance.contextRef = new WeakReference<>(context);
        return instance;
    }

    public String toJsonString() {
        JSONArray array = new JSONArray();
        // The array order follows HashMap iteration, not insertion order.
        for (String service : tokens.keySet()) {
            array.put(tokens.get(service).toJson());
        }
        return array.toString();
    }

    public void persist() {
        Context context = contextRef.get();
        if (context != null) {
            EncryptedPreferences prefs = new EncryptedPreferences(context);
            String value = toJsonString();
            prefs.put("rideshare_oauth_tokens", value);
            TransitLib.getInstance(context).initRideshareTokens(value);
        }
    }

    public void putToken(RideshareToken token, boolean persist) {
        tokens.put(token.getService(), token);
        if (persist) {
            persist();
        }
    }
}
