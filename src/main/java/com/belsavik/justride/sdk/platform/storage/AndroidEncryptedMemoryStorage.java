package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.crypto.AESBytesDecryptor;
import com.belsavik.justride.sdk.crypto.AESBytesEncryptor;
import com.belsavik.justride.sdk.crypto.AESKeyGenerator;
import com.belsavik.justride.sdk.error.Error;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

/**
 * Card number and security code typed by the user, kept only in memory and encrypted with a key
 * made for this process. Each is kept under the key of the order it is for; removing clears it.
 */
public class AndroidEncryptedMemoryStorage implements PlatformEncryptedMemoryStorage {

    private static final String DOMAIN = "MemoryStorageError";

    private final AESBytesEncryptor.Factory encryptorFactory;
    private final AESBytesDecryptor.Factory decryptorFactory;
    private final SecretKey key;
    private final Map<String, byte[]> cardNumbers = new HashMap<>();
    private final Map<String, byte[]> securityCodes = new HashMap<>();

    public AndroidEncryptedMemoryStorage(final AESKeyGenerator.Factory keyGeneratorFactory,
                                         final AESBytesEncryptor.Factory encryptorFactory,
                                         final AESBytesDecryptor.Factory decryptorFactory) {
        this.encryptorFactory = encryptorFactory;
        this.decryptorFactory = decryptorFactory;
        try {
            this.key = keyGeneratorFactory.create().generate();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Result<Void> save(final Map<String, byte[]> map, final String key, final String data) {
        try {
            map.clear();
            map.put(key, encryptorFactory.create(this.key).encrypt(data.getBytes(StandardCharsets.UTF_8)));
            return new Result<>(null, null);
        } catch (Exception e) {
            return new Result<>(null, new Error(DOMAIN, 900, e.getMessage(), null));
        }
    }

    private synchronized Result<String> get(final Map<String, byte[]> map, final String key) {
        final byte[] encrypted = map.get(key);
        if (encrypted == null) {
            return new Result<>(null, new Error(DOMAIN, 404, "Nothing kept for " + key, null));
        }
        try {
            return new Result<>(new String(decryptorFactory.create(this.key).decrypt(encrypted), StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            return new Result<>(null, new Error(DOMAIN, 900, e.getMessage(), null));
        }
    }

    @Override
    public Result<Void> savePaymentCardNumber(final String key, final String data) {
        return save(cardNumbers, key, data);
    }

    @Override
    public Result<String> getPaymentCardNumber(final String key) {
        return get(cardNumbers, key);
    }

    @Override
    public synchronized void removePaymentCardNumber() {
        cardNumbers.clear();
    }

    @Override
    public Result<Void> saveSecurityCode(final String key, final String data) {
        return save(securityCodes, key, data);
    }

    @Override
    public Result<String> getSecurityCode(final String key) {
        return get(securityCodes, key);
    }

    @Override
    public synchronized void removeSecurityCode() {
        securityCodes.clear();
    }
}
