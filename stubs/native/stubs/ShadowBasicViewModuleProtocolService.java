package stubs;

import android.os.Handler;
import android.os.Looper;

import com.calvalio.droid.shared.core.service.CppTwoValueCallback;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.shared.service.BasicViewModuleProtocolService's
 * natives, which every screen protocol shares (prepareView, the user's actions, appear/disappear,
 * dismiss). The shadow of a screen's business service registers the protocol it creates under its
 * handle; these natives hand on to it. A handle nobody registered does nothing.
 */
@Implements(className = "com.calvalio.droid.shared.service.BasicViewModuleProtocolService", isInAndroidSdk = false)
public class ShadowBasicViewModuleProtocolService {

    /** What a screen protocol does when the shared natives reach it. */
    public interface Protocol {
        default void prepareView() {}

        default void userPerformedAction(long action) {}

        default void viewAppeared() {}

        default void viewDisappeared() {}

        default void viewWillDismiss() {}
    }

    /** A protocol whose models carry action handles: a tap on one runs what was kept for it. */
    public static class Actions implements Protocol {
        final Map<Long, Runnable> actions = new ConcurrentHashMap<>();
        private final Map<String, Long> handles = new ConcurrentHashMap<>(); // an item keeps its handle across updates
        CppTwoValueCallback<String, Long> navigation;

        @Override
        public void userPerformedAction(long action) {
            Runnable r = actions.get(action);
            if (r != null) r.run();
        }

        /** Keeps what a tap on a fresh handle does; the handle is given to a model. */
        long action(Runnable r) {
            long h = newHandle();
            actions.put(h, r);
            return h;
        }

        long action(String item, Runnable r) {
            long h = handles.computeIfAbsent(item, k -> newHandle());
            actions.put(h, r);
            return h;
        }

        void navigate(String type, long context) {
            CppTwoValueCallback<String, Long> cb = navigation;
            if (cb != null) post(() -> cb.onResponse(type, context));
        }
    }

    /** The protocols a screen's shadow opened, by handle. */
    public static final class Protocols<P extends Protocol> {
        private final Map<Long, P> byHandle = new ConcurrentHashMap<>();

        /** Keeps p under a fresh handle and registers it there for the shared natives. */
        public long open(P p) {
            long handle = newHandle();
            byHandle.put(handle, p);
            register(handle, p);
            return handle;
        }

        public P get(long handle) {
            return byHandle.get(handle);
        }

        public void remove(long handle) {
            byHandle.remove(handle);
        }

        /** Removes it and leaves its handle doing nothing. */
        public void close(long handle) {
            byHandle.remove(handle);
            register(handle, new Protocol() {});
        }

        public Collection<P> values() {
            return byHandle.values();
        }

        public void clear() {
            byHandle.clear();
        }
    }

    private static final Map<Long, Protocol> protocols = new HashMap<>();
    private static long nextHandle = 1_000_000;

    /** A fresh handle, for a protocol, a context or an action; never 0. */
    public static synchronized long newHandle() {
        return nextHandle++;
    }

    /** Answers on the main looper. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static synchronized void register(long handle, Protocol protocol) {
        protocols.put(handle, protocol);
    }

    private static synchronized Protocol get(long handle) {
        Protocol p = protocols.get(handle);
        return p != null ? p : new Protocol() {};
    }

    @Implementation
    protected void prepareView(long protocol) {
        get(protocol).prepareView();
    }

    @Implementation
    protected void userPerformedAction(long protocol, long action) {
        get(protocol).userPerformedAction(action);
    }

    @Implementation
    protected void viewAppeared(long protocol) {
        get(protocol).viewAppeared();
    }

    @Implementation
    protected void viewDisappeared(long protocol) {
        get(protocol).viewDisappeared();
    }

    @Implementation
    protected void viewWillDismiss(long protocol) {
        get(protocol).viewWillDismiss();
    }

    @Resetter
    public static synchronized void reset() {
        protocols.clear();
        nextHandle = 1_000_000;
        Searches.reset();
    }
}
