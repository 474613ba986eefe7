/*
 * Provides the file-encryption key and keeps it in memory after the first call. On that first call
 * it gets the master key, creating it if needed. It then either unwraps the stored key file with
 * the master key, or makes a new key and saves it wrapped. The wrapped bytes use
 * AESBytesEncryptor's layout of IV followed by ciphertext.
 */
package com.belsavik.justride.sdk.crypto;

import com.belsavik.justride.sdk.platform.storage.BrandedFileStorage;
import com.belsavik.justride.sdk.platform.storage.FileStorageException;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * The key that encrypts the brand's files. It is kept wrapped (encrypted with the master key) in
 * the key files, made on first use.
 */
public class SecretKeyProvider {

    /**
     * This is the same folder KeyStorageAES uses for plain key files. The file name differs from
     * the master key's alias, so the two never collide.
     */
    private static final String KEYS_FOLDER = "keys";
    private static final String WRAPPED_KEY_FILE = "secret_key";

    private final BrandedFileStorage fileStorage;
    private final MasterKeyProvider masterKeyProvider;
    private final AESKeyGenerator.Factory aesKeyGeneratorFactory;
    private final AESBytesDecryptor.Factory aesBytesDecryptorFactory;
    private final AESBytesEncryptor.Factory aesBytesEncryptorFactory;
    /**
     * Null until the first successful getSecretKey. It is read and written only under this
     * object's lock.
     */
    private SecretKey secretKey;

    SecretKeyProvider(final BrandedFileStorage fileStorage,
                      final MasterKeyProvider masterKeyProvider,
                      final AESKeyGenerator.Factory aesKeyGeneratorFactory,
                      final AESBytesDecryptor.Factory aesBytesDecryptorFactory,
                      final AESBytesEncryptor.Factory aesBytesEncryptorFactory) {
        this.fileStorage = fileStorage;
        this.masterKeyProvider = masterKeyProvider;
        this.aesKeyGeneratorFactory = aesKeyGeneratorFactory;
        this.aesBytesDecryptorFactory = aesBytesDecryptorFactory;
        this.aesBytesEncryptorFactory = aesBytesEncryptorFactory;
    }

    /**
     * Synchronized so that two first calls cannot each generate and save a different key.
     */
    public synchronized SecretKey getSecretKey() throws GeneralSecurityException, FileStorageException {
        if (secretKey != null) {
            return secretKey;
        }
        final SecretKey masterKey = masterKeyProvider.getMasterKey();
        // If reading or unwrapping fails, the exception propagates and nothing is cached, so the
        // next call tries again.
        if (fileStorage.containsFile(KEYS_FOLDER, WRAPPED_KEY_FILE)) {
            final byte[] wrapped = fileStorage.getFileContents(KEYS_FOLDER, WRAPPED_KEY_FILE);
            secretKey = aesKeyGeneratorFactory.create().fromBytes(aesBytesDecryptorFactory.create(masterKey).decrypt(wrapped));
        } else {
            final SecretKey created = aesKeyGeneratorFactory.create().generate();
            fileStorage.saveFileContents(KEYS_FOLDER, WRAPPED_KEY_FILE,
                    aesBytesEncryptorFactory.create(masterKey).encrypt(created.getEncoded()));
            secretKey = created;
        }
        return secretKey;
    }
}
