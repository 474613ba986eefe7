/*
 * Represents a transit stop: an id, a Placemark built from a name and coordinates, a wheelchair
 * accessibility type, and a native handle. Name and position are read through the placemark, and
 * equality uses the id and the placemark.
 */
package com.calvalio.droid.shared.model.cpp;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Objects;

public class Stop implements Serializable {
    private static final long serialVersionUID = 708546234860246228L;

    /**
     * Because it is transient, the handle is not serialized and reads back as 0 after Java
     * deserialization, the same value the no-arg constructor sets.
     */
    private transient final long cppRef;
    private int id;
    private Placemark placemark;
    private WheelchairAccessibilityType wheelchairAccessibilityType;

    /**
     * Leaves placemark null, so getName and getPosition need a placemark before they are used.
     */
    public Stop() {
        this.cppRef = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // Using instanceof rather than a class check lets a subclass compare equal to a Stop with
        // the same id and placemark.
        if (!(obj instanceof Stop))
            return false;
        Stop stop = (Stop) obj;
        if (this.getId() != stop.getId()) {
            return false;
        }
        return Objects.equals(placemark, stop.placemark);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return this.placemark.getName();
    }

    public Placemark getPlacemark() {
        return this.placemark;
    }

    public LatLng getPosition() {
        return this.placemark.getLatLng();
    }

    public WheelchairAccessibilityType getWheelchairAccessibilityType() {
        return this.wheelchairAccessibilityType;
    }

    public long get_ref() {
        return this.cppRef;
    }

    @Override
    public int hashCode() {
        int result = 31 + id;
        result = 31 * result + (placemark != null ? placemark.hashCode() : 0);
        return result;
    }

    public Stop(long _ref, int id, String name, double latitude, double longitude, int wheelchair_type) {
        this.cppRef = _ref;
        this.id = id;
        this.placemark = new Placemark(name, latitude, longitude);
        // Out-of-range codes map to Unknown instead of throwing.
        if (wheelchair_type >= 0 && wheelchair_type < WheelchairAccessibilityType.values().length) {
            this.wheelchairAccessibilityType = WheelchairAccessibilityType.values()[wheelchair_type];
        } else {
            this.wheelchairAccessibilityType = WheelchairAccessibilityType.Unknown;
        }
    }
}
