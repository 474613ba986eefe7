/*
 * Carries the contents of a local notification, built either from explicit values or from a JSON
 * object. getActions turns the encoded action list into NotificationCompat actions. Each of those
 * actions targets RidingModeService, with the notification category as the intent action and the
 * chosen value as an extra. shouldShow suppresses the notification when a named app is installed,
 * and shouldShowInApp picks out the rideshare rating category.
 */
package com.calvalio.droid.shared.model.cpp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.calvalio.droid.shared.model.stats.InstalledApp;
import com.calvalio.droid.shared.service.RidingModeService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalNotification implements Serializable {

    private static final long serialVersionUID = -1000376986408565644L;
    private String identifier;
    private String title;
    private String body;
    private String soundName;
    private String payload;
    private String speechString;
    private String actions;
    private String category;
    private boolean shouldVibrate;
    private boolean silent;
    private String ignoreBundleId;

    public LocalNotification(String identifier, String title, String body, String soundName, String payload,
                             String actions, String category, String speechString, boolean shouldVibrate, boolean silent,
                             String ignoreBundleId) {
        this.identifier = identifier;
        this.title = title;
        this.body = body;
        this.soundName = soundName;
        this.payload = payload;
        this.speechString = speechString;
        this.actions = actions;
        this.category = category;
        this.shouldVibrate = shouldVibrate;
        this.silent = silent;
        this.ignoreBundleId = ignoreBundleId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalNotification)) return false;

        LocalNotification that = (LocalNotification) o;

        // Only identifier, title, body, payload, speechString and category are compared. Two
        // notifications that differ only in sound, actions, vibration, silence or ignoreBundleId
        // are therefore equal.
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        if (title != null ? !title.equals(that.title) : that.title != null)
            return false;
        if (body != null ? !body.equals(that.body) : that.body != null)
            return false;
        if (payload != null ? !payload.equals(that.payload) : that.payload != null)
            return false;
        if (speechString != null ? !speechString.equals(that.speechString) : that.speechString != null)
            return false;
        return category != null ? category.equals(that.category) : that.category == null;
    }

    public String getActions() {
        return actions;
    }

    public String getBody() {
        return body;
    }

    public String getCategory() {
        return category;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPayload() {
        return payload;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getSpeechString() {
        return speechString;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        // This starts at 31 plus the identifier hash, then folds in each later field as 31 *
        // result + hash, with 0 for null. It uses the same six fields as equals, which keeps equal
        // objects hashing equally.
        int result = 31 + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        result = 31 * result + (speechString != null ? speechString.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        return result;
    }

    public boolean isShouldVibrate() {
        return shouldVibrate;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean shouldShow(Context context) {
        // A null or empty ignoreBundleId always shows the notification. Otherwise it is shown only
        // when InstalledApp reports that package as not installed.
        return TextUtils.isEmpty(this.ignoreBundleId) || !InstalledApp.isInstalled(context, this.ignoreBundleId);
    }

    public boolean shouldShowInApp() {
        // This is an exact, case-sensitive match against the same string as
        // RIDING_MODE_RIDESHARE_RATING_AND_TRIP. category must be non-null here, which the JSON
        // constructor guarantees but the explicit constructor does not.
        return this.category.equals("riding_mode_rideshare_rating_and_tipping");
    }

    public List<NotificationCompat.Action> getActions(Context context) {
        // The actions field is a comma-separated list. For example, "Yes|1,No|0" yields two
        // actions titled Yes and No that carry the values "1" and "0". An entry that does not
        // split into exactly two parts, such as "Maybe" or "a|b|c", is skipped. An empty string
        // gives one empty entry, which is skipped, so the result is an empty list.
        String[] actions = this.actions.split(",");
        List<NotificationCompat.Action> notificationActions = new ArrayList<>();
        for (String action : actions) {
            // Each entry is "title|value"
            String[] actionTitleAndValue = action.split("\\|");
            if (actionTitleAndValue.length == 2) {
                Intent intent = new Intent(context, RidingModeService.class);
                intent.setAction(category);
                intent.putExtra("value", actionTitleAndValue[1]);
                // PendingIntent matching ignores extras, so intents that differ only in their
                // "value" extra would collapse into one unless they get different request codes.
                // The intent's hash code serves as that request code.
                PendingIntent pendingIntent = PendingIntent
                        .getService(context, intent.hashCode(), intent, 0);
                NotificationCompat.Action notificationAction = new
                        NotificationCompat.Action(0, actionTitleAndValue[0], pendingIntent);
                notificationActions.add(notificationAction);
            }
        }
        return notificationActions;
    }

    /**
     * Maps notification categories to their category strings. matches is an exact, case-sensitive
     * comparison against a channel id, and DEFAULT matches only the empty string.
     */
    public enum LocalNotificationCategory {
        DEFAULT(""), RIDING_MODE("go_mode"),
        RIDING_MODE_ALTERNATE_ROUTE("riding_mode_alternate_route"),
        RIDING_MODE_RIDESHARE_RATING_AND_TRIP("riding_mode_rideshare_rating_and_tipping");

        private String category;

        LocalNotificationCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public boolean matches(String channelID) {
            return this.category.equals(channelID);
        }
    }

    public LocalNotification(JSONObject json) {
        // optString yields "" for a missing key and optBoolean yields false. A notification built
        // from JSON therefore never holds null strings: a missing category or actions value
        // becomes empty, and a missing ignoreBundleId means the notification is always shown.
        identifier = json.optString("identifier");
        title = json.optString("title");
        body = json.optString("body");
        soundName = json.optString("soundName");
        payload = json.optString("payload");
        speechString = json.optString("speechString");
        actions = json.optString("actions");
        category = json.optString("category");
        shouldVibrate = json.optBoolean("shouldVibrate");
        silent = json.optBoolean("silent");
        ignoreBundleId = json.optString("ignoreBundleId");
    }
}
