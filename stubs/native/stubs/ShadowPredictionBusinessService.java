package stubs;

import com.calvalio.droid.shared.model.cpp.FavoritePredictionResult;
import com.calvalio.droid.shared.model.cpp.Placemark;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.nearby.service.PredictionBusinessService's
 * native (where the user is likely headed): an upcoming calendar event with a place comes first;
 * else the saved favourites, home unless the user is already within 500 m of it, then work, then any
 * other favourite not where the user is. No candidate: no placemark.
 */
@Implements(className = "com.calvalio.droid.nearby.service.PredictionBusinessService", isInAndroidSdk = false)
public class ShadowPredictionBusinessService {
    /** FavoritePredictionResultOutcome's order: Calendar .. Guess (5). FavoriteType: HOME 1, WORK 2. */
    private static final int CALENDAR = 0, GUESS = 5, HOME = 1, WORK = 2;
    private static final double HERE_METERS = 500;

    @Implementation
    protected FavoritePredictionResult fetchFavoritePredictionResultWithEvents(String calendarEventsJsonString) {
        long now = System.currentTimeMillis();
        try {
            JSONArray events = new JSONObject(calendarEventsJsonString).optJSONArray("events");
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                if (e.has("lat") && e.optLong("timestamp_ms", -1) >= now) {
                    Placemark p = new Placemark(e.optString("name"), e.getDouble("lat"), e.getDouble("lng"));
                    return new FavoritePredictionResult(ShadowBasicViewModuleProtocolService.newHandle(), p, now, null, 1f, CALENDAR);
                }
            }
        } catch (Exception ignored) {
            // Unreadable events: predict from the favourites.
        }
        ShadowTransitLib.Fix here = ShadowTransitLib.location();
        ShadowTransitLib.Favorite best = null;
        for (int type : new int[]{HOME, WORK, -1}) {
            for (ShadowTransitLib.Favorite f : ShadowTransitLib.favorites()) {
                boolean typeMatches = type == -1 ? f.favoriteType() != HOME && f.favoriteType() != WORK : f.favoriteType() == type;
                boolean atIt = here != null && Feed.distance(here.lat(), here.lon(), f.lat(), f.lon()) < HERE_METERS;
                if (best == null && typeMatches && !atIt) best = f;
            }
        }
        Placemark p = best == null ? null : new Placemark(best.name(), best.lat(), best.lon(), best.favoriteType(), best.locationType());
        return new FavoritePredictionResult(ShadowBasicViewModuleProtocolService.newHandle(), p, now, null, p == null ? 0f : 0.5f, GUESS);
    }
}
