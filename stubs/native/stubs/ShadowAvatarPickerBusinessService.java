/*
 * Each session starts from ShadowRoyaleUtils' saved emoji, colour and nickname and keeps its draft
 * in fields. Every change (an emoji or colour tap, updateUsername, search or shuffle) rebuilds all
 * three models in push and posts them on the main looper to whichever of the general, colours and
 * emojis callbacks are set. Search keeps only sections whose lower-cased name contains the trimmed
 * text, so "ani" leaves Animals. The shuffle list still holds all twelve emojis, each paired with
 * NICKNAMES by its position modulo five. Done, when offered, checks membership again before
 * saving, then posts a Dismiss with a fresh context handle.
 */
package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Banner;
import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ImageViewModel;
import com.calvalio.droid.shared.model.cpp.SimpleAlert;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;
import com.calvalio.droid.shared.model.cpp.royale.AvatarPicker;
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerColors;
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerEmojiCategory;
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerEmojis;
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerItem;
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.royale.service.AvatarPickerBusinessService's
 * natives (the avatar picker). The picker offers emoji sections (filtered by the search text on
 * the section's name), the chosen emoji in each avatar colour, a nickname to edit or shuffle, and Done.
 * Choices are a draft until Done, which saves them as the user's avatar (ShadowRoyaleUtils) and
 * dismisses. Saving is a Royale feature: for anyone else Done is not offered and a banner says so.
 */
@Implements(className = "com.calvalio.droid.royale.service.AvatarPickerBusinessService", isInAndroidSdk = false)
public class ShadowAvatarPickerBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final String[] SECTIONS = {"Transit", "Faces", "Animals"};
    private static final String[][] EMOJIS = {{"🚌", "🚇", "🚲", "🚶"}, {"🙂", "😎", "🤓", "🥳"}, {"🐱", "🐶", "🦊", "🐼"}};
    private static final String[] NICKNAMES = {"Rider", "Night Owl", "Early Bird", "Metro Fan", "Bus Buff"};
    private static final Protocols<Session> sessions = new Protocols<>();

    private static final class Session extends Actions {
        String emoji = ShadowRoyaleUtils.emoji, name = ShadowRoyaleUtils.username, search = "";
        int color = ShadowRoyaleUtils.color, shuffles;
        CppValueCallback<AvatarPicker> general;
        CppValueCallback<AvatarPickerColors> colors;
        CppValueCallback<AvatarPickerEmojis> emojis;

        @Override
        public void prepareView() {
            push();
        }

        void push() {
            boolean member = ShadowTransitLib.isSubscribedToRoyale();
            List<AvatarPickerSection> sections = new ArrayList<>();
            List<AvatarPickerEmojiCategory> categories = new ArrayList<>();
            List<String> all = new ArrayList<>();
            int selectedSection = -1, selectedItem = -1;
            for (int s = 0; s < SECTIONS.length; s++) {
                for (String e : EMOJIS[s]) all.add(e + "|" + NICKNAMES[all.size() % NICKNAMES.length]); // the avatars the picker shuffles through, "emoji|nickname"
                if (!SECTIONS[s].toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
                AvatarPickerItem[] items = new AvatarPickerItem[EMOJIS[s].length];
                for (int i = 0; i < items.length; i++) {
                    String e = EMOJIS[s][i];
                    items[i] = new AvatarPickerItem(e, action(e, () -> { emoji = e; push(); }), new AvatarPickerItem[0], 0);
                    if (e.equals(emoji)) {
                        selectedSection = sections.size();
                        selectedItem = i;
                    }
                }
                sections.add(new AvatarPickerSection(SECTIONS[s], items));
                categories.add(new AvatarPickerEmojiCategory(SECTIONS[s],
                        new ImageViewModel(1, "icon_placeholder", null, null, false, 0, 0, 1.0)));
            }
            Avatar[] colored = new Avatar[ShadowRoyaleUtils.COLORS.length];
            for (int c = 0; c < colored.length; c++) {
                final int k = c;
                colored[c] = ShadowRoyaleUtils.avatar(emoji, c, member, action("colour " + k, () -> { color = k; push(); }));
            }
            Banner banner = member ? null : new Banner(0, "Avatars are a Royale feature",
                    "Become a Royale member to save your avatar.", "transit://royale", null, new Colors(0xFFF5B400),
                    new Colors(0xFF1B1B1B), false, 0);
            Colors accent = new Colors(ShadowRoyaleUtils.COLORS[color]);
            AvatarPickerColors colorsModel = new AvatarPickerColors(banner, -1, color, colored, accent, new Colors(0x22000000), new Colors(0xFFFFFFFF));
            AvatarPickerEmojis emojisModel = new AvatarPickerEmojis(selectedSection, selectedItem,
                    sections.toArray(new AvatarPickerSection[0]), categories.toArray(new AvatarPickerEmojiCategory[0]));
            long done = member ? action("done", () -> {
                if (!ShadowTransitLib.isSubscribedToRoyale()) return; // an old Done, offered before the membership ended
                ShadowRoyaleUtils.emoji = emoji;
                ShadowRoyaleUtils.color = color;
                ShadowRoyaleUtils.username = name;
                navigate("Dismiss", newHandle());
            }) : -1;
            AvatarPicker picker = new AvatarPicker(name, all.toArray(new String[0]), false, -1,
                    action("shuffle", () -> { name = NICKNAMES[++shuffles % NICKNAMES.length]; push(); }), done);
            CppValueCallback<AvatarPicker> g = general;
            CppValueCallback<AvatarPickerColors> c = colors;
            CppValueCallback<AvatarPickerEmojis> e = emojis;
            post(() -> {
                if (g != null) g.onResponse(picker);
                if (c != null) c.onResponse(colorsModel);
                if (e != null) e.onResponse(emojisModel);
            });
        }
    }

    @Implementation
    protected long createAvatarPickerInteractionProtocol(long handle, int interactions) {
        return sessions.open(new Session());
    }

    @Implementation
    protected void createAvatarPickerGeneralResultObservable(long handle, CppValueCallback<AvatarPicker> callback) {
        Session s = sessions.get(handle);
        if (s == null) return;
        s.general = callback;
        s.push();
    }

    @Implementation
    protected void createAvatarPickerColorsResultObservable(long handle, CppValueCallback<AvatarPickerColors> callback) {
        Session s = sessions.get(handle);
        if (s == null) return;
        s.colors = callback;
        s.push();
    }

    @Implementation
    protected void createAvatarPickerEmojisResultObservable(long handle, CppValueCallback<AvatarPickerEmojis> callback) {
        Session s = sessions.get(handle);
        if (s == null) return;
        s.emojis = callback;
        s.push();
    }

    @Implementation
    protected void createNavigationEventObservable(long handle, CppTwoValueCallback<String, Long> callback) {
        Session s = sessions.get(handle);
        if (s != null) s.navigation = callback;
    }

    @Implementation
    protected void updateUsername(long handle, String value) {
        Session s = sessions.get(handle);
        if (s == null) return;
        s.name = value;
        s.push();
    }

    @Implementation
    protected void search(long handle, String value) {
        Session s = sessions.get(handle);
        if (s == null) return;
        s.search = value == null ? "" : value.trim();
        s.push();
    }

    /** The picker raises no alert of its own. */
    @Implementation
    protected SimpleAlert getAlert(long contextRef) {
        return null;
    }

    @Implementation
    protected void cleanUp(long handle) {
        sessions.close(handle);
    }

    @Resetter
    public static void reset() {
        sessions.clear();
        ShadowBasicViewModuleProtocolService.reset();
    }
}
