/*
 * Injects a rideshare source into a direction holder by assigning its rideshareController field,
 * and sets nothing else.
 */
package com.calvalio.droid.nearby.adapter.cell;

import nearby.rideshare.RideshareSource;

public final class DirectionRideshareBinder {
    public static void bind(DirectionRideshareHolder rideshareHolder, RideshareSource rideshareController) {
        rideshareHolder.rideshareController = rideshareController;
    }
}
