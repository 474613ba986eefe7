/*
 * Carries a rideshare driver's first name, read by Gson from the "first_name" key or set by the
 * constructor, which stores only that argument.
 */
package com.calvalio.droid.shared.model.cpp;

import com.google.gson.annotations.SerializedName;

public class RideshareDriver {
    @SerializedName("first_name")
    private String firstName;

    public RideshareDriver(float rating, String photoUrl, String lastName, String firstName, String vehicle) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }
}
