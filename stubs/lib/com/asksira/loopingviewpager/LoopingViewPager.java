// Stand-in for com.asksira.loopingviewpager.LoopingViewPager (asksira loopingviewpager, not served here): a plain
// ViewPager that, with a looping LoopingPagerAdapter, jumps from the copied end pages to the real ones once
// scrolling settles, and reports the list index being shown, with the scroll progress, to its indicator callback.
package com.asksira.loopingviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class LoopingViewPager extends ViewPager {
    private Function2<? super Integer, ? super Float, Unit> onIndicatorProgress;

    public LoopingViewPager(Context context) {
        this(context, null);
    }

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (adapter == null || onIndicatorProgress == null || adapter.getListCount() == 0) return;
                int listPosition = adapter.getListPosition(position);
                if (adapter.isLooping() && position == adapter.getCount() - 1) return;
                onIndicatorProgress.invoke(listPosition, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LoopingPagerAdapter<?> adapter = loopingAdapter();
                if (state != SCROLL_STATE_IDLE || adapter == null || !adapter.isLooping()) return;
                int position = getCurrentItem();
                if (position == 0) setCurrentItem(adapter.getCount() - 2, false);
                else if (position == adapter.getCount() - 1) setCurrentItem(1, false);
            }
        });
    }

    private LoopingPagerAdapter<?> loopingAdapter() {
        return getAdapter() instanceof LoopingPagerAdapter ? (LoopingPagerAdapter<?>) getAdapter() : null;
    }

    public void setOnIndicatorProgress(Function2<? super Integer, ? super Float, Unit> callback) {
        onIndicatorProgress = callback;
    }

    /** How many dots the indicator needs: the list's size, not counting the copied end pages. */
    public int getIndicatorCount() {
        LoopingPagerAdapter<?> adapter = loopingAdapter();
        return adapter == null ? 0 : adapter.getListCount();
    }
}
