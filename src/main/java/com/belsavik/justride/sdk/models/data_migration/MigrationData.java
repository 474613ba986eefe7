package com.belsavik.justride.sdk.models.data_migration;

import java.util.Collections;
import java.util.Map;

/**
 * Data a client app hands over to the SDK when it is built: named files (folder/name to bytes)
 * that the SDK stores as its own.
 */
public class MigrationData {

    private final Map<String, byte[]> files;

    public MigrationData(final Map<String, byte[]> files) {
        this.files = files == null ? Collections.<String, byte[]>emptyMap() : files;
    }

    public Map<String, byte[]> getFiles() {
        return files;
    }
}
