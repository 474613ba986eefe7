package stubs;

import com.calvalio.droid.shared.model.cpp.AboutScreenConfiguration;
import com.calvalio.droid.shared.model.cpp.AboutScreenItem;
import com.calvalio.droid.shared.model.cpp.AboutScreenSection;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.about.service.AboutBusinessService's native
 * (the About screen's configuration). Always a "Contact" section (contact us; share) and the
 * powered-by footer; when the device's location (ShadowTransitLib.location()) is in Feed's region,
 * contact us carries the app's contact address for that city (its "email" extra: info@ and the city's
 * name as a host under example.org, the reserved domain the stand-in's endpoints use), a title naming
 * the city and a "Data" section naming the modes and the number of lines whose schedules the app shows
 * there. Outside it contact us has no address (the app then offers the store). Item types are
 * AboutScreenItem.ItemType ordinals.
 */
@Implements(className = "com.calvalio.droid.about.service.AboutBusinessService", isInAndroidSdk = false)
public class ShadowAboutBusinessService {

    @Implementation
    protected AboutScreenConfiguration loadAboutScreenConfiguration() {
        List<AboutScreenSection> sections = new ArrayList<>();
        ShadowTransitLib.Fix at = ShadowTransitLib.location();
        Feed feed = Feed.get();
        boolean inCity = at != null && feed.inRegion(at.lat(), at.lon());
        String host = Normalizer.normalize(feed.city, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT);
        sections.add(new AboutScreenSection("Contact", 0, new AboutScreenItem[]{
                new AboutScreenItem("Contact us", "icon-review", null, AboutScreenItem.ItemType.REVIEW.ordinal(),
                        inCity ? new String[]{"email"} : null, inCity ? new String[]{"info@" + host + ".example.org"} : null),
                item("Share the app", "icon-share", AboutScreenItem.ItemType.SHARE)}));
        String title = null;
        if (inCity) {
            title = "Transit in " + feed.city;
            Set<String> modes = new LinkedHashSet<>();
            for (Feed.Route r : feed.routes()) modes.add(r.mode());
            sections.add(new AboutScreenSection("Data", 0, new AboutScreenItem[]{
                    item("Schedules of " + feed.routes().size() + " " + feed.city + " lines (" + String.join(", ", modes) + ")",
                            "icon-info", AboutScreenItem.ItemType.LEGAL)}));
        }
        return new AboutScreenConfiguration("about", title, true, sections.toArray(new AboutScreenSection[0]));
    }

    private static AboutScreenItem item(String title, String icon, AboutScreenItem.ItemType type) {
        return new AboutScreenItem(title, icon, null, type.ordinal(), null, null);
    }
}
