package com.calvalio.droid.shared.ui;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class TransitVerticalLinearManager extends LinearLayoutManager {
    /**
     * Defaults to false, so l() returns false until this is set.
     */
    private boolean scrollEnabled;

    protected TransitVerticalLinearManager() {
        super(null);
    }

    @Override
    public void I1(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF a(int targetPosition) {
                return TransitVerticalLinearManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float v(DisplayMetrics displayMetrics) {
                // 300 divided by densityDpi. At 480 dpi this is 0.625.
                return 300f / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        J1(smoothScroller);
    }

    @Override
    public boolean l() {
        return scrollEnabled && super.onLayoutChild();
    }
}
