package com.belsavik.justride.sdk.helpers;

/**
 * Standard Base64 text of bytes (RFC 4648, with padding).
 */
public final class Base64 {

    private Base64() {
    }

    public static class Encoder {
        public String encode(final byte[] bytes) {
            return java.util.Base64.getEncoder().encodeToString(bytes);
        }
    }

    public static class Decoder {
        /**
         * @throws IllegalArgumentException when the text is not Base64
         */
        public byte[] decode(final String text) {
            return java.util.Base64.getDecoder().decode(text);
        }
    }
}
