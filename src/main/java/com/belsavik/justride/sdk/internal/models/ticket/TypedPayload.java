/*
 * Describes one barcode payload and cannot be changed after construction: its name, the payload
 * string, how it is encoded (type, format and symbology), and the primary and dynamic flags. The
 * constructor stores the values as given, and the getters return them unchanged.
 */
package com.belsavik.justride.sdk.internal.models.ticket;


/**
 * One barcode payload of a ticket, with how it is encoded.
 */
public class TypedPayload {

    private final String name;
    private final String payload;
    private final String encodingType;
    private final String encodingFormat;
    private final String symbology;
    /**
     * primary and dynamic are boxed Booleans, so either can be null. Unboxing isPrimary() or
     * isDynamic() straight into a boolean throws NullPointerException when the value is absent.
     */
    private final Boolean primary;
    private final Boolean dynamic;

    public TypedPayload(
            final String name,
            final String payload,
            final String encodingType,
            final String encodingFormat,
            final String symbology,
            final Boolean primary,
            final Boolean dynamic) {
        this.name = name;
        this.payload = payload;
        this.encodingType = encodingType;
        this.encodingFormat = encodingFormat;
        this.symbology = symbology;
        this.primary = primary;
        this.dynamic = dynamic;
    }

    public String getName() {
        return name;
    }

    public String getPayload() {
        return payload;
    }

    public String getEncodingType() {
        return encodingType;
    }

    public String getEncodingFormat() {
        return encodingFormat;
    }

    public String getSymbology() {
        return symbology;
    }

    public Boolean isPrimary() {
        return primary;
    }

    public Boolean isDynamic() {
        return dynamic;
    }
}
