package com.belsavik.justride.sdk.crypto;

import com.belsavik.justride.sdk.platform.info.AndroidOSVersionSupplier;
import com.belsavik.justride.sdk.platform.storage.BrandedFileStorage;
import com.belsavik.justride.sdk.platform.storage.FileStorageException;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.SecretKey;

/**
 * Keeps named AES keys: in the Android key store from API 23 when the platform has one, else as
 * bytes in the brand's key files.
 */
public class KeyStorageAES {

    private static final String KEYS_FOLDER = "keys";

    private final AESKeyGenerator.Factory aesKeyGeneratorFactory;
    private final BrandedFileStorage fileStorage;
    private final KeyStoreProvider keyStoreProvider;
    private final AndroidOSVersionSupplier osVersionSupplier;

    KeyStorageAES(final AESKeyGenerator.Factory aesKeyGeneratorFactory,
                  final BrandedFileStorage fileStorage,
                  final KeyStoreProvider keyStoreProvider,
                  final AndroidOSVersionSupplier osVersionSupplier) {
        this.aesKeyGeneratorFactory = aesKeyGeneratorFactory;
        this.fileStorage = fileStorage;
        this.keyStoreProvider = keyStoreProvider;
        this.osVersionSupplier = osVersionSupplier;
    }

    private KeyStoreProxy keyStore() {
        if (osVersionSupplier.get() < 23) {
            return null;
        }
        try {
            return keyStoreProvider.provide();
        } catch (Exception e) {
            // No Android key store on this platform: the key files hold the keys.
            return null;
        }
    }

    /**
     * @return the key under this alias, made and stored first when there is none
     */
    public SecretKey getOrCreateKey(final String alias) throws GeneralSecurityException, FileStorageException {
        final KeyStoreProxy keyStore = keyStore();
        if (keyStore != null) {
            try {
                final Key key = keyStore.getKey(alias);
                if (key instanceof SecretKey) {
                    return (SecretKey) key;
                }
                final SecretKey created = aesKeyGeneratorFactory.create().generate();
                keyStore.setEntry(alias, created);
                return created;
            } catch (Exception e) {
                throw new GeneralSecurityException("Key store failed", e);
            }
        }
        if (fileStorage.containsFile(KEYS_FOLDER, alias)) {
            return aesKeyGeneratorFactory.create().fromBytes(fileStorage.getFileContents(KEYS_FOLDER, alias));
        }
        final SecretKey created = aesKeyGeneratorFactory.create().generate();
        fileStorage.saveFileContents(KEYS_FOLDER, alias, created.getEncoded());
        return created;
    }
}
