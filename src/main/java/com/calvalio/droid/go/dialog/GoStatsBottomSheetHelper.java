/*
 * Assigns a ScreenNavigator straight to the navigator field of a GoStatsBottomSheet from outside
 * the sheet.
 */
package com.calvalio.droid.go.dialog;

import com.calvalio.droid.shared.core.ScreenNavigator;

public final class GoStatsBottomSheetHelper {
    public static void setStatsListener(GoStatsBottomSheet instance, ScreenNavigator navigator) {
        instance.navigator = navigator;
    }
}
