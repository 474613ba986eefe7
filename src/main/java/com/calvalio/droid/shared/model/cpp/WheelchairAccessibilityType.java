/*
 * Lists the wheelchair accessibility states, each carrying the drawable resource id used to show
 * it.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.CAL.R;

public enum WheelchairAccessibilityType {
    Unknown(R.drawable.wheelchairUnknown),
    Available(R.drawable.wheelchairAvailable),
    NotWheelchairAccessible(R.drawable.wheelchairNotAccessible);

    public int imageRes;

    WheelchairAccessibilityType(int img) {
        imageRes = img;
    }

    public int getImageRes() {
        return imageRes;
    }
}
