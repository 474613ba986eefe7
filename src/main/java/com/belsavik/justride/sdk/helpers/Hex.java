/*
 * Turns a byte array into lower-case hex text, two characters per byte.
 */
package com.belsavik.justride.sdk.helpers;

/**
 * Lower-case hexadecimal text of bytes.
 */
public final class Hex {

    private Hex() {
    }

    public static class Encoder {
        private static final char[] DIGITS = "0123456789abcdef".toCharArray();

        public String encode(final byte[] bytes) {
            // Each byte becomes exactly two chars, so an empty array gives "".
            final char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xf drops the sign bits that a negative byte carries after the
                // shift. For example, -1 (0xff) gives "ff".
                out[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
                out[2 * i + 1] = DIGITS[bytes[i] & 0xf];
            }
            return new String(out);
        }
    }
}
