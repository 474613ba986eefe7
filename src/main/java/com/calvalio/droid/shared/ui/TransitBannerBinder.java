/*
 * Static helper that assigns a ScreenNavigator directly to a TransitBanner's package-visible
 * navigator field.
 */
package com.calvalio.droid.shared.ui;

import com.calvalio.droid.shared.core.ScreenNavigator;

public final class TransitBannerBinder {

    public static void bindBannerModel(TransitBanner transitBanner, ScreenNavigator screenNavigator) {
        transitBanner.navigator = screenNavigator;
    }
}
