package com.belsavik.justride.sdk.platform.storage;

import java.io.IOException;

/**
 * Unpacks zip archives.
 */
public interface PlatformZipUtils {
    /**
     * Writes every entry of the archive under the target directory (created as needed); entries
     * naming a path outside it are refused.
     */
    void unzip(byte[] zipArchive, String targetDirectory) throws IOException;
}
