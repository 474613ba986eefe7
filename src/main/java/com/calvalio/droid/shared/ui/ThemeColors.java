/*
 * Scroll listener for a horizontal RecyclerView pager. It fades the item being scrolled away
 * according to the fractional scroll offset, fades the pager image towards the route's paywall
 * alpha, and reports the source page, target page and progress to an OnPagingListener. The
 * scroll-state and scrolled callbacks share position, offset and direction fields. A drag start
 * records the current page and clears the offset baseline, the first onScrolled after that only
 * stores the baseline, and going idle restores the alphas.
 */
package com.calvalio.droid.shared.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import math.MathUtils;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.util.ViewAnimations;
import com.calvalio.droid.shared.util.ScrollPagingDirection;

public class ThemeColors extends RecyclerView.OnScrollListener {

    private ScrollPagingDirection pagingDirection;
    private ScrollPagingDirection lastDirection;
    private View hostView;
    private NearbyRoute route;
    private boolean settling = false;
    private int currentPosition = 0;
    private int targetPosition = -1;
    private int lastOffset = -1;
    private int previousOffset = -1;
    private float lastProgress = -1;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    PagerImageView pagerImage;
    OnPagingListener listener;

    public ThemeColors(final View hostView, final PagerImageView pagerImage) {
        this.hostView = hostView;
        this.pagerImage = pagerImage;
    }

    public ThemeColors(final View hostView, final PagerImageView pagerImage, final OnPagingListener listener) {
        this.hostView = hostView;
        this.pagerImage = pagerImage;
        this.listener = listener;
    }

    /**
     * Falls back to full opacity when no route has been set.
     */
    private Float currentPaywallAlpha() {
        return route != null ? route.getPaywallAlpha() : 1f;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        scrollState = newState;
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            lastOffset = -1;
            // Requires a LinearLayoutManager; the first visible item is treated as the page being
            // left.
            currentPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (pagerImage != null) {
                final float startFade = pagerImage.getAlpha();
                final float endFade = route != null ? route.getPaywallAlpha() : startFade;
                ViewAnimations.startFade(pagerImage, 100L, currentPaywallAlpha(), endFade);
            }
            settling = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            lastOffset = -1;
            pagingDirection = ScrollPagingDirection.NONE;
            // On idle, the pager image and the first child return to their resting alpha, which
            // undoes any partial fade.
            pagerImage.setAlpha(currentPaywallAlpha());
            setItemAlpha(recyclerView.getChildAt(0), 1);
            if (settling) {
                settling = false;
                targetPosition = -1;
            }
        }

        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        final int currentX = recyclerView.computeHorizontalScrollOffset();
        // The first guess at the target comes from the sign of dx and is clamped to 0 for backward
        // scrolls on the first page.
        targetPosition = dx > 0 ? currentPosition + 1 : Math.max(0, currentPosition - 1);
        // The first callback after a reset only records the baseline, because a delta needs two
        // samples.
        if (lastOffset == -1) {
            lastOffset = currentX;
            return;
        }
        final float delta = currentX - lastOffset;
        if (delta == 0) {
            pagingDirection = ScrollPagingDirection.NONE;
            return;
        }
        lastDirection = delta > 0 ? ScrollPagingDirection.NEXT : ScrollPagingDirection.PREVIOUS;
        // While dragging or settling, a change in direction since the last callback retargets to
        // the neighbour on the new side.
        if ((scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                || scrollState == RecyclerView.SCROLL_STATE_SETTLING)
                && lastDirection != pagingDirection) {
            targetPosition = lastDirection == ScrollPagingDirection.NEXT ? currentPosition + 1 : Math.max(0, currentPosition - 1);
        }
        final View view = findReferenceView(recyclerView);
        if (view != null && hostView != null) {
            // The fade speed grows with the ratio of host width to item width. With host and item
            // both 1080 the factor is 4.2, so a fraction of 0.1 gives alpha 0.58 and any fraction
            // above about 0.24 gives 0. If either width is unknown, the factor is 1.4.
            final double offsetFactor = (hostView.getWidth() > 0 && view.getWidth() > 0
                    ? hostView.getWidth() * 1.0 / view.getWidth() * 3.2 + 1 : 1.4);
            // Offset is measured in pages: 1620 px over a 1080 px item gives 1.5, so the fraction
            // is 0.5.
            float offset = currentX * 1.0f / view.getWidth();
            final float fraction = offset - ((int) offset);
            final double alpha = 1 - Math.min(Math.abs(fraction * offsetFactor), 1);
            setItemAlpha(view, (float) alpha);
            if (listener != null) {
                final int offsetDiff = previousOffset - currentX;
                // lastDirection is measured from the baseline set at drag start, while offsetDiff
                // compares only with the previous callback. force is therefore true when this step
                // moves against the overall direction.
                boolean force = offsetDiff < 0 && lastDirection == ScrollPagingDirection.PREVIOUS || offsetDiff > 0 && lastDirection == ScrollPagingDirection.NEXT;
                // Progress runs from 0 to 1 in the direction of travel, so for backward movement
                // the fraction is inverted.
                final float progress = lastDirection == ScrollPagingDirection.NEXT ? fraction : 1 - fraction;
                // A jump of 0.9 or more means the fraction wrapped at a page edge (for example
                // 0.98 to 0.02), so that sample is not reported. The first sample is always
                // reported.
                if (Math.abs(lastProgress - progress) < 0.9 || lastProgress == -1) {
                    listener.onPageScrolled(currentPosition, targetPosition, MathUtils.interpolate(0.3f, 0.7f, progress), force);
                    lastProgress = progress;
                }
            }
        }
        previousOffset = currentX;
    }

    /**
     * Forward scrolling uses the first child. Backward scrolling uses the second-to-last child:
     * index 1 with three children. ViewGroup.getChildAt returns null when the index is out of
     * range, and onScrolled skips null.
     */
    public View findReferenceView(final RecyclerView recyclerView) {
        int offset = 0;
        if (lastDirection == ScrollPagingDirection.PREVIOUS) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                offset = layoutManager.getChildCount() - 2;
            }
        }
        return recyclerView.getChildAt(offset);
    }

    public boolean isSettling() {
        return settling;
    }

    /**
     * The routeAlertDown child, when present, is faded as well so that it tracks its item.
     */
    public void setItemAlpha(final View itemView, final float alpha) {
        View routeAlertDown = itemView.findViewById(R.id.routeAlertDown);
        itemView.setAlpha(alpha);
        if (routeAlertDown != null) {
            routeAlertDown.setAlpha(alpha);
        }
    }

    public void setRoute(final NearbyRoute route) {
        this.route = route;
    }

    /**
     * Receives the current position, the target position, the interpolated progress and the force
     * flag computed in onScrolled.
     */
    public interface OnPagingListener {
        void onPageScrolled(int previousPage, int currentPage, double progress, boolean reverse);
    }
}
