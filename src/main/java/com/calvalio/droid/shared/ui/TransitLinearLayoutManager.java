/*
 * A LinearLayoutManager whose scrolling on each axis also requires scrollEnabled, and which turns
 * off predictive item animations.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class TransitLinearLayoutManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    public TransitLinearLayoutManager(Context context) {
        super(context);
    }

    public TransitLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both conditions must hold, so a vertical manager still reports no horizontal scrolling
        // whatever the flag says.
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // False means RecyclerView runs simple change animations without a predictive pre-layout
        // pass.
        return false;
    }
}
