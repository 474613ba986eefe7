package com.calvalio.droid.shared.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Hands the device's push token to whoever registers it (native registerPushToken, alert
 * subscriptions, feedback). The callback runs once, on the task's thread; it gets null when no
 * token could be fetched, and the failure is recorded.
 */
public final class PushMessaging {
    public interface TokenCallback {
        void onToken(String token);
    }

    private PushMessaging() {
    }

    public static void fetchToken(TokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callback.onToken(task.getResult());
            } else {
                if (task.getException() != null) {
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                }
                callback.onToken(null);
            }
        });
    }

    public static void fetchToken(Context context, TokenCallback callback) {
        fetchToken(callback);
    }

    public static void fetchTokenWithContext(Context context, TokenCallback callback) {
        fetchToken(callback);
    }

    public static void getPushToken(Context context, TokenCallback callback) {
        fetchToken(callback);
    }
}
