package com.belsavik.justride.sdk.platform.storage;

/**
 * Names of the folders the SDK keeps its files in.
 */
public final class Folder {

    private Folder() {
    }

    /**
     * The SDK's own folder inside the app's cache directory.
     */
    public static String getJustrideFolderName() {
        return "justride";
    }

    public static String getGuestFolderName() {
        return "guest";
    }

    public static String getBrandDataFolderName() {
        return "brand_data";
    }

    public static String getTicketsFolderName() {
        return "tickets";
    }
}
