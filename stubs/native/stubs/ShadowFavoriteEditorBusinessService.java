/*
 * A context from createContextFromPlacemark, or one opened through FavoriteEditors.open, holds an
 * Editor. createProtocolWithContext maps a new protocol handle to that same Editor, and lookups
 * try the protocol map first and then the context map. An Editor counts any favourite within one
 * distance unit of its place as already saved, so saving replaces that favourite. push hands both
 * models to the main looper. The icon list leaves out the first FavoriteType, so type 3 is
 * selected as index 2.
 */
package stubs;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;
import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.FavoriteEditor;
import com.calvalio.droid.shared.model.cpp.FavoriteEditorItem;
import com.calvalio.droid.shared.model.cpp.FavoriteEditorList;
import com.calvalio.droid.shared.model.cpp.Placemark;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.favorite.service.FavoriteEditorBusinessService's
 * natives: edits the name and icon of a place and saves it in ShadowTransitLib's favourites (a place
 * already saved there is replaced, and can be removed), which the core syncs to the user's Firestore collection.
 */
@Implements(className = "com.calvalio.droid.favorite.service.FavoriteEditorBusinessService", isInAndroidSdk = false)
public class ShadowFavoriteEditorBusinessService extends ShadowBasicViewModuleProtocolService {
    private static final Map<Long, FavoriteEditors.Editor> editors = new HashMap<>();

    private static synchronized FavoriteEditors.Editor editor(long handle) {
        FavoriteEditors.Editor e = editors.get(handle);
        return e != null ? e : FavoriteEditors.get(handle);
    }

    @Implementation
    protected static long createContextFromPlacemark(String serialized, int source) {
        Placemark p = new com.google.gson.Gson().fromJson(serialized, Placemark.class);
        return FavoriteEditors.open(p != null ? p : new Placemark(), null);
    }

    @Implementation
    protected long createProtocolWithContext(long context) {
        FavoriteEditors.Editor e = FavoriteEditors.get(context);
        long handle = ShadowBasicViewModuleProtocolService.newHandle();
        synchronized (ShadowFavoriteEditorBusinessService.class) {
            editors.put(handle, e);
        }
        ShadowBasicViewModuleProtocolService.register(handle, e);
        return handle;
    }

    @Implementation
    protected void createFavoriteEditorResultObservable(long protocolHandle, CppValueCallback<FavoriteEditor> callback) {
        FavoriteEditors.Editor e = editor(protocolHandle);
        if (e == null) return;
        e.editor = callback;
        e.push();
    }

    @Implementation
    protected void createFavoriteEditorListResultObservable(long protocolHandle, CppValueCallback<FavoriteEditorList> callback) {
        FavoriteEditors.Editor e = editor(protocolHandle);
        if (e == null) return;
        e.list = callback;
        e.push();
    }

    @Implementation
    protected void createNavigationEventObservable(long protocolHandle, CppTwoValueCallback<String, Long> callback) {
    }

    @Implementation
    protected void nameChanged(long protocolHandle, String name) {
        FavoriteEditors.Editor e = editor(protocolHandle);
        if (e != null) e.name = name == null ? "" : name;
    }

    @Implementation
    protected void cleanUp(long protocolHandle) {
    }

    @Resetter
    public static synchronized void reset() {
        editors.clear();
        FavoriteEditors.reset();
    }
}

/** The favourite editors the contexts stand for. */
final class FavoriteEditors {
    private static final Map<Long, Editor> byContext = new HashMap<>();

    static final class Editor extends ShadowBasicViewModuleProtocolService.Actions {
        final Placemark place;
        final Runnable onSaved;
        String name;
        int type;
        CppValueCallback<FavoriteEditor> editor;
        CppValueCallback<FavoriteEditorList> list;

        Editor(Placemark place, Runnable onSaved) {
            this.place = place;
            this.onSaved = onSaved;
            ShadowTransitLib.Favorite saved = saved();
            name = saved != null ? saved.name() : place.getName() == null ? "" : place.getName();
            type = saved != null ? saved.favoriteType() : Math.max(place.getFavoriteType().ordinal(), 1);
        }

        private ShadowTransitLib.Favorite saved() {
            for (ShadowTransitLib.Favorite f : ShadowTransitLib.favorites()) {
                if (Feed.distance(f.lat(), f.lon(), place.getLatitude(), place.getLongitude()) < 1) return f;
            }
            return null;
        }

        void save() {
            String title = name.trim().isEmpty() ? Placemark.FavoriteType.values()[type].name() : name.trim();
            ShadowTransitLib.saveFavorite(saved(), new ShadowTransitLib.Favorite(title, place.getLatitude(), place.getLongitude(), type, 0));
            if (onSaved != null) onSaved.run();
        }

        void push() {
            ShadowTransitLib.Favorite saved = saved();
            long removeId = saved == null ? -1 : action(() -> ShadowTransitLib.removeFavorite(saved()));
            FavoriteEditor model = new FavoriteEditor(name, place.getName() == null ? "Name" : place.getName(),
                    saved == null ? "Add to favorites" : "Edit favorite", action(this::save), "Save", removeId);
            Placemark.FavoriteType[] all = Placemark.FavoriteType.values();
            FavoriteEditorItem[] icons = new FavoriteEditorItem[all.length - 1];
            for (int i = 1; i < all.length; i++) {
                final int t = i;
                icons[i - 1] = new FavoriteEditorItem(all[i].getIconName(), all[i].name(), true, action(() -> type = t));
            }
            FavoriteEditorList iconList = new FavoriteEditorList(icons, new FavoriteEditorItem[0], "", type - 1);
            CppValueCallback<FavoriteEditor> e = editor;
            CppValueCallback<FavoriteEditorList> l = list;
            ShadowBasicViewModuleProtocolService.post(() -> {
                if (e != null) e.onResponse(model);
                if (l != null) l.onResponse(iconList);
            });
        }
    }

    /** onSaved (may be null): what the search that opened the editor does once the place is saved. */
    static synchronized long open(Placemark place, Runnable onSaved) {
        long context = ShadowBasicViewModuleProtocolService.newHandle();
        byContext.put(context, new Editor(place, onSaved));
        return context;
    }

    static synchronized Editor get(long context) {
        return byContext.get(context);
    }

    static synchronized void reset() {
        byContext.clear();
    }
}
