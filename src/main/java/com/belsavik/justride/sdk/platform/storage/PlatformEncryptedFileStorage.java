package com.belsavik.justride.sdk.platform.storage;

/**
 * Keeps files encrypted, by folder and name. A missing file reads as a success holding null.
 */
public interface PlatformEncryptedFileStorage {
    Result<byte[]> getFileContents(String folder, String filename);

    Result<Void> saveFileContents(String folder, String filename, byte[] contents);

    /**
     * Removing a file that is not there succeeds.
     */
    Result<Void> deleteFile(String folder, String filename);
}
