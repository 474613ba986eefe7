package com.belsavik.justride.sdk.platform.storage;

/**
 * Plain (not encrypted) files addressed by absolute name, e.g. the unpacked ticket faces.
 */
public interface PlatformPlainFileStorage {
    boolean containsFile(String absoluteFilename);

    byte[] getFileContents(String absoluteFilename) throws FileStorageException;
}
