package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.crypto.StringObfuscator;

import java.io.File;
import java.util.List;

/**
 * Files under the SDK folder whose folder and file names are stored obfuscated.
 */
public class ObfuscatedFileStorage {

    private final SimpleFileStorage fileStorage;
    private final StringObfuscator stringObfuscator;
    private final String rootPath;

    public ObfuscatedFileStorage(final SimpleFileStorage fileStorage,
                                 final StringObfuscator stringObfuscator,
                                 final String rootPath) {
        this.fileStorage = fileStorage;
        this.stringObfuscator = stringObfuscator;
        this.rootPath = rootPath;
    }

    private String folderPath(final String folder) {
        // A null or empty folder stands for rootPath itself, so such files sit directly under the
        // root.
        return folder == null || folder.isEmpty()
                ? rootPath
                : new File(rootPath, stringObfuscator.obfuscate(folder)).getAbsolutePath();
    }

    private String filePath(final String folder, final String filename) {
        return new File(folderPath(folder), stringObfuscator.obfuscate(filename)).getAbsolutePath();
    }

    public boolean containsFile(final String folder, final String filename) {
        return fileStorage.containsFile(filePath(folder, filename));
    }

    public byte[] getFileContents(final String folder, final String filename) throws FileStorageException {
        return fileStorage.getFileContents(filePath(folder, filename));
    }

    public void saveFileContents(final String folder, final String filename, final byte[] contents) throws FileStorageException {
        fileStorage.saveFileContents(filePath(folder, filename), contents);
    }

    public void deleteFile(final String folder, final String filename) throws FileStorageException {
        fileStorage.deleteFile(filePath(folder, filename));
    }

    /**
     * A null or empty folder passes rootPath itself to deleteFiles.
     */
    public void deleteFiles(final String folder) throws FileStorageException {
        fileStorage.deleteFiles(folderPath(folder));
    }

    public List<String> listFiles(final String folder) throws FileStorageException {
        return fileStorage.listFiles(folderPath(folder));
    }
}
