package stubs;

import com.calvalio.droid.shared.model.cpp.ServiceState;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.data.js_package.JsPackageService's
 * getServiceState (job 11): the account state the operator's package last reported for the system
 * (TransitLib.setServiceState), read from its JSON (signed_in, can_unlock, can_auto_unlock,
 * can_purchase, plan names). No state reported: none (the layer offers no unlock or purchase).
 */
@Implements(className = "com.calvalio.droid.shared.data.js_package.JsPackageService", isInAndroidSdk = false)
public class ShadowJsPackageService {

    @Implementation
    protected ServiceState getServiceState(int systemId) {
        String json = ShadowTransitLib.serviceState(systemId);
        if (json == null) return null;
        try {
            JSONObject state = new JSONObject(json);
            return new ServiceState(state.optBoolean("signed_in"), state.optBoolean("can_unlock"),
                    state.optBoolean("can_auto_unlock"), state.optBoolean("can_purchase"),
                    state.optString("current_plan_name", null), state.optString("current_plan_subtitle", null),
                    null, state.optBoolean("includes_royale_bundle"));
        } catch (JSONException unreadable) {
            return null;
        }
    }
}
