/*
 * Lets code outside BaseFragment assign the ScreenNavigator that the fragment keeps in its core
 * field.
 */
package com.calvalio.droid.shared.screen;

import com.calvalio.droid.shared.core.ScreenNavigator;

public final class FragmentCoreBinder {
    public static void setCore(BaseFragment fragment, ScreenNavigator core) {
        fragment.core = core;
    }
}
