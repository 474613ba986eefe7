/*
 * Pairs a displayed value with its unit; both may be null, and equality and hashing handle null on
 * each field.
 */
package com.calvalio.droid.shared.model.cpp;

import java.io.Serializable;

public class MapLayerCellItem implements Serializable {

    private static final long serialVersionUID = -3477146523672145075L;
    private String value;
    private String unit;

    public MapLayerCellItem(final String value, final String unit) {
        this.value = value;
        this.unit = unit;
    }

    public MapLayerCellItem() {
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MapLayerCellItem)) return false;

        final MapLayerCellItem that = (MapLayerCellItem) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return unit != null ? unit.equals(that.unit) : that.unit == null;
    }

    public String getUnit() {
        return unit;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Starts from 31 and folds in each field with multiplier 31, matching the null-safe
        // comparison in equals so equal items hash alike.
        int result = 31 + (value != null ? value.hashCode() : 0);
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        return result;
    }
}
