package tracking;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsClient;

/**
 * Tracks the links a user taps or long-presses in the about screen: each one is told to the
 * analytics client as a "Link Tapped" event carrying the link.
 */
public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void handleLink(String link) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("link", link);
        } catch (JSONException ignored) {
        }
        AnalyticsClient.getInstance().sendEvent("Link Tapped", properties);
    }
}
