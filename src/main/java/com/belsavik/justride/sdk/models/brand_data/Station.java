/*
 * Immutable holder for one station's id, names, zone, sub-brand, coordinates and map of external
 * ids. Equality and hashing cover all nine fields, so two stations match only when every field
 * matches.
 */
package com.belsavik.justride.sdk.models.brand_data;


import java.util.Objects;

/**
 * A station of the brand's network, as the SDK's users see it.
 */
public class Station {

    private final Integer stationId;
    private final String name;
    private final String shortName;
    private final String longName;
    private final String zoneId;
    private final String subBrand;
    /**
     * Coordinates are BigDecimal, and BigDecimal.equals also compares scale, so 51.5 and 51.50
     * make two stations unequal.
     */
    private final java.math.BigDecimal lat;
    private final java.math.BigDecimal lon;
    /**
     * The constructor keeps the given map reference and the getter returns that same map, so any
     * change to it also changes this station's equals and hashCode.
     */
    private final java.util.Map<String, String> externalIds;

    public Station(
            final Integer stationId,
            final String name,
            final String shortName,
            final String longName,
            final String zoneId,
            final String subBrand,
            final java.math.BigDecimal lat,
            final java.math.BigDecimal lon,
            final java.util.Map<String, String> externalIds) {
        this.stationId = stationId;
        this.name = name;
        this.shortName = shortName;
        this.longName = longName;
        this.zoneId = zoneId;
        this.subBrand = subBrand;
        this.lat = lat;
        this.lon = lon;
        this.externalIds = externalIds;
    }

    public Integer getStationId() {
        return stationId;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getSubBrand() {
        return subBrand;
    }

    public java.math.BigDecimal getLat() {
        return lat;
    }

    public java.math.BigDecimal getLon() {
        return lon;
    }

    public java.util.Map<String, String> getExternalIds() {
        return externalIds;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Station that = (Station) o;
        // Compares all nine fields with Objects.equals, so null fields match only other nulls.
        return Objects.equals(stationId, that.stationId) &&
                Objects.equals(name, that.name) &&
                Objects.equals(shortName, that.shortName) &&
                Objects.equals(longName, that.longName) &&
                Objects.equals(zoneId, that.zoneId) &&
                Objects.equals(subBrand, that.subBrand) &&
                Objects.equals(lat, that.lat) &&
                Objects.equals(lon, that.lon) &&
                Objects.equals(externalIds, that.externalIds);
    }

    @Override
    public int hashCode() {
        // Uses the same nine fields as equals; a station whose map changes after it is put in a
        // HashSet may no longer be found there.
        return Objects.hash(stationId, name, shortName, longName, zoneId, subBrand, lat, lon, externalIds);
    }
}
