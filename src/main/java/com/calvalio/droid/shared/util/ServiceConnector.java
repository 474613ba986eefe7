package com.calvalio.droid.shared.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a service and hands its binder, cast to the type the callback takes, to the callback once
 * connected. The binding stays until the service goes away.
 */
public final class ServiceConnector {
    private ServiceConnector() {
    }

    public interface BinderCallback<T extends IBinder> {
        void onBound(T binder);
    }

    public static <T extends IBinder> boolean bind(Context context, Intent intent, BinderCallback<T> callback) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            @SuppressWarnings("unchecked")
            public void onServiceConnected(ComponentName name, IBinder service) {
                callback.onBound((T) service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
