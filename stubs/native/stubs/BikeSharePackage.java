package stubs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the bike-sharing operator's JS package (Vélo Partage, system 7 of Feed),
 * played by JsPackageStandIn. Loaded, it paints its page white and drops the app's spinner; asked to
 * sign in (action=sign-in) it shows its sign-in page: a name is needed, an empty one is refused on the
 * page; a rider who signs in is reported to the app as the system's service state (signed in, may
 * unlock bikes; set-service-state) and to the core (a message), and the package exits once the app
 * has taken the state. Cancel exits without signing in.
 */
class BikeSharePackage extends JsPackageStandIn {
    private static final String NAME = "Name";

    @Override
    protected void load() {
        action("set-background-color", "#FFFFFF");
        action("dismiss-spinner");
        if ("sign-in".equals(query("action"))) {
            signInPage(null);
        } else {
            show("Vélo Partage");
            button("Close", () -> action("exit", null, null));
        }
    }

    private void signInPage(String notice) {
        String station = query("station_name");
        show("Vélo Partage", "Sign in to unlock bikes" + (station != null ? " at " + station : ""), notice);
        field(NAME);
        button("Sign in", this::signIn);
        button("Cancel", () -> action("exit", null, null));
    }

    private void signIn() {
        String rider = entered(NAME).trim();
        if (rider.isEmpty()) {
            signInPage("Enter your name to sign in.");
            return;
        }
        show("Vélo Partage", "Signed in as " + rider);
        try {
            bridge("postMessage", new JSONObject().put("type", "signed-in").put("rider", rider).toString());
            JSONObject state = new JSONObject().put("signed_in", true).put("can_unlock", true);
            action("set-service-state", new JSONObject().put("service_state", state), taken -> action("exit", null, null));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
