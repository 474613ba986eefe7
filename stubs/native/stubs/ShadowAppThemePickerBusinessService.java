/*
 * Keeps the picked icon and colour as static indexes that every session shares and that reset sets
 * back to zero. Each session is registered through Protocols, and the result observable stores its
 * callback and posts a rebuilt AppTheme on the main looper. A tap runs its kept action only for a
 * Royale member, then sends the icon name and the colour as six-digit hex (0xFF0072BC gives
 * "#0072BC") to updateTheme before pushing again.
 */
package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.royale.AppTheme;
import com.calvalio.droid.shared.model.cpp.royale.AppThemeItem;
import com.calvalio.droid.shared.model.cpp.royale.AppThemeSection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.royale.service.AppThemePickerBusinessService's
 * natives (the app-theme picker). The picker offers the app icons and accent colours; the chosen
 * ones are kept for the run. Choosing is a Royale feature: a member's choice is applied through the
 * TransitLib.updateTheme upcall (icon alias and theme), anyone else gets the picker with a banner that
 * says so, and the choice is not taken.
 */
@Implements(className = "com.calvalio.droid.royale.service.AppThemePickerBusinessService", isInAndroidSdk = false)
public class ShadowAppThemePickerBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final String[] ICONS = {"default", "dark", "gold"};
    private static final int[] ICON_COLORS = {0xFF30B566, 0xFF1B1B1B, 0xFFF5B400};
    private static final String[] COLOR_NAMES = {"Green", "Blue", "Purple", "Red"};
    private static final int[] COLORS = {0xFF30B566, 0xFF0072BC, 0xFF7B2CBF, 0xFFE2231A};
    private static final int WHITE = 0xFFFFFFFF, INK = 0xFF1B1B1B;
    private static final Protocols<Session> sessions = new Protocols<>();
    private static int icon, color;

    private static final class Session extends Actions {
        CppValueCallback<AppTheme> callback;

        @Override
        public void prepareView() {
            push();
        }

        @Override
        public synchronized void userPerformedAction(long action) {
            Runnable r = actions.get(action);
            if (r == null || !ShadowTransitLib.isSubscribedToRoyale()) return;
            r.run();
            TransitLib.updateTheme(ICONS[icon], String.format("#%06X", COLORS[color] & 0xFFFFFF));
            push();
        }

        void push() {
            AppThemeItem[] icons = new AppThemeItem[ICONS.length];
            for (int i = 0; i < ICONS.length; i++) {
                final int k = i;
                icons[i] = new AppThemeItem(ICONS[i], new Colors(ICON_COLORS[i]), new Colors(WHITE), ICONS[i] + " icon",
                        action(ICONS[i], () -> icon = k), i == icon);
            }
            AppThemeItem[] colors = new AppThemeItem[COLORS.length];
            for (int i = 0; i < COLORS.length; i++) {
                final int k = i;
                colors[i] = new AppThemeItem(String.format("#%06X", COLORS[i] & 0xFFFFFF), new Colors(COLORS[i]), new Colors(WHITE),
                        COLOR_NAMES[i], action(COLOR_NAMES[i], () -> color = k), i == color);
            }
            Banner banner = ShadowTransitLib.isSubscribedToRoyale() ? null
                    : new Banner(0, "Themes are a Royale feature", "Become a Royale member to change the app's icon and colours.",
                    "transit://royale", null, new Colors(0xFFF5B400), new Colors(INK), false, 0);
            Colors accent = new Colors(COLORS[color]);
            AppTheme theme = new AppTheme(ICONS[icon], new Colors(ICON_COLORS[icon]), new Colors(WHITE), accent, new Colors(WHITE),
                    new Colors(WHITE), accent, "App icon", new AppThemeSection[]{new AppThemeSection("Icons", icons)}, "Colour",
                    new AppThemeSection[]{new AppThemeSection("Colours", colors)}, banner, -1);
            CppValueCallback<AppTheme> cb = callback;
            if (cb != null) post(() -> cb.onResponse(theme));
        }
    }

    @Implementation
    protected long createAppThemePickerInteractionProtocol(long handle, int interactions) {
        return sessions.open(new Session());
    }

    @Implementation
    protected void createAppThemeResultObservable(long handle, CppValueCallback<AppTheme> callback) {
        Session s = sessions.get(handle);
        if (s == null) return;
        s.callback = callback;
        s.push();
    }

    @Implementation
    protected void cleanUp(long handle) {
        sessions.close(handle);
    }

    @Resetter
    public static void reset() {
        sessions.clear();
        icon = color = 0;
        ShadowBasicViewModuleProtocolService.reset();
    }
}
