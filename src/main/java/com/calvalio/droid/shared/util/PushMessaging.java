package com.calvalio.droid.shared.util;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Hands the device's push token to a callback once Firebase Messaging has it. A failed fetch
 * calls nothing: the callers register the token only when there is one.
 */
public final class PushMessaging {
    private PushMessaging() {
    }

    public interface TokenCallback {
        void onToken(String token);
    }

    public static void fetchToken(TokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            if (token != null && !token.isEmpty()) {
                callback.onToken(token);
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
