/*
 * Binds and unbinds Android services through one shared tracker that records each tracked
 * ServiceConnection in a concurrent map. Both public bind methods end in bindServiceInternal. It
 * refuses the bind when TripPlannerHelper.matchesPackage reports a match for the target
 * component's package. Otherwise it records the connection before calling Context.bindService, and
 * drops the record again if that call throws or returns false. A ForwardingConnection is never
 * recorded and is bound and unbound directly. unbindService unbinds the stored connection and
 * removes its entry even when unbinding fails.
 */
package app.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

import app.connection.ForwardingConnection;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import app.util.TripPlannerHelper;

public class ConnectionTracker {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * constructed tracker.
     */
    private static volatile ConnectionTracker instance;
    /**
     * Each recorded connection maps to itself. An entry exists only from a bind that did not fail
     * until the matching unbind.
     */
    private ConcurrentHashMap<ServiceConnection, ServiceConnection> bindings =
        new ConcurrentHashMap();
    private static final Object lock = new Object();

    private ConnectionTracker() {
    }

    /**
     * Returns the singleton instance of {@link ConnectionTracker}.
     */
    @RecentlyNonNull
    public static ConnectionTracker getInstance() {
        // Double-checked locking: the second null test inside the lock keeps two racing first
        // calls from creating two trackers.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }

        ConnectionTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    private final boolean bindServiceInternal(Context context, String caller, Intent service,
        ServiceConnection conn, int flag, boolean addService) {
        ComponentName component = service.getComponent();
        // An intent with no explicit component skips the package check and goes on to bind.
        if (component == null
            ? false : TripPlannerHelper.matchesPackage(context, component.getPackageName())) {
            return false;
        } else {
            boolean isBound;
            if (shouldTrackConnection(conn)) {
                // putIfAbsent leaves any entry already stored under an equal key in place and
                // returns it, or returns null when there was none.
                ServiceConnection existing = this.bindings
                    .putIfAbsent(conn, conn);
                if (existing != null && conn != existing) {
                    // The message is built but never logged.
                    String.format(
                        "Duplicate binding with the same ServiceConnection: %s, %s, %s."
                        , new Object[]{conn, caller, service
                            .getAction()});
                }

                boolean bound;
                // If bindService throws, the entry just added is removed before rethrowing, so a
                // failed bind leaves no record; remove(conn, conn) only deletes an entry that maps
                // to this connection.
                try {
                    bound = context.bindService(service, conn, flag);
                } catch (Throwable e) {
                    this.bindings.remove(conn, conn);
                    throw e;
                }

                // A false result means no binding was made, so the record is dropped the same way.
                if (!bound) {
                    this.bindings.remove(conn, conn);
                }

                isBound = bound;
            } else {
                isBound = context.bindService(service, conn, flag);
            }

            return isBound;
        }
    }

    private static boolean shouldTrackConnection(ServiceConnection connection) {
        return !(connection instanceof ForwardingConnection);
    }

    public boolean bindService(@RecentlyNonNull Context context,
        @RecentlyNonNull Intent service,
        @RecentlyNonNull ServiceConnection conn, int flag) {
        // Uses the context's class name as the caller label.
        return this.bindServiceWithName(context, context.getClass().getName(), service, conn,
            flag);
    }

    public void unbindService(@RecentlyNonNull Context context,
        @RecentlyNonNull ServiceConnection conn) {
        // Only a tracked connection that has an entry takes this path, and the value stored for it
        // is what gets unbound.
        if (shouldTrackConnection(conn) && this.bindings.containsKey(conn)) {
            try {
                ServiceConnection tracked = this.bindings.get(conn);

                try {
                    context.unbindService(tracked);
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                    // ignored: the service is already unbound
                }
            } finally {
                // The finally drops the entry even if unbindService throws something not caught
                // above.
                this.bindings.remove(conn);
            }
        } else {
            // Untracked or never-recorded connections are unbound directly, ignoring the same
            // three exceptions.
            try {
                context.unbindService(conn);
            } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException e) {
                // ignored: the service is already unbound
            }
        }
    }

    public final boolean bindServiceWithName(@RecentlyNonNull Context context,
        @RecentlyNonNull String caller, @RecentlyNonNull Intent service,
        @RecentlyNonNull ServiceConnection conn, int flag) {
        return this
            .bindServiceInternal(context, caller, service, conn, flag, true);
    }
}
