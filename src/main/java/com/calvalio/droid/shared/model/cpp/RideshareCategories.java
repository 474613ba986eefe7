/*
 * Holds an array of ride-share categories with a background color and a text color. There are no
 * setters, so values come only from the three-argument constructor, and the no-arg form leaves all
 * three null.
 */
package com.calvalio.droid.shared.model.cpp;

import java.io.Serializable;

public class RideshareCategories implements Serializable {
    private Colors color;
    private RideshareCategory[] rideshareCategories;
    private Colors textColor;

    public RideshareCategories() {
    }

    public RideshareCategories(RideshareCategory[] rideshareCategories, Colors color, Colors textColor) {
        this.rideshareCategories = rideshareCategories;
        this.color = color;
        this.textColor = textColor;
    }

    public Colors getColor() {
        return this.color;
    }

    public RideshareCategory[] getRideshareCategories() {
        return this.rideshareCategories;
    }

    public Colors getTextColor() {
        return this.textColor;
    }

}
