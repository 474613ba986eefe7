package stubs;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;
import com.calvalio.droid.shared.model.cpp.TicketModel;
import com.calvalio.droid.ticketing.TicketingBusinessService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.core.service.MapBusinessService's
 * natives that the map's placemarks use: a layer per sharing system of Feed, and
 * its stations inside the map's bounds as placemarks with the actions the system offers (sign in to
 * the operator, unlock a bike where one is docked, directions; the app's layer shows those its
 * service state allows). A system the user switched off shows none. All the feed's systems are local
 * (the app sets up their handlers), and the core refreshes their states when the app starts observing
 * them (ShadowJsPackageService). A ticketing system (no stations) has no placemarks: its actions are the
 * ticket bar's (buy tickets, or show the user's first ticket: an active one, else the first kind held,
 * with its count) and the profile's (sign in, then the account's history).
 */
@Implements(className = "com.calvalio.droid.shared.core.service.MapBusinessService", isInAndroidSdk = false)
public class ShadowMapBusinessService {

    static String identifier(Feed.SharingSystem s) {
        return "{\"system_id\":" + s.id() + ",\"parent_id\":-1,\"service_id\":\"" + s.slug() + "\"}";
    }

    /** The layer of a feed system, up to date now (updated every minute); null for an unknown id. */
    @Implementation
    protected static MapLayer getMapLayer(int id) {
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) {
            if (s.id() == id) {
                return new MapLayer(identifier(s), s.name(), 60, 0, 0, System.currentTimeMillis() / 1000,
                        new Colors(s.color()), new Colors(0xFFFFFFFF), "", "", "", 1);
            }
        }
        return null;
    }

    /** The feed's stations are known at once: nothing to load before updateBounds. */
    @Implementation
    protected void initMapLayersPlacemarks(boolean forceRefresh, double north, double east, double south, double west, CppEmptyCallback callback) {
        callback.onResponse();
    }

    @Implementation
    protected MapLayerPlacemark[] updateBounds(double north, double east, double south, double west, float mapZoom, int zoomLevel) {
        List<MapLayerPlacemark> out = new ArrayList<>();
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) {
            if (!isEnabled(s.id())) continue;
            for (Feed.Station st : s.stations()) {
                if (st.lat() > north || st.lat() < south || st.lon() > east || st.lon() < west) continue;
                List<MapLayerAction> actions = new ArrayList<>();
                actions.add(new MapLayerAction(ActionType.SIGN_IN, "Sign in"));
                if (st.bikes() > 0) actions.add(new MapLayerAction(ActionType.UNLOCK, "Unlock a bike"));
                actions.add(new MapLayerAction(ActionType.DIRECTION_TO_HERE, "Directions"));
                out.add(new MapLayerPlacemark(st.id(), st.name(), st.lat(), st.lon(), st.name(),
                        st.bikes() + " bikes, " + st.docks() + " docks", 0, "", new Colors(s.color()), new Colors(0xFFFFFFFF), 0, new Colors(0xFF5A5A5A),
                        0, 0, "pin", null, null, null, 0, actions.toArray(new MapLayerAction[0]), st.id(), null,
                        identifier(s), 0, false, false, System.currentTimeMillis() / 1000, null, 0, 0));
            }
        }
        return out.toArray(new MapLayerPlacemark[0]);
    }

    @Implementation
    protected void getSharingSystemById(int id, CppValueCallback<SharingSystemFeed> callback) {
        for (SharingSystemFeed feed : new ShadowTransitLib().getSharingSystems()) {
            if (feed.getIdentifier().getSystemId() == id) {
                callback.onResponse(feed);
                return;
            }
        }
        callback.onResponse(null);
    }

    @Implementation
    protected void getSharingSystemBySlug(String slug, CppValueCallback<SharingSystemFeed> callback) {
        for (SharingSystemFeed feed : new ShadowTransitLib().getSharingSystems()) {
            if (feed.getSlug().equals(slug)) {
                callback.onResponse(feed);
                return;
            }
        }
        callback.onResponse(null);
    }

    /** The feed's enabled systems, all in its city; then the core refreshes their states (and a ticketing system's ticket bar). */
    @Implementation
    protected void addLocalMapLayerIdentifiersObserver(CppValueCallback<String[]> callback) {
        List<String> local = new ArrayList<>();
        for (Feed.SharingSystem s : Feed.get().sharingSystems()) if (isEnabled(s.id())) local.add(identifier(s));
        ShadowBasicViewModuleProtocolService.post(() -> {
            callback.onResponse(local.toArray(new String[0]));
            for (Feed.SharingSystem s : Feed.get().sharingSystems()) if (isEnabled(s.id())) ShadowJsPackageService.refresh(s, null);
        });
    }

    @Implementation
    protected void removeLocalMapLayersObserver() {
    }

    /** What the profile's cell of the system offers: a ticketing account signs in, then shows its history. */
    static MapLayerAction[] profileActions(Feed.SharingSystem s, boolean signedIn) {
        if (!s.tickets()) return new MapLayerAction[0];
        return new MapLayerAction[]{signedIn ? new MapLayerAction(ActionType.SHOW_ACCOUNT_HISTORY, "Account history")
                : new MapLayerAction(ActionType.SIGN_IN, "Sign in")};
    }

    /** The ticket bar from the system's state: its first ticket (active ones come first) with its count, else a purchase. */
    static void ticketBar(Feed.SharingSystem s, JSONObject state) {
        try {
            JSONArray tickets = state.optJSONArray("tickets");
            JSONObject ticket = tickets != null && tickets.length() > 0 ? tickets.getJSONObject(0) : null;
            Colors brand = new Colors(s.color()), white = new Colors(0xFFFFFFFF);
            JSONObject appearance = new JSONObject().put("color", "FFFFFF").put("text_color", "FFFFFF") // white on the brand's colour
                    .put("supported_layouts", new JSONArray().put("rectangle"));
            TicketModel model;
            if (ticket == null) {
                model = new TicketModel("", identifier(s), false, s.name(), "", brand, white, white, white, brand, new MapLayerAction[]{
                        new MapLayerAction(new JSONObject().put("id", ActionType.PURCHASE.getId()).put("title", "Buy tickets").put("appearance", appearance))},
                        0, s.name() + ", buy tickets");
            } else {
                int count = ticket.optInt("count", 1);
                String subtitle = ticket.optBoolean("active") ? ticket.optString("subtitle") : count > 1 ? count + " tickets" : "1 ticket";
                model = new TicketModel(ticket.getString("id"), identifier(s), ticket.optBoolean("active"), ticket.optString("title"), subtitle,
                        brand, white, white, white, brand, new MapLayerAction[]{new MapLayerAction(new JSONObject().put("id", ActionType.SDK_SHOW_PASS.getId())
                        .put("title", "Show").put("params", new JSONObject().put("ticket_id", ticket.getString("id"))).put("appearance", appearance))},
                        count, ticket.optString("title") + ", " + subtitle);
            }
            for (SharingSystemFeed feed : new ShadowTransitLib().getSharingSystems()) {
                if (feed.getIdentifier().getSystemId() == s.id()) TicketingBusinessService.updateTicketBar(feed, model);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean isEnabled(int systemId) {
        for (SharingSystemFeed feed : new ShadowTransitLib().getSharingSystems()) {
            if (feed.getIdentifier().getSystemId() == systemId) return feed.isEnabled();
        }
        return false;
    }
}
