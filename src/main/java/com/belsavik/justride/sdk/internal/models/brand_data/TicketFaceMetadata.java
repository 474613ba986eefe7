package com.belsavik.justride.sdk.internal.models.brand_data;

/**
 * When the ticket faces were last downloaded: the server's Last-Modified value and the time of the
 * last check (epoch milliseconds).
 */
public class TicketFaceMetadata {

    private final String lastModified;
    private final long lastChecked;

    public TicketFaceMetadata(final String lastModified, final long lastChecked) {
        this.lastModified = lastModified;
        this.lastChecked = lastChecked;
    }

    public String getLastModified() {
        return lastModified;
    }

    public long getLastChecked() {
        return lastChecked;
    }
}
