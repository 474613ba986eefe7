/*
 * Injects a screen navigator into a paywall cell holder by assigning its navigator field.
 */
package com.calvalio.droid.nearby.adapter.cell;

import com.calvalio.droid.shared.core.ScreenNavigator;

public final class RoyalePaywallBinder {
    public static void bind(RoyalePaywallCellHolder paywallCellHolder, ScreenNavigator navigator) {
        paywallCellHolder.navigator = navigator;
    }
}
