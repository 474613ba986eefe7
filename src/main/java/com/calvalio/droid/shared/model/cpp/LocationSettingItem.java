/*
 * A setting item that wraps a placemark. Both constructors pass the placemark's hash code into
 * SettingItem and keep the placemark. One takes an explicit name, and the other uses the
 * placemark's favorite name and address. The placemark must be non-null.
 */
package com.calvalio.droid.shared.model.cpp;

public class LocationSettingItem extends SettingItem {
    protected Placemark placemark;

    public LocationSettingItem(String name, Placemark placemark) {
        super(0L, name, "", "", false, null, 0, 0, placemark.hashCode(),
                "", "");
        this.placemark = placemark;
    }

    public LocationSettingItem(Placemark placemark) {
        super(0L, placemark.getFavoriteName(), placemark.getAddress(), null, false, null, 0, 0, placemark.hashCode(),
                "", "");
        this.placemark = placemark;
    }

    public Placemark getPlacemark() {
        return this.placemark;
    }
}
