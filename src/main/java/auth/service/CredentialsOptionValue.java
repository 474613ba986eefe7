package auth.service;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * A fresh value that CredentialsClient adds to its options: 16 random bytes as URL-safe Base64
 * without padding or line breaks.
 */
final class CredentialsOptionValue {
    private static final SecureRandom RANDOM = new SecureRandom();

    static String create() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
