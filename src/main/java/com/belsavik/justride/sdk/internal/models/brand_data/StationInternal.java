/*
 * Immutable station record that can only be built through its Builder. It carries every field of
 * the public station plus two internal flags, hidden and important. getStation makes the public
 * form by leaving those two flags out. Equality and hashing cover all eleven fields, including the
 * flags, so two stations that differ only in a flag are not equal.
 */
package com.belsavik.justride.sdk.internal.models.brand_data;

import com.belsavik.justride.sdk.models.brand_data.Station;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;

/**
 * A station as the data store sends it, with the flags the SDK keeps to itself.
 */
public class StationInternal {

    /**
     * The only value the Builder needs at construction. Every other field defaults to null if its
     * setter is never called.
     */
    private final Integer stationId;
    private final String name;
    private final String shortName;
    private final String longName;
    private final String zoneId;
    private final String subBrand;
    /**
     * Coordinates are BigDecimal. Equality therefore uses BigDecimal.equals, where 1.0 and 1.00
     * differ.
     */
    private final BigDecimal lat;
    private final BigDecimal lon;
    /**
     * Boxed, so this flag may be null as well as true or false.
     */
    private final Boolean hidden;
    private final Boolean important;
    /**
     * The builder's map reference is stored as is, with no copy made here. Changes made through
     * that reference later show up in this station.
     */
    private final Map<String, String> externalIds;

    /**
     * Private, so the Builder is the only way to make a station. Each field is copied from the
     * builder at build time.
     */
    private StationInternal(final Builder b) {
        this.stationId = b.stationId;
        this.name = b.name;
        this.shortName = b.shortName;
        this.longName = b.longName;
        this.zoneId = b.zoneId;
        this.subBrand = b.subBrand;
        this.lat = b.lat;
        this.lon = b.lon;
        this.hidden = b.hidden;
        this.important = b.important;
        this.externalIds = b.externalIds;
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

    public BigDecimal getLat() {
        return lat;
    }

    public BigDecimal getLon() {
        return lon;
    }

    /**
     * Returns a Boolean that may be null. Testing it directly in an if statement unboxes it and
     * throws a NullPointerException on null.
     */
    public Boolean isHidden() {
        return hidden;
    }

    public Boolean isImportant() {
        return important;
    }

    public Map<String, String> getExternalIds() {
        return externalIds;
    }

    /**
     * The public form of this station.
     */
    public Station getStation() {
        // Passes nine of the eleven fields, leaving out hidden and important. externalIds is
        // handed over as the same map reference.
        return new Station(stationId, name, shortName, longName, zoneId, subBrand, lat, lon, externalIds);
    }

    /**
     * All eleven fields are compared with Objects.equals. Two stations built from the same setters
     * with equal values are equal, and a null field matches only null.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final StationInternal that = (StationInternal) o;
        return Objects.equals(stationId, that.stationId) && Objects.equals(name, that.name)
                && Objects.equals(shortName, that.shortName) && Objects.equals(longName, that.longName)
                && Objects.equals(zoneId, that.zoneId) && Objects.equals(subBrand, that.subBrand)
                && Objects.equals(lat, that.lat) && Objects.equals(lon, that.lon)
                && Objects.equals(hidden, that.hidden) && Objects.equals(important, that.important)
                && Objects.equals(externalIds, that.externalIds);
    }

    @Override
    public int hashCode() {
        // Uses the same eleven fields as equals, so equal stations hash the same.
        return Objects.hash(stationId, name, shortName, longName, zoneId, subBrand, lat, lon, hidden, important, externalIds);
    }

    /**
     * Collects the fields through chained setters, each of which returns this. build may be called
     * more than once. Each call makes a new station from the values at that moment, and all such
     * stations share the same externalIds map reference.
     */
    public static class Builder {
        private final Integer stationId;
        private String name;
        private String shortName;
        private String longName;
        private String zoneId;
        private String subBrand;
        private BigDecimal lat;
        private BigDecimal lon;
        private Boolean hidden;
        private Boolean important;
        private Map<String, String> externalIds;

        /**
         * The station id is fixed here and has no setter. A null id is accepted.
         */
        public Builder(final Integer stationId) {
            this.stationId = stationId;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setShortName(final String shortName) {
            this.shortName = shortName;
            return this;
        }

        public Builder setLongName(final String longName) {
            this.longName = longName;
            return this;
        }

        public Builder setZoneId(final String zoneId) {
            this.zoneId = zoneId;
            return this;
        }

        public Builder setSubBrand(final String subBrand) {
            this.subBrand = subBrand;
            return this;
        }

        public Builder setLat(final BigDecimal lat) {
            this.lat = lat;
            return this;
        }

        public Builder setLon(final BigDecimal lon) {
            this.lon = lon;
            return this;
        }

        public Builder setHidden(final Boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public Builder setImportant(final Boolean important) {
            this.important = important;
            return this;
        }

        /**
         * Keeps the reference and does not copy the map.
         */
        public Builder setExternalIds(final Map<String, String> externalIds) {
            this.externalIds = externalIds;
            return this;
        }

        /**
         * Reads the builder's current values. Later setter calls do not change a station that has
         * already been built.
         */
        public StationInternal build() {
            return new StationInternal(this);
        }
    }
}
