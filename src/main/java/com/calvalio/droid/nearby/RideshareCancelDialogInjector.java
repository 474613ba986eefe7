/*
 * One static setter that stores a RideshareSource as the cancel dialog's presenter, which all of
 * its requests go through.
 */
package com.calvalio.droid.nearby;

import nearby.rideshare.RideshareSource;

public final class RideshareCancelDialogInjector {
    public static void setPresenter(RideshareCancelDialog target, RideshareSource instance) {
        target.presenter = instance;
    }
}
