/*
 * Sets the navigator field on a vehicle bottom sheet from outside the class, handing it a
 * ScreenNavigator.
 */
package com.calvalio.droid.routedetails;

import com.calvalio.droid.shared.core.ScreenNavigator;

public final class VehicleSheetListenerInjector {
    public static void injectSheetListener(VehicleBottomSheet sheet, ScreenNavigator navigator) {
        sheet.navigator = navigator;
    }
}
