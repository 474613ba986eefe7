package com.belsavik.justride.sdk.platform.storage;

import com.belsavik.justride.sdk.helpers.StringUtils;

/**
 * Collection of boxed filenames.
 */
public class Filenames {

    /**
     * Returns the filename for the file that contains the file storage version.
     */
    public static String getFileStorageVersionFilename() {
        // Each call builds a new String from this fixed byte array; the name never changes.
        return StringUtils.convertBytesToString(
                new byte[] {86, 101, 114, 115, 105, 111, 110});
    }
}
