/*
 * A ViewPager that can size its height to the current page and can have touch switched off. With
 * wrapContent on, onMeasure finds the current page view, measures it with unbounded height and
 * fixes the pager's height to that. It takes the page from ItemPagerAdapter.getItemView when the
 * adapter is one, and otherwise looks for the child whose adapter position equals the current
 * item. touchEnabled gates both interception and touch handling, so a disabled pager neither
 * swipes nor consumes the gesture.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class WrappingViewPager extends ViewPager {
    private boolean touchEnabled = true;
    private boolean wrapContent = true;

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWrapContent(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without their own params fill the pager's height.
        ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return layoutParams;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuiting keeps the ViewPager from seeing any event while touch is disabled.
        return touchEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams paramsInitial = getLayoutParams();
        // When wrapping is off and the height is match_parent, the pager measures normally.
        if (!wrapContent && paramsInitial != null && paramsInitial.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // A spec of 0 is an UNSPECIFIED height of size 0, so the pager also wraps in that case
        // even with wrapContent off.
        if (wrapContent || heightMeasureSpec == 0) {
            View view = null;
            if (getAdapter() != null) {
                if (getAdapter() instanceof ItemPagerAdapter) {
                    Object object = ((ItemPagerAdapter)getAdapter()).getItemView(getCurrentItem());
                    if (object instanceof View) view = (View)object;
                }

                if (view == null) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        // This relies on the adapter's getItemPosition returning page indexes. The
                        // PagerAdapter default, POSITION_UNCHANGED, never equals a current item of
                        // 0 or more.
                        if (getAdapter().getItemPosition(child) == getCurrentItem()) {
                            view = child;
                            break;
                        }
                    }
                }

                if (view != null) {
                    // The page keeps the pager's width spec but is measured with unbounded height.
                    // If it measures 480 px, the pager becomes exactly 480 px tall; if no page is
                    // found, the incoming spec is used unchanged.
                    view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pager returns false, so the gesture goes on to other handlers.
        return touchEnabled && super.onTouchEvent(event);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public abstract static class ItemPagerAdapter extends PagerAdapter {
        public abstract Object getItemView(int position);

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only the object it equals, so instantiateItem in subclasses is
            // expected to return the page view itself.
            return view.equals(object);
        }
    }
}
