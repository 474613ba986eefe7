package receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the app's manifest receivers (TransitBroadcastReceiver): a plain BroadcastReceiver; each
 * subclass does its own onReceive and may abort an ordered broadcast.
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
}
