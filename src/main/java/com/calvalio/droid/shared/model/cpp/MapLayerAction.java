/*
 * Models one action offered on a map layer item, built either by parsing a JSON object or by the
 * static factories that fill in the title and colours from Android resources. The JSON constructor
 * reads the type, text, arguments, params, conditions and appearance, then derives the alert view
 * from the params it just read. isValid returns true only when every MapLayerCondition validates
 * against the placemark position, the current location and the given layers. params is a
 * JSONObject, which is not Serializable, so writeObject and readObject carry it as a JSON string.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.layer.SharingLoginLayer;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapLayerAction implements Serializable {

    private static final long serialVersionUID = -2352481949475407828L;
    private String packagePath;
    protected ActionType type;
    /**
     * Transient because JSONObject cannot go through default serialization; writeObject and
     * readObject carry it as its string form instead.
     */
    protected transient JSONObject params;
    protected PackageAlertView alertView;
    /**
     * Stays null for the non-JSON constructors, which is why isValid checks for null before
     * looping.
     */
    protected MapLayerCondition[] conditions;
    protected String icon;
    protected String title;
    protected int textColor;
    protected int color;
    /**
     * Starts empty and is replaced only when the JSON has an "args" array, so getArgs returns an
     * empty array rather than null for every constructor.
     */
    protected String[] args = new String[0];
    protected List<String> supportedLayouts = new ArrayList<>();

    /**
     * Set only by the JSON constructor, where optString yields "" when the key is absent; null for
     * the other constructors.
     */
    private String requestGuid;
    /**
     * Only setMenuId writes this, so it is 0 until set.
     */
    private int menuId;
    private String rightAccessoryTitle;

    public MapLayerAction() {
    }

    public MapLayerAction(ActionType type) {
        this.type = type;
    }

    public MapLayerAction(ActionType type, String title) {
        this.type = type;
        this.title = title;
    }

    public MapLayerAction(ActionType type, JSONObject params) {
        this.type = type;
        this.params = params;
    }

    public MapLayerAction(String data) throws JSONException {
        this(new JSONObject(data));
    }

    public MapLayerAction(JSONObject json) {
        // optString returns "" for a missing key, so a JSON-built action has an empty title and
        // icon rather than null when those keys are absent.
        type = ActionType.getAction(json.optString("id"));
        title = json.optString("title");
        icon = json.optString("icon");

        final JSONArray jsonArgs = json.optJSONArray("args");
        if (jsonArgs != null) {
            args = new String[jsonArgs.length()];
            for (int i = 0; i < jsonArgs.length(); ++i) {
                // optString converts a non-string entry to its string form, so an entry of 5
                // becomes "5".
                args[i] = jsonArgs.optString(i);
            }
        }

        // Must be assigned before initAlertView runs, because that method reads params.
        params = json.optJSONObject("params");

        initAlertView();
        requestGuid = json.optString("request_guid");

        final JSONArray jsonConditions = json.optJSONArray("conditions");
        if (jsonConditions != null) {
            conditions = new MapLayerCondition[jsonConditions.length()];
            for (int i = 0; i < conditions.length; i++) {
                // optJSONObject gives null for an entry that is not an object, and that null is
                // handed straight to the MapLayerCondition constructor.
                conditions[i] = new MapLayerCondition(jsonConditions.optJSONObject(i));
            }
        } else {
            // An empty array rather than null, so isValid on a JSON-built action with no
            // conditions loops over nothing and returns true.
            conditions = new MapLayerCondition[0];
        }

        final JSONObject appearance = json.optJSONObject("appearance");
        if (appearance != null) {
            // The colour is sent as hex without "#", for example "FF0000" becomes "#FF0000", which
            // is opaque red. A missing key falls back to white, and malformed text makes
            // Color.parseColor throw out of the constructor. Without "appearance", both colours
            // stay 0.
            color = Color.parseColor("#" + appearance.optString("color", "FFFFFF"));
            textColor = Color.parseColor("#" + appearance.optString("text_color", "000000"));

            final JSONArray layouts = appearance.optJSONArray("supported_layouts");
            if (layouts != null) {
                for (int i = 0; i < layouts.length(); ++i) {
                    supportedLayouts.add(layouts.optString(i));
                }
            }
        }

        rightAccessoryTitle = json.optString("right_accessory_title");
    }

    // Params either hold a nested "alert_view" or describe the alert directly
    private void initAlertView() {
        if (params != null) {
            // A nested "alert_view" takes precedence. If params has none of the three keys,
            // alertView stays null.
            if (params.has("alert_view")) {
                alertView = new PackageAlertView(params.optJSONObject("alert_view"));
            } else if (params.has("title") || params.has("actions")) {
                alertView = new PackageAlertView(params);
            }
        }
    }

    static MapLayerAction createCancelBooking(final Context context) {
        MapLayerAction mapLayerAction = new MapLayerAction(ActionType.CANCEL_BOOKING, context.getString(R.string.cancel_reservation));
        mapLayerAction.color = androidx.core.content.ContextCompat.getColor(context, R.color.negative);
        mapLayerAction.textColor = androidx.core.content.ContextCompat.getColor(context, R.color.white);
        return mapLayerAction;
    }

    /**
     * Unlike the other two factories, this one leaves color at 0 and sets only the text colour.
     */
    static MapLayerAction createUnlockCar(final Context context) {
        MapLayerAction mapLayerAction = new MapLayerAction(ActionType.UNLOCK, context.getString(R.string.unlock_vehicle));
        mapLayerAction.textColor = androidx.core.content.ContextCompat.getColor(context, R.color.white);
        return mapLayerAction;
    }

    public static MapLayerAction createLockCar(final Context context) {
        MapLayerAction mapLayerAction = new MapLayerAction(ActionType.LOCK, context.getString(R.string.end_trip));
        mapLayerAction.color = androidx.core.content.ContextCompat.getColor(context, R.color.negative);
        mapLayerAction.textColor = androidx.core.content.ContextCompat.getColor(context, R.color.white);
        return mapLayerAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapLayerAction)) return false;

        MapLayerAction action = (MapLayerAction) o;

        // Equality covers only type, title, icon, args and conditions. Params, colours, alert
        // view, request id and layouts are ignored, so actions differing only in those compare
        // equal.
        if (type != null ? type != action.type : action.type != null) return false;
        if (!Objects.equals(title, action.title)) return false;
        if (!Objects.equals(icon, action.icon)) return false;
        if (!Arrays.equals(args, action.args)) return false;
        return Arrays.equals(conditions, action.conditions);

    }

    @Override
    public int hashCode() {
        // Hashes type.id instead of the enum constant itself, so the value does not depend on enum
        // identity. It stays consistent with equals, because equal types share an id.
        int result = 31 + (type != null ? type.id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(args);
        result = 31 * result + Arrays.hashCode(conditions);
        return result;
    }

    public boolean isValid(final Context context, Placemark placemark, LatLng location, SharingLoginLayer sharingLoginLayer, MapLayer mapLayer) {
        if (this.conditions != null) {
            for (MapLayerCondition condition : conditions) {
                // A null placemark passes a null position to each condition. The loop stops at the
                // first condition that fails.
                if (!condition.validate(context, placemark != null ? placemark.getLatLng() : null, location, sharingLoginLayer, mapLayer)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void extractParamsFromDeepLink(String url) {
        try {
            params = new JSONObject();
            params.put("url", url);

            final Uri uri = Uri.parse(url);
            final String action = uri.getQueryParameter("action");
            if (!TextUtils.isEmpty(action)) {
                final JSONObject payload = new JSONObject();
                params.put("method", action);
                params.put("payload", payload);

                for (String key: uri.getQueryParameterNames()) {
                    if (!"action".equals(key)) {
                        payload.put(key, uri.getQueryParameter(key));
                    }
                }
            }
        } catch (JSONException e) {
            // On failure the stack trace is printed and params keeps whatever was put before the
            // error.
            e.printStackTrace();
        }
    }

    public PackageAlertView getAlertView() {
        return alertView;
    }

    public String[] getArgs() {
        return args;
    }

    public int getColor() {
        return color;
    }

    public MapLayerCondition[] getConditions() {
        return conditions;
    }

    public String getIcon() {
        return icon;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getRequestGuid() {
        return requestGuid;
    }

    public String getRightAccessoryTitle() {
        return rightAccessoryTitle;
    }

    public List<String> getSupportedLayouts() {
        return supportedLayouts;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public ActionType getType() {
        return type;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    /**
     * Malformed JSON prints the stack trace and leaves the previous params in place. alertView is
     * not rebuilt from the new params.
     */
    public void setParams(String params) {
        try {
            this.params = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Writes null when params is unset; readObject must read this extra object in the same
        // position.
        out.writeObject(params != null ? params.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        final String json = (String) in.readObject();
        if (json != null) {
            try {
                params = new JSONObject(json);
            } catch (JSONException e) {
                // Converting the parse error into InvalidObjectException makes deserialization
                // fail instead of producing an object with partial params.
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }
}
