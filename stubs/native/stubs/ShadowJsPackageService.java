package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.layer.MapLayerActionHandler;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.ServiceState;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.SharingSystemIdentifier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for libtransitBgtfs behind JsPackageService's service-state natives (group N9, the account
 * state of the sharing and ticketing systems the ticket bar and the layers read): the core holds one
 * state per system, nothing known (all false) until it first refreshes it; a refresh asks the system's
 * handler for its layer state (what the getSdkServiceState upcall hands on) and keeps its signed_in and
 * can_purchase. The stand-in has no feed data to answer the refresh callback with, so it is not answered.
 * A state the operator's package reported (TransitLib.setServiceState: signed_in, can_unlock,
 * can_auto_unlock, can_purchase, plan names; job 11) comes first.
 */
@Implements(className = "com.calvalio.droid.shared.data.js_package.JsPackageService", isInAndroidSdk = false)
public class ShadowJsPackageService {
    private static final Map<Integer, ServiceState> states = new HashMap<>();
    @RealObject
    private Object handler;

    @Resetter
    public static void reset() {
        states.clear();
    }

    @Implementation
    protected ServiceState getServiceState(int systemId) {
        String json = ShadowTransitLib.serviceState(systemId);
        if (json != null) {
            try {
                JSONObject state = new JSONObject(json);
                return new ServiceState(state.optBoolean("signed_in"), state.optBoolean("can_unlock"),
                        state.optBoolean("can_auto_unlock"), state.optBoolean("can_purchase"),
                        state.optString("current_plan_name", null), state.optString("current_plan_subtitle", null),
                        null, state.optBoolean("includes_royale_bundle"));
            } catch (JSONException unreadable) {
                // an unreadable report: the core keeps what it held
            }
        }
        return states.computeIfAbsent(systemId, id -> new ServiceState());
    }

    @Implementation
    protected void updateServiceState(int systemId, CppValueCallback<SharingSystemFeed> callback) {
        ((MapLayerActionHandler) handler).getLayerState(new MapLayer(new SharingSystemIdentifier(systemId, -1, null), ""))
                .subscribe((json, error) -> {
                    if (error != null) return;
                    JSONObject state = new JSONObject(json);
                    states.put(systemId, new ServiceState(state.optBoolean("signed_in"), false, false, state.optBoolean("can_purchase"),
                            "", "", new MapLayerAction[0], false));
                });
    }

    /** Refreshes each system the core holds a state for whose handler this is (its layer state answers). */
    @Implementation
    protected void updateServiceStates(CppValueCallback<SharingSystemFeed> callback) {
        for (int systemId : states.keySet().toArray(new Integer[0])) {
            try {
                updateServiceState(systemId, callback);
            } catch (RuntimeException notThisHandlers) {
                // a handler without layer states (the plain JS package layer) knows nothing of the system
            }
        }
    }
}
