/*
 * Hands out the master key, fetching or creating it under a fixed alias in KeyStorageAES. That
 * class keeps it in the Android key store or, failing that, in the key files.
 */
package com.belsavik.justride.sdk.crypto;

import com.belsavik.justride.sdk.platform.storage.BrandedFileStorage;
import com.belsavik.justride.sdk.platform.storage.FileStorageException;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * The brand's master key, which only wraps the secret key that encrypts the files.
 */
public class MasterKeyProvider {

    /**
     * Changing this alias makes KeyStorageAES create a new key. The secret key wrapped under the
     * old master key could then no longer be decrypted.
     */
    private static final String MASTER_KEY_ALIAS = "master_key";

    private final KeyStorageAES keyStorageAES;
    private final BrandedFileStorage fileStorage;

    MasterKeyProvider(final KeyStorageAES keyStorageAES, final BrandedFileStorage fileStorage) {
        this.keyStorageAES = keyStorageAES;
        this.fileStorage = fileStorage;
    }

    public SecretKey getMasterKey() throws GeneralSecurityException, FileStorageException {
        return keyStorageAES.getOrCreateKey(MASTER_KEY_ALIAS);
    }
}
