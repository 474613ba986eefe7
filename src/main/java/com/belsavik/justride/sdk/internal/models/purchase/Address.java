/*
 * Immutable billing address of five strings. It has no equals override, so two addresses are equal
 * only if they are the same object.
 */
package com.belsavik.justride.sdk.internal.models.purchase;

/**
 * The billing address of a new card.
 */
public class Address {

    private final String line1;
    /**
     * Stored as given. No field is checked for null or format here.
     */
    private final String line2;
    private final String city;
    private final String postalCode;
    private final String countryCode;

    public Address(
            final String line1,
            final String line2,
            final String city,
            final String postalCode,
            final String countryCode) {
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.postalCode = postalCode;
        // The country code is kept exactly as passed. No case change or length check is done.
        this.countryCode = countryCode;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
