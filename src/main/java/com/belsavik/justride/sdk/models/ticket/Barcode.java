/*
 * Immutable description of one barcode: its payload, encoding, symbology, name, and whether it is
 * primary and dynamic. It has no equals or hashCode, so instances compare by identity.
 */
package com.belsavik.justride.sdk.models.ticket;

/**
 * One barcode of a ticket, ready to draw: its payload and how it is encoded.
 */
public class Barcode {

    private final String payload;
    private final String encodingType;
    private final String encodingFormat;
    private final String symbology;
    private final String name;
    /**
     * The primitive booleans default to nothing; callers must give both explicitly, and neither
     * can be null.
     */
    private final boolean primary;
    private final boolean dynamic;

    /**
     * Stores every argument exactly as given; no argument is checked.
     */
    public Barcode(final String payload, final String encodingType, final String encodingFormat, final String symbology,
                   final String name, final boolean primary, final boolean dynamic) {
        this.payload = payload;
        this.encodingType = encodingType;
        this.encodingFormat = encodingFormat;
        this.symbology = symbology;
        this.name = name;
        this.primary = primary;
        this.dynamic = dynamic;
    }

    public String getPayload() { return payload; }
    public String getEncodingType() { return encodingType; }
    public String getEncodingFormat() { return encodingFormat; }
    public String getSymbology() { return symbology; }
    public String getName() { return name; }
    public boolean isPrimary() { return primary; }
    public boolean isDynamic() { return dynamic; }
}
