package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SettingItem;
import com.calvalio.droid.shared.model.cpp.SettingSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.settings.service.SettingService's natives
 * (the settings screen). The sections the native sends: "Favorites" (empty: the Java side adds
 * the favourite rows), "Transit near you" with one checkbox per mode of the Feed lines that stop within
 * 1 km of the start or end point given (-1 when there is none) and one per sharing system with a
 * station there (no such section when nothing is near), "GO" with the spoken directions (an expandable
 * row, partly checked when one output is muted, over one row per output: speaker and headphones, the
 * mute flags ShadowTransitLib's isSpeechMuted answers), "Accessibility" with the stop accessibility that
 * Nearby shows (ShadowTransitLib's getShowAccessibilityInfo), and "General": the theme row, described by
 * the theme mode the core keeps (ShadowTransitLib.getThemeMode), and the app colours row (the Java side
 * puts the units checkbox on top).
 * Each item has a handle, which is also its setting id (indent): settingItemToggle flips what it stands
 * for (a mode hidden or not, which Nearby reads through shows(); a sharing system on or off, the same set
 * ShadowTransitLib's toggleSharingSystem keeps; an output muted or not, both outputs for the spoken
 * directions row: muted unless both already are; the accessibility info), toggleExpanded flips an
 * expandable item. getFavoriteArray is the favourites ShadowTransitLib keeps.
 */
@Implements(className = "com.calvalio.droid.settings.service.SettingService", isInAndroidSdk = false)
public class ShadowSettingService {
    private static final double RADIUS_METERS = 1000;
    private static final Set<String> hiddenModes = new HashSet<>();
    private static final Set<Long> expanded = new HashSet<>();
    private static final Map<Long, String> handles = new HashMap<>(); // handle -> "mode:bus" / "system:7"
    private static final Map<String, Long> keys = new HashMap<>();
    private static long nextHandle = 1;

    /** Whether the user shows lines of this mode near them (Nearby leaves out the modes unticked here). */
    static boolean shows(String mode) {
        return !hiddenModes.contains(mode);
    }

    @Resetter
    public static void reset() {
        hiddenModes.clear(); expanded.clear(); handles.clear(); keys.clear();
        nextHandle = 1;
    }

    @Implementation
    protected static Placemark[] getFavoriteArray() {
        List<Placemark> out = new ArrayList<>();
        for (ShadowTransitLib.Favorite f : ShadowTransitLib.favorites()) {
            out.add(new Placemark(f.name(), f.lat(), f.lon(), f.favoriteType(), f.locationType()));
        }
        return out.toArray(new Placemark[0]);
    }

    @Implementation
    protected void getSettingsSection(double lat, double lng, double endLat, double endLng,
                                      CppValueCallback<SettingSection[]> completion) {
        Feed feed = Feed.get();
        List<SettingSection> sections = new ArrayList<>();
        sections.add(new SettingSection("Favorites", new SettingItem[0]));
        List<double[]> points = new ArrayList<>();
        if (lat != -1 || lng != -1) points.add(new double[]{lat, lng});
        if (endLat != -1 || endLng != -1) points.add(new double[]{endLat, endLng});
        Set<String> modes = new LinkedHashSet<>();
        for (Feed.Route r : feed.routes()) {
            for (Feed.Stop s : feed.stopsOf(r.id(), 0)) if (near(points, s.lat(), s.lon())) modes.add(r.mode());
        }
        List<SettingItem> items = new ArrayList<>();
        for (String mode : modes) {
            items.add(checkBox("mode:" + mode, mode.substring(0, 1).toUpperCase(Locale.ROOT) + mode.substring(1),
                    !hiddenModes.contains(mode)));
        }
        Set<Integer> disabled = ReflectionHelpers.getStaticField(ShadowTransitLib.class, "disabledSystems");
        for (Feed.SharingSystem sys : feed.sharingSystems()) {
            for (Feed.Station st : sys.stations()) {
                if (near(points, st.lat(), st.lon())) {
                    items.add(checkBox("system:" + sys.id(), sys.name(), !disabled.contains(sys.id())));
                    break;
                }
            }
        }
        if (!items.isEmpty()) sections.add(new SettingSection("Transit near you", items.toArray(new SettingItem[0])));
        boolean[] muted = ShadowTransitLib.speechMuted;
        SettingItem speaker = checkBox("speech:0", "Speaker", !muted[0]), headphones = checkBox("speech:1", "Headphones", !muted[1]);
        sections.add(new SettingSection("GO", new SettingItem[]{checkBox("speech", "Spoken directions",
                muted[0] && muted[1] ? SettingItem.CheckMode.UnChecked : muted[0] || muted[1] ? SettingItem.CheckMode.SemiChecked
                        : SettingItem.CheckMode.Checked, new SettingItem[]{speaker, headphones})}));
        sections.add(new SettingSection("Accessibility", new SettingItem[]{
                checkBox("accessibility", "Show stop accessibility in Nearby", ShadowTransitLib.accessibilityInfoShown())}));
        String[] themes = {"Automatic", "Light", "Dark"}; // ThemePolicy ordinals
        long theme = keys.computeIfAbsent("theme", k -> nextHandle++), accent = keys.computeIfAbsent("accent", k -> nextHandle++);
        sections.add(new SettingSection("General", new SettingItem[]{
                new SettingItem(theme, "Theme", "", themes[ShadowTransitLib.getThemeMode()], false, null, -1,
                        SettingItem.ItemType.ThemeOption.ordinal(), (int) theme, "Theme", ""),
                new SettingItem(accent, "App colours and icon", "", "", false, null, -1,
                        SettingItem.ItemType.AccentPicker.ordinal(), (int) accent, "App colours and icon", "")}));
        completion.onResponse(sections.toArray(new SettingSection[0]));
    }

    @Implementation
    protected void settingItemToggle(long item) {
        String key = handles.get(item);
        if (key == null) return;
        boolean[] muted = ShadowTransitLib.speechMuted;
        if (key.startsWith("mode:")) {
            String mode = key.substring(5);
            if (!hiddenModes.remove(mode)) hiddenModes.add(mode);
        } else if (key.startsWith("system:")) {
            Set<Integer> disabled = ReflectionHelpers.getStaticField(ShadowTransitLib.class, "disabledSystems");
            int id = Integer.parseInt(key.substring(7));
            if (!disabled.remove(id)) disabled.add(id);
        } else if (key.equals("speech")) {
            muted[0] = muted[1] = !(muted[0] && muted[1]);
        } else if (key.startsWith("speech:")) {
            int output = Integer.parseInt(key.substring(7));
            muted[output] = !muted[output];
        } else if (key.equals("accessibility")) {
            ShadowTransitLib.toggleShowAccessibilityInfo();
        }
    }

    @Implementation
    protected void toggleExpanded(long item) {
        if (!expanded.remove(item)) expanded.add(item);
    }

    @Implementation
    protected void cleanUp() {
    }

    private static boolean near(List<double[]> points, double lat, double lon) {
        for (double[] p : points) if (Feed.distance(p[0], p[1], lat, lon) <= RADIUS_METERS) return true;
        return false;
    }

    private static SettingItem checkBox(String key, String label, boolean checked) {
        return checkBox(key, label, checked ? SettingItem.CheckMode.Checked : SettingItem.CheckMode.UnChecked, null);
    }

    private static SettingItem checkBox(String key, String label, SettingItem.CheckMode mode, SettingItem[] children) {
        long handle = keys.computeIfAbsent(key, k -> nextHandle++);
        handles.put(handle, key);
        return new SettingItem(handle, label, "", "", expanded.contains(handle), children, mode.ordinal(),
                SettingItem.ItemType.CheckBox.ordinal(), (int) handle, label, children == null ? "" : "Turns all of them on or off");
    }
}
