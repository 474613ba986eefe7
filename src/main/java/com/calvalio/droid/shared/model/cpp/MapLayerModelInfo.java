/*
 * Holds one model at a station in a city, together with its available actions and optional booking
 * and reservation times. The constructor fills in the identity fields and actions, and the booking
 * and reservation values are set afterwards through setters. equals and hashCode cover city,
 * station, model, expiration and the actions element by element and leave out the booking and
 * reservation fields, so updating those does not change equality.
 */
package com.calvalio.droid.shared.model.cpp;

import java.io.Serializable;
import java.util.Arrays;

public class MapLayerModelInfo implements Serializable {
    private static final long serialVersionUID = 6233880987287092458L;
    private String cityId;
    private String stationId;
    private String modelId;
    private String bookingId;
    private long expirationDate;
    private long reservedUntil;
    private long reserveStart;
    private long reserveEnd;

    /**
     * The setter stores and the getter returns this same array reference, so changing its elements
     * changes equals and hashCode.
     */
    private MapLayerAction[] actions;

    public MapLayerModelInfo() {
    }

    public MapLayerModelInfo(String cityId, String stationId, String modelId, long date, MapLayerAction[] actions) {
        this.cityId = cityId;
        this.stationId = stationId;
        this.modelId = modelId;
        // The incoming value is stored multiplied by 1000, so 5 becomes 5000.
        this.expirationDate = date * 1000;
        this.actions = actions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapLayerModelInfo)) return false;

        MapLayerModelInfo that = (MapLayerModelInfo) o;

        if (this.expirationDate != that.expirationDate)
            return false;

        if (this.cityId != null ? !this.cityId.equals(that.cityId) : that.cityId != null)
            return false;

        if (this.stationId != null ? !this.stationId.equals(that.stationId) : that.stationId != null)
            return false;

        if (this.modelId != null ? !this.modelId.equals(that.modelId) : that.modelId != null)
            return false;

        // Arrays.equals compares the actions element by element through their equals and treats
        // two null arrays as equal.
        if (!Arrays.equals(this.actions, that.actions))
            return false;

        return true;
    }

    public MapLayerAction[] getActions() {
        return actions;
    }

    public String getBookingId() {
        return bookingId;
    }

    public String getCityId() {
        return this.cityId;
    }

    public long getExpirationDate() {
        return this.expirationDate;
    }

    public String getModelId() {
        return modelId;
    }

    public long getReserveEnd() {
        return reserveEnd;
    }

    public long getReserveStart() {
        return reserveStart;
    }

    public long getReservedUntil() {
        return reservedUntil;
    }

    public String getStationId() {
        return this.stationId;
    }

    @Override
    public int hashCode() {
        int result = 31 + (this.cityId != null ? this.cityId.hashCode() : 0);
        result = 31 * result + (this.stationId != null ? this.stationId.hashCode() : 0);
        result = 31 * result + (this.modelId != null ? this.modelId.hashCode() : 0);
        // Folds the 64-bit value into an int by XOR-ing its upper and lower halves, matching
        // Long.hashCode.
        result = 31 * result + (int) (this.expirationDate ^ (this.expirationDate >>> 32));
        result = 31 * result + Arrays.hashCode(this.actions);
        return result;
    }

    public boolean isReserved() {
        // A reservation exists only when reservedUntil is positive; zero (the default) or a
        // negative value means none.
        return this.reservedUntil > 0;
    }

    public void setActions(final MapLayerAction[] actions) {
        this.actions = actions;
    }

    public void setBookingId(final String bookingId) {
        this.bookingId = bookingId;
    }

    public void setModelId(final String modelId) {
        this.modelId = modelId;
    }

    public void setReserveEnd(final long reserveEnd) {
        this.reserveEnd = reserveEnd;
    }

    public void setReserveStart(final long reserveStart) {
        this.reserveStart = reserveStart;
    }

    public void setReservedUntil(final long reservedUntil) {
        this.reservedUntil = reservedUntil;
    }

}
