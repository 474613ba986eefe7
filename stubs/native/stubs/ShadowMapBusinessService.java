package stubs;

import com.calvalio.droid.shared.core.service.CppEmptyCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.ActionType;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.core.service.MapBusinessService's
 * natives that the map's placemarks use (group N3, job 11): a layer per sharing system of Feed, and
 * its stations inside the map's bounds as placemarks with the actions the system offers (sign in to
 * the operator, unlock a bike where one is docked, directions; the app's layer shows those its
 * service state allows). A system the user switched off shows none.
 */
@Implements(className = "com.calvalio.droid.shared.core.service.MapBusinessService", isInAndroidSdk = false)
public class ShadowMapBusinessService {

    private static String identifier(Feed.SharingSystem s) {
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

    private static boolean isEnabled(int systemId) {
        for (SharingSystemFeed feed : new ShadowTransitLib().getSharingSystems()) {
            if (feed.getIdentifier().getSystemId() == systemId) return feed.isEnabled();
        }
        return false;
    }
}
