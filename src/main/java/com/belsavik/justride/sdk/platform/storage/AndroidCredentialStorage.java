package com.belsavik.justride.sdk.platform.storage;

import java.nio.charset.StandardCharsets;

/**
 * Credentials (app id, password, tokens) as small encrypted files, one per key. A missing key
 * reads as success with no value.
 */
public class AndroidCredentialStorage implements PlatformCredentialStorage {

    private static final String FOLDER = "credentials";

    private final PlatformEncryptedFileStorage fileStorage;

    public AndroidCredentialStorage(final PlatformEncryptedFileStorage fileStorage) {
        this.fileStorage = fileStorage;
    }

    @Override
    public Result<String> getValueForKey(final String key) {
        final Result<byte[]> result = fileStorage.getFileContents(FOLDER, key);
        if (result.hasFailed()) {
            return new Result<>(null, result.getFailure());
        }
        return new Result<>(result.getSuccess() == null ? null : new String(result.getSuccess(), StandardCharsets.UTF_8), null);
    }

    @Override
    public Result<Void> saveValueForKey(final String key, final String value) {
        if (value == null) {
            return fileStorage.deleteFile(FOLDER, key);
        }
        return fileStorage.saveFileContents(FOLDER, key, value.getBytes(StandardCharsets.UTF_8));
    }
}
