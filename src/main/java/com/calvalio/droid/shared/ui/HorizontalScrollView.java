/*
 * Platform horizontal scroll view that forwards every scroll change to each listener in
 * scrollListeners, in list order, after the superclass has handled it.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollView extends android.widget.HorizontalScrollView {
    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Package-visible list; listeners are added to it directly.
     */
    List<OnScrollListener> scrollListeners = new ArrayList<>();

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        for (OnScrollListener scrollListener : scrollListeners)
            scrollListener.onScrolled(l, t, oldl, oldt);
    }

    public interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
