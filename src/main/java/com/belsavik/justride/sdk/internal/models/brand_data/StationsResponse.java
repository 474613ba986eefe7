/*
 * Immutable pair of the station list and the line list. Equality compares both lists.
 */
package com.belsavik.justride.sdk.internal.models.brand_data;


import java.util.Objects;

/**
 * The brand's stations and lines, as the data store sends them.
 */
public class StationsResponse {

    /**
     * Both lists are stored as the references given, with no copy or null check.
     */
    private final java.util.List<StationInternal> stations;
    private final java.util.List<Line> lines;

    public StationsResponse(
            final java.util.List<StationInternal> stations,
            final java.util.List<Line> lines) {
        this.stations = stations;
        this.lines = lines;
    }

    public java.util.List<StationInternal> getStations() {
        return stations;
    }

    public java.util.List<Line> getLines() {
        return lines;
    }

    /**
     * Uses List.equals, which compares in order. The same stations in a different order make two
     * responses unequal, and two null lists count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final StationsResponse that = (StationsResponse) o;
        return Objects.equals(stations, that.stations) &&
                Objects.equals(lines, that.lines);
    }

    /**
     * Hashes the same two lists that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(stations, lines);
    }
}
