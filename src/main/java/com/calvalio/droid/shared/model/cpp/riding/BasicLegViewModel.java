/*
 * Holds the enabled flag for one leg in a list, with an enum of the leg kinds.
 */
package com.calvalio.droid.shared.model.cpp.riding;

public class BasicLegViewModel {
    private boolean enabled;

    public BasicLegViewModel(boolean enabled, int legType) {
        this.enabled = enabled;
        // legType must be a LegType ordinal from 0 to 6, or this throws
        // ArrayIndexOutOfBoundsException.
        LegType valueOf = LegType.values()[legType];
    }

    public boolean isEnabled() {
        return enabled;
    }

    public enum LegType {
        Simple,
        Complex,
        TransitLeg,
        Walk,
        Instruction,
        RideshareSelection,
        Entrance,
    }
}
