package com.calvalio.droid.shared.model.cpp;

import resources.DrawableIds;

/**
 * Each accessibility state carries the drawable resource id for its icon.
 */
public enum WheelchairAccessibilityType {
    Unknown(DrawableIds.wheelchairUnknown),
    Available(DrawableIds.wheelchairAvailable),
    NotWheelchairAccessible(DrawableIds.wheelchairNotAccessible);

    public int imageRes;

    WheelchairAccessibilityType(int img) {
        imageRes = img;
    }

    public int getImageRes() {
        return imageRes;
    }
}
