/*
 * A LinearLayoutManager that smooth-scrolls at a fixed slow speed and allows vertical scrolling
 * only while scrollEnabled holds.
 */
package com.calvalio.droid.shared.ui;

import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class TransitVerticalLinearManager extends LinearLayoutManager {
    private boolean scrollEnabled = true;

    protected TransitVerticalLinearManager() {
        super(null);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller asks this manager for the direction toward the target, so it follows the
        // manager's orientation and layout direction.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return TransitVerticalLinearManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The speed is in milliseconds per pixel, which works out to 300 ms per inch on
                // any screen. At 420 dpi that is about 0.71 ms per pixel, so 1000 px takes roughly
                // 714 ms.
                return 300f / displayMetrics.densityDpi;
            }
        };

        // The target must be set before startSmoothScroll, which uses it to find where to stop.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
