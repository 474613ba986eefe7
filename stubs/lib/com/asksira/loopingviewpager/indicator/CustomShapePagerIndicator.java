// Stand-in for com.asksira.loopingviewpager.indicator.CustomShapePagerIndicator (asksira loopingviewpager, not
// served here): a row of the views the unselected delegate makes, one per page, with the view the highlighter
// delegate makes moved over the row to the page being shown.
package com.asksira.loopingviewpager.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kotlin.jvm.functions.Function0;

public class CustomShapePagerIndicator extends FrameLayout {
    private final LinearLayout row;
    private Function0<? extends View> highlighterViewDelegate;
    private Function0<? extends View> unselectedViewDelegate;
    private View highlighter;
    private int position;
    private float offset;

    public CustomShapePagerIndicator(Context context) {
        this(context, null);
    }

    public CustomShapePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setHighlighterViewDelegate(Function0<? extends View> delegate) {
        highlighterViewDelegate = delegate;
    }

    public void setUnselectedViewDelegate(Function0<? extends View> delegate) {
        unselectedViewDelegate = delegate;
    }

    /** Rebuilds the row with one unselected view per page and puts the highlighter on top. */
    public void updateIndicatorCounts(int count) {
        row.removeAllViews();
        if (highlighter != null) removeView(highlighter);
        highlighter = null;
        if (unselectedViewDelegate != null) {
            for (int i = 0; i < count; i++) row.addView(unselectedViewDelegate.invoke());
        }
        if (highlighterViewDelegate != null && count > 0) {
            highlighter = highlighterViewDelegate.invoke();
            addView(highlighter);
        }
        position = Math.min(position, Math.max(0, count - 1));
        offset = 0f;
        requestLayout();
    }

    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.offset = positionOffset;
        placeHighlighter();
    }

    public void onPageSelected(int position) {
        onPageScrolled(position, 0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeHighlighter();
    }

    private void placeHighlighter() {
        if (highlighter == null || row.getChildCount() == 0) return;
        int index = Math.max(0, Math.min(position, row.getChildCount() - 1));
        View current = row.getChildAt(index);
        View next = row.getChildAt((index + 1) % row.getChildCount());
        float x = row.getLeft() + current.getLeft() + (next.getLeft() - current.getLeft()) * offset;
        highlighter.setTranslationX(x - highlighter.getLeft());
        highlighter.setTranslationY(row.getTop() + current.getTop() - highlighter.getTop());
    }
}
