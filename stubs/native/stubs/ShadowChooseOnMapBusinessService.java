/*
 * Shares the Searches session of the search that opened it, because the new handle is aliased to
 * that session. The chosen placemark is parsed from JSON and passed to the session's choose, and
 * then a Dismiss is posted to the map's navigation callback.
 */
package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapBar;
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapModel;
import com.calvalio.droid.shared.model.cpp.choose_on_map.ChooseOnMapPin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.choose_on_map.service.ChooseOnMapBusinessService's
 * natives: the map opens on the user's location (or the feed's first stop without one); the point
 * sent back fills the field of the search the map was opened from (Searches), then the map closes.
 */
@Implements(className = "com.calvalio.droid.choose_on_map.service.ChooseOnMapBusinessService", isInAndroidSdk = false)
public class ShadowChooseOnMapBusinessService extends ShadowBasicViewModuleProtocolService {

    @Implementation
    protected long createChooseOnMapProtocolFromContext(long protocol) {
        Searches.Session s = Searches.of(protocol);
        long handle = ShadowBasicViewModuleProtocolService.newHandle();
        Searches.alias(handle, s);
        return handle;
    }

    @Implementation
    protected void createChooseOnMapViewModelObservable(long protocol, CppValueCallback<ChooseOnMapModel> observer) {
        Searches.Session s = Searches.of(protocol);
        ShadowTransitLib.Fix here = ShadowTransitLib.location();
        Feed.Stop first = Feed.get().stops().get(0);
        Placemark start = here != null ? new Placemark("", here.lat(), here.lon()) : new Placemark(first.name(), first.lat(), first.lon());
        String field = s.active == 0 ? "Set as starting point" : "Set as destination";
        ChooseOnMapModel model = new ChooseOnMapModel(new ChooseOnMapPin("pin", new Colors(Searches.GREEN), 1),
                new ChooseOnMapBar("Move the map to the place", field, new Colors(Searches.WHITE), new Colors(Searches.TEXT),
                        new ImageViewModel(0, "checkmark", new Colors(Searches.TEXT), null, false, 24, 0, 1.0)),
                start);
        post(() -> observer.onResponse(model));
    }

    @Implementation
    protected void createNavigationEventObservable(long protocol, CppTwoValueCallback<String, Long> observer) {
        Searches.of(protocol).mapNavigation = observer;
    }

    @Implementation
    protected void sendSelectedPlacemark(long protocol, String placemarkJson) {
        Searches.Session s = Searches.of(protocol);
        Placemark p = ShadowSearchBusinessService.placemark(placemarkJson);
        if (p == null) return;
        s.choose(ShadowSearchBusinessService.point(p));
        CppTwoValueCallback<String, Long> nav = s.mapNavigation;
        if (nav != null) post(() -> nav.onResponse("Dismiss", 0L));
    }

    @Implementation
    protected void cleanUp(long protocol) {
    }
}
