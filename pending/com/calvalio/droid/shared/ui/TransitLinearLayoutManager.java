package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class TransitLinearLayoutManager extends LinearLayoutManager {
    /**
     * Starts true, and nothing here changes it.
     */
    private boolean scrollEnabled = true;

    public TransitLinearLayoutManager(Context context) {
        super(context);
    }

    public TransitLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean k() {
        return scrollEnabled && super.onInterceptTouchEvent();
    }

    @Override
    public boolean l() {
        return scrollEnabled && super.onLayoutChild();
    }

    @Override
    public boolean L1() {
        return false;
    }
}
