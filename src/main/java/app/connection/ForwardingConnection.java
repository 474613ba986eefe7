package app.connection;

import android.content.ServiceConnection;

/**
 * A service connection that hands its events on to another one; ConnectionTracker binds such
 * connections without keeping them in its map.
 */
public abstract class ForwardingConnection implements ServiceConnection {
}
