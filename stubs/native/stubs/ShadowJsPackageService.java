package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.ServiceState;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for libtransitBgtfs behind JsPackageService's service-state natives (the account
 * state of the sharing and ticketing systems the ticket bar and the layers read): the core holds one
 * state per system, nothing known (all false) until it first refreshes it; a refresh asks the app for
 * the system's layer state through the getSdkServiceState upcall (which the system's own handler
 * answers) and keeps its signed_in and can_purchase, with the profile actions the core offers for the
 * system (ShadowMapBusinessService); a ticketing system's state also sets its ticket bar. The refresh
 * callback gets the system's feed. A state the operator's package reported (TransitLib.setServiceState:
 * signed_in, can_unlock, can_auto_unlock, can_purchase, plan names) comes first.
 */
@Implements(className = "com.calvalio.droid.shared.data.js_package.JsPackageService", isInAndroidSdk = false)
public class ShadowJsPackageService {
    private static final Map<Integer, ServiceState> states = new ConcurrentHashMap<>();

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
        return states.computeIfAbsent(systemId, id -> new ServiceState(false, false, false, false, null, null, new MapLayerAction[0], false));
    }

    @Implementation
    protected void updateServiceState(int systemId, CppValueCallback<SharingSystemFeed> callback) {
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) {
            if (s.id() == systemId) refresh(s, callback);
        }
    }

    /** Refreshes each system of the feed. */
    @Implementation
    protected void updateServiceStates(CppValueCallback<SharingSystemFeed> callback) {
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) refresh(s, callback);
    }

    /** Asks the app for the system's state (getSdkServiceState) and keeps it; "{}" (its handler failed) keeps what the core held. */
    static void refresh(Feed.SharingSystem s, CppValueCallback<SharingSystemFeed> callback) {
        long reply = ShadowTransitLib.expectReply(json -> ShadowBasicViewModuleProtocolService.post(() -> {
            JSONObject state;
            try {
                state = new JSONObject(json);
            } catch (JSONException unreadable) {
                return;
            }
            if (state.length() == 0) return;
            boolean signedIn = state.optBoolean("signed_in");
            states.put(s.id(), new ServiceState(signedIn, false, false, state.optBoolean("can_purchase"), "", "",
                    ShadowMapBusinessService.profileActions(s, signedIn), false));
            if (s.tickets()) ShadowMapBusinessService.ticketBar(s, state);
            for (SharingSystemFeed feed : new ShadowTransitLib().getSharingSystems()) {
                if (callback != null && feed.getIdentifier().getSystemId() == s.id()) callback.onResponse(feed);
            }
        }));
        TransitLib.getSdkServiceState(ShadowMapBusinessService.identifier(s), reply);
    }
}
