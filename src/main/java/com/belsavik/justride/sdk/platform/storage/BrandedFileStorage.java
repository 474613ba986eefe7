package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.jobs.config.PrependBrandFunction;

/**
 * The SDK's file storage seen by one brand: every file name carries the brand id, so several
 * brands on one device keep apart.
 */
public class BrandedFileStorage {

    private final ObfuscatedFileStorage fileStorage;
    private final PrependBrandFunction prependBrandFunction;

    public BrandedFileStorage(final ObfuscatedFileStorage fileStorage, final PrependBrandFunction prependBrandFunction) {
        this.fileStorage = fileStorage;
        this.prependBrandFunction = prependBrandFunction;
    }

    public boolean containsFile(final String folder, final String filename) {
        return fileStorage.containsFile(folder, prependBrandFunction.apply(filename));
    }

    public byte[] getFileContents(final String folder, final String filename) throws FileStorageException {
        return fileStorage.getFileContents(folder, prependBrandFunction.apply(filename));
    }

    public void saveFileContents(final String folder, final String filename, final byte[] contents) throws FileStorageException {
        fileStorage.saveFileContents(folder, prependBrandFunction.apply(filename), contents);
    }

    public void deleteFile(final String folder, final String filename) throws FileStorageException {
        fileStorage.deleteFile(folder, prependBrandFunction.apply(filename));
    }
}
