/*
 * A RecyclerView that only handles touches landing on its item content, below the top padding as
 * shifted by scrolling, so the padded area passes touches through. touchStartedInContent is set by
 * a down in content and cleared on up or cancel, which lets a gesture that began in content keep
 * being handled after it leaves. onInterceptTouchEvent stops a settling fling on a new down and
 * intercepts moves only along an axis the layout manager can scroll. computeVerticalScrollOffset
 * is overridden with an estimate built from item positions. getRealComputeVerticalScrollOffset and
 * isInsideContent use the superclass value instead. The layout manager must be a
 * LinearLayoutManager, because the offset and range methods cast to it.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class TouchThroughRecyclerView extends RecyclerView {
    private int topOffsetToIgnore;
    private int backgroundTranslationY;
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    protected boolean touchStartedInContent = false;

    public TouchThroughRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This uses the superclass offset, so 0 means the true top rather than the overridden
     * estimate.
     */
    public boolean isScrolledToTop() {
        return getRealComputeVerticalScrollOffset() == 0;
    }

    /**
     * The content top is the top padding minus the real scroll offset. With padding 400 and offset
     * 150, the top is at 250, so y 260 counts as inside and y 240 does not.
     */
    protected boolean isInsideContent(MotionEvent ev) {
        int paddingTop = getPaddingTop();
        int scrollOffset = super.computeVerticalScrollOffset();
        int touchY = (int)ev.getY();
        return touchY >= paddingTop - scrollOffset;
    }

    @Override
    public int computeVerticalScrollOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)getLayoutManager();
        if (layoutManager == null) return 0;

        // The local named paddingTop holds the vertical scroll extent, and it is used that way in
        // every step below.
        int paddingTop = computeVerticalScrollExtent();
        if (topOffsetToIgnore == 0) {
            // This is computed lazily as extent minus height, whenever the field is still 0; it
            // then acts as the lower bound of the result.
            topOffsetToIgnore = paddingTop - super.getHeight();
        }

        int topElement = layoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder viewHolder = super.findViewHolderForAdapterPosition(topElement);
        if (viewHolder == null) return super.computeVerticalScrollOffset();

        // For example, with extent 900, measured height 1000 and the first visible item's top at y
        // 300, the value is 300 - 1000 + 900 = 200.
        int lastItemHeight = (int)viewHolder.itemView.getY() - super.getMeasuredHeight() + paddingTop;
        if (topElement == 0) return lastItemHeight;

        // This matches only when the first visible item's top is exactly at y 0.
        if (lastItemHeight == paddingTop - super.getMeasuredHeight()) {
            return paddingTop - super.getMeasuredHeight();
        }

        // Subtract the heights of the items above the first visible one
        for (int i = 0; i < topElement; i++) {
            RecyclerView.ViewHolder h = super.findViewHolderForAdapterPosition(i);
            // If any earlier item has no view holder, the loop gives up and returns the lower
            // bound.
            if (h == null) return topOffsetToIgnore;
            lastItemHeight -= h.itemView.getMeasuredHeight();
        }

        // With extent 900, height 1000 (bound -100), first visible item 2 at y -50 and items 0 and
        // 1 each 200 tall, the result is -150 - 400 = -550, which is clamped to -100.
        return Math.max(lastItemHeight, topOffsetToIgnore);
    }

    protected void updateTouchState(MotionEvent ev) {
        // The raw action is compared, so secondary-pointer actions never match and leave the flag
        // alone. A down outside content keeps the flag as it was, which relies on the previous up
        // or cancel having cleared it. Both touch entry points call this for the same event, and
        // doing so twice has no extra effect.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchStartedInContent = false;
                break;
            case MotionEvent.ACTION_DOWN:
                if (isInsideContent(ev)) touchStartedInContent = true;
                break;
        }
    }

    public int getBackgroundTranslationY() {
        return backgroundTranslationY;
    }

    public int getRealComputeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    /**
     * Estimates the start position from the last visible position and that item's height. With
     * end 10, view height 1000 and item height 200, start is 5. If findLastVisibleItemPosition
     * gives -1, the result is {0, 0}.
     */
    public int[] getVisibleRange() {
        int startPos = 0;
        int endPos = 0;
        // Without a layout manager, both ends stay 0.
        if (this.getLayoutManager() != null) {
            endPos = ((LinearLayoutManager)this.getLayoutManager()).findLastVisibleItemPosition();
        }

        if (endPos > -1) {
            RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(endPos);
            if (viewHolder != null) {
                int height = viewHolder.itemView.getHeight();
                if (height > 0) {
                    startPos = Math.max(0, endPos - Math.round(getMeasuredHeight() / height));
                }
            }
        } else {
            endPos = 0;
        }

        return new int[] { startPos, endPos };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // This is read before anything else runs, so it reflects whether a fling was settling when
        // the event arrived.
        boolean wasSettling = getScrollState() == SCROLL_STATE_SETTLING;

        updateTouchState(event);

        RecyclerView.LayoutManager layout = getLayoutManager();
        if (layout == null) return super.onInterceptTouchEvent(event);

        if (wasSettling) {
            // While a fling settles, the parent is allowed to intercept again.
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        boolean doIntercept = true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // A down during a fling stops it, so the touch catches the list in place.
                if (wasSettling) {
                    stopScroll();
                } else if (getScrollState() != SCROLL_STATE_IDLE) {
                    // Feed a copy of the event as ACTION_UP to end the ongoing scroll
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_UP);
                    // The real down never reaches the superclass on this path; only the synthetic
                    // up does, and its result is returned. lastTouchX and lastTouchY are still
                    // recorded above.
                    boolean intercepted = super.onInterceptTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return intercepted;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float dx = Math.abs(x - lastTouchX);
                float dy = Math.abs(y - lastTouchY);

                // lastTouch is not updated on moves, so travel is measured from the down point.
                // With 5 px across and 12 px down, the list intercepts only if it can scroll
                // vertically; a tie goes to the horizontal check. Up, cancel and other actions
                // keep doIntercept true.
                doIntercept = dy > dx ? layout.canScrollVertically() : layout.canScrollHorizontally();
        }

        if (doIntercept) return super.onInterceptTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateTouchState(event);
        // updateTouchState runs first, so a down in content sets the flag before this check. The
        // superclass sees the event only when the adapter has items and either the gesture began
        // in content or this event lies in content.
        return getAdapter() != null && getAdapter().getItemCount() > 0 && (touchStartedInContent || isInsideContent(event)) && super.onTouchEvent(event);
    }

    public void setBackgroundTranslationY(int backgroundTranslationY) {
        this.backgroundTranslationY = backgroundTranslationY;
    }
}
