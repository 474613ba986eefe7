/*
 * Immutable name, symbology and primary flag of one barcode, with no payload and compared by
 * identity.
 */
package com.belsavik.justride.sdk.models.ticket;

/**
 * Names one barcode of a ticket without its payload.
 */
public class BarcodeSummary {

    private final String name;
    private final String symbology;
    private final boolean primary;

    /**
     * Arguments are stored as given; the primary flag is a primitive, so it is never null.
     */
    public BarcodeSummary(final String name, final String symbology, final boolean primary) {
        this.name = name;
        this.symbology = symbology;
        this.primary = primary;
    }

    public String getName() { return name; }
    public String getSymbology() { return symbology; }
    public boolean isPrimary() { return primary; }
}
