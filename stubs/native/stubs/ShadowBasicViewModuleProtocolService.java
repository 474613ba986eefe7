package stubs;

import java.util.HashMap;
import java.util.Map;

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

    private static final Map<Long, Protocol> protocols = new HashMap<>();
    private static long nextHandle = 1_000_000;

    /** A fresh handle, for a protocol, a context or an action; never 0. */
    public static synchronized long newHandle() {
        return nextHandle++;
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
    }
}
