/*
 * Holds the text, logo and action list of a package alert, built either from explicit values or
 * from a JSON object.
 */
package com.calvalio.droid.shared.model.cpp;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageAlertView implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String body;
    public boolean dismissable;
    public String logo;
    public String promoCode;
    public MapLayerAction[] actions;

    public PackageAlertView(String title, String logoImageName, String subtitle, int buttonColor, String promoCode, MapLayerAction[] actions) {
        this.actions = actions;
        this.body = subtitle;
        this.logo = logoImageName;
        this.title = title;
    }

    public PackageAlertView(JSONObject json) {
        title = json.optString("title");
        String subtitle = json.optString("subtitle");
        // Missing keys give empty strings: body falls back to subtitle, then to "".
        this.body = json.optString("body", subtitle);
        dismissable = json.optBoolean("dismissable");
        String logoInjected = json.optString("logo_image_name");
        // logo falls back to logo_image_name the same way.
        this.logo = json.optString("logo", logoInjected);
        int color = json.optInt("color");
        promoCode = json.optString("promo_code");
        String buttonTitle = json.optString("buttonTitle");
        JSONArray actions = json.optJSONArray("actions");

        // A missing or non-array actions value yields an empty array, so this constructor never
        // leaves actions null.
        if (actions != null) {
            this.actions = new MapLayerAction[actions.length()];
            for (int i = 0; i < actions.length(); ++i) {
                // optJSONObject gives null for entries that are not objects, and that null reaches
                // MapLayerAction.
                this.actions[i] = new MapLayerAction(actions.optJSONObject(i));
            }
        } else {
            this.actions = new MapLayerAction[0];
        }
    }
}
