/*
 * Shifts each byte into an int buffer and emits 5 bits at a time; any leftover bits are
 * zero-filled at the end.
 */
package com.belsavik.justride.sdk.helpers;

/**
 * Base32 text of bytes (RFC 4648 alphabet A-Z2-7, without padding).
 */
public class Base32 {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

    public String encode(final byte[] bytes) {
        final StringBuilder out = new StringBuilder((bytes.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (final byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(ALPHABET[(buffer >> (bits - 5)) & 31]);
                bits -= 5;
            }
        }
        if (bits > 0) {
            // Example: the byte 0xFF emits "7" from its top 5 bits, then the leftover 111 becomes
            // 11100, giving "4".
            out.append(ALPHABET[(buffer << (5 - bits)) & 31]);
        }
        return out.toString();
    }
}
