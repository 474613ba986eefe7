/*
 * Forwards each window-insets dispatch to the config activity's companion handler and returns the
 * insets unchanged; a single shared instance serves every view.
 */
package com.calvalio.droid.widget.eta_widget;

import android.view.View;
import android.view.WindowInsets;

public final class EtaWindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public static final EtaWindowInsetsListener INSTANCE = new EtaWindowInsetsListener();

    private EtaWindowInsetsListener() {
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        EtaWidgetConfigActivity.Companion.onApplyWindowInsets(view, windowInsets);
        return windowInsets;
    }
}
