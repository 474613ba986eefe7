/*
 * Base type for the string encryptors that pair a SecretKey with an EncryptionMode. Subclasses do
 * the cipher work and use the shared UTF-8 charset and the Base64 helpers, so stored values are
 * text in the form base64(iv)|base64(ciphertext).
 */
package com.calvalio.droid.shared.model.store;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public abstract class EncryptionKey {
    /**
     * Both encrypt and decrypt use this charset, so text survives the round trip as the same
     * characters.
     */
    protected static final Charset CHARSET = Charset.forName("UTF-8");
    protected EncryptionMode mode;
    protected SecretKey secretKey;

    /**
     * Modes are saved to preferences by ordinal, so reordering or inserting constants would change
     * how saved numbers map back to modes.
     */
    public enum EncryptionMode {
        NONE,
        PRE_JELLY_BEAN_MR2,
        JELLY_BEAN_MR2,
        MARSHMALLOW;

        /**
         * Maps a saved ordinal back to its mode, for example 3 to MARSHMALLOW; -1 or any number
         * outside 0 to 3 gives NONE.
         */
        public static EncryptionMode getMode(int ordinal) {
            for (EncryptionMode mode : values()) {
                if (mode.ordinal() == ordinal) {
                    return mode;
                }
            }
            return NONE;
        }
    }

    public abstract String decrypt(String encrypted) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    public abstract String encrypt(String value) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    protected EncryptionKey(SecretKey secretKey, EncryptionMode mode) {
        setMode(mode);
        setSecretKey(secretKey);
    }

    /**
     * NO_PADDING | NO_WRAP means no '=' padding and no line breaks. Encoded parts
     * therefore never contain '|'.
     */
    protected static byte[] decodeBase64(String value) {
        return Base64.decode(value, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Uses the same flags as decodeBase64, so a 12-byte value encodes to exactly 16 characters and
     * a 16-byte value to 22.
     */
    protected static String encodeBase64(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public void setMode(EncryptionMode mode) {
        this.mode = mode;
    }

    public void setSecretKey(SecretKey secretKey) {
        this.secretKey = secretKey;
    }
}
