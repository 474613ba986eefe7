package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.crypto.AESBytesDecryptor;
import com.belsavik.justride.sdk.crypto.AESBytesEncryptor;
import com.belsavik.justride.sdk.crypto.SecretKeyProvider;
import com.belsavik.justride.sdk.error.Error;

/**
 * The brand's files, encrypted with its secret key. A missing file reads as success with no
 * contents.
 */
public class AndroidEncryptedFileStorage implements PlatformEncryptedFileStorage {

    private static final String DOMAIN = "FileStorageError";

    private final BrandedFileStorage fileStorage;
    private final SecretKeyProvider secretKeyProvider;
    private final AESBytesEncryptor.Factory encryptorFactory;
    private final AESBytesDecryptor.Factory decryptorFactory;

    public AndroidEncryptedFileStorage(final BrandedFileStorage fileStorage,
                                       final SecretKeyProvider secretKeyProvider,
                                       final AESBytesEncryptor.Factory encryptorFactory,
                                       final AESBytesDecryptor.Factory decryptorFactory) {
        this.fileStorage = fileStorage;
        this.secretKeyProvider = secretKeyProvider;
        this.encryptorFactory = encryptorFactory;
        this.decryptorFactory = decryptorFactory;
    }

    @Override
    public Result<byte[]> getFileContents(final String folder, final String filename) {
        try {
            if (!fileStorage.containsFile(folder, filename)) {
                return new Result<>(null, null);
            }
            final byte[] encrypted = fileStorage.getFileContents(folder, filename);
            return new Result<>(decryptorFactory.create(secretKeyProvider.getSecretKey()).decrypt(encrypted), null);
        } catch (Exception e) {
            return new Result<>(null, new Error(DOMAIN, 900, e.getMessage(), null));
        }
    }

    @Override
    public Result<Void> saveFileContents(final String folder, final String filename, final byte[] contents) {
        try {
            fileStorage.saveFileContents(folder, filename,
                    encryptorFactory.create(secretKeyProvider.getSecretKey()).encrypt(contents));
            return new Result<>(null, null);
        } catch (Exception e) {
            return new Result<>(null, new Error(DOMAIN, 900, e.getMessage(), null));
        }
    }

    @Override
    public Result<Void> deleteFile(final String folder, final String filename) {
        try {
            if (fileStorage.containsFile(folder, filename)) {
                fileStorage.deleteFile(folder, filename);
            }
            return new Result<>(null, null);
        } catch (FileStorageException e) {
            return new Result<>(null, new Error(DOMAIN, 900, e.getMessage(), null));
        }
    }
}
