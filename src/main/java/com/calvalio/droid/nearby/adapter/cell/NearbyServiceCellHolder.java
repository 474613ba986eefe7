/*
 * Base holder for nearby service cells that page through a service's directions in a horizontal
 * pager. bind stores the service and selection subject, recolors the background and binds the
 * optional favorite icon; bindDirections then prepares the pager. Subclasses supply the pager, its
 * adapter and the page listener through the abstract methods, and bindDirections calls them in
 * order: detach the listener, set items, set the direction, then refreshPager. Touches reach a
 * shared gesture detector through the pager's touch listener, which is swapped while
 * auto-scrolling.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.drawables.RoundedButtonDrawable;
import app.routes.NearbyListView;
import app.servicealert.ActionCallback;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.stats.StatsManager;
import com.calvalio.droid.shared.ui.PagerImageView;
import com.calvalio.droid.shared.ui.PagingScrollListener;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.ViewAnimations;
import com.calvalio.droid.shared.util.PressResetGestureDetector;

import org.greenrobot.eventbus.EventBus;

import events.PagerTouchedEvent;

import favorites.HeightListener;

import androidx.core.graphics.ColorUtils;

import io.reactivex.subjects.Subject;

import kotlin.Pair;

public abstract class NearbyServiceCellHolder<T extends NearbyService> extends RecyclerView.ViewHolder {
    @BindView(R.id.routeItemContent) protected View itemContent;
    @BindView(R.id.pagination) protected PagerImageView pagination;
    @BindView(R.id.route_favorite) protected ImageView favorite;

    /**
     * Set by bind; a null service makes clicks do nothing.
     */
    public T service;
    protected PagingScrollListener pageScrollListener;
    protected HeightListener heightListener = new HeightListener();
    GestureDetector gestureDetector;
    public int currentDirectionIndex;
    /**
     * Target alpha for pagination fades, set by bindDirections.
     */
    private float contentAlpha = 1;
    private Subject selectionSubject;

    public NearbyServiceCellHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Reuses an existing rounded background when one is already on the view, otherwise installs a
     * new one, then applies the service colors with backupService as the second set.
     */
    protected void updateBackground(T service, NearbyService backupService) {
        Drawable background = itemView.getBackground();
        RoundedButtonDrawable buttonBackground;
        if (background instanceof RoundedButtonDrawable) {
            buttonBackground = (RoundedButtonDrawable) background;
        } else {
            buttonBackground = new RoundedButtonDrawable(itemView.getContext());
            ViewCompat.setBackground(itemView, buttonBackground);
        }
        buttonBackground.applyServiceColors(service, backupService, itemView.getContext());
    }

    /**
     * Advances one page and wraps: with 3 items at page 2, next is 0. With a single item next
     * equals cur, so it returns false and the long click is not consumed.
     */
    private boolean onLongClickAdvance(NearbyListView nearbyAdapter, View view) {
        itemView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        int cur = getPager().getCurrentPosition();
        int next = (cur + 1) % nearbyAdapter.getItemCount();
        if (next != cur) {
            getPager().scrollToPosition(next);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returning false lets the pager keep handling the touch for scrolling while the detector only
     * observes it.
     */
    private boolean onPagerTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    private boolean onItemTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    // The first touch ends auto-scrolling and switches to the plain touch handler.
    private boolean onTouchStart(View view, MotionEvent event) {
        onAutoScrollChanged(false);
        getPager().setOnTouchListener(((pagerView, pagerEvent) -> onItemTouch(pagerView, pagerEvent)));
        EventBus.getDefault().post(new PagerTouchedEvent());
        gestureDetector.onTouchEvent(event);
        return false;
    }

    class ServiceClickListener<V extends NearbyService> extends ActionCallback<V> {
        @Override
        public void onClick(View view) {
            // Clicks arriving before the first bind, or after a bind with a null service, are
            // ignored.
            if (service != null) {
                notifySelected();
                StatsManager.obtain(getContext()).recordServiceHit(service);
                AnalyticUtility.getInstance(view.getContext()).setPreferenceFlag("tapped-nearby-cell");
            }
        }
    }

    /**
     * Must run before bindDirections, which reads the service stored here.
     */
    public <V extends NearbyService> void bind(T service, V backupService, Subject selectionSubject) {
        this.service = service;
        this.selectionSubject = selectionSubject;
        updateBackground(service, backupService);
        if (favorite != null) {
            HeightListener.bindFavorite(favorite, service);
        }
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Does nothing unless the service is a DirectionedService.
     */
    protected void bindDirections(boolean autoScroll, boolean keepVisible, NearbyListView<T> nearbyListView, View.OnClickListener listener, ConstraintSet constraints, float alpha) {
        this.contentAlpha = alpha;
        if (service instanceof NearbyService.DirectionedService) {
            NearbyService.DirectionedService directionedService = (NearbyService.DirectionedService) service;
            // This local shadows the field; the field still holds the index from the previous bind
            // and is compared below.
            int currentDirectionIndex = directionedService.getCurrentDirectionIndex();
            // The page listener stays detached while items and position change, until refreshPager
            // lets the subclass reattach it.
            removePageListener();
            // The first bind creates the adapter and wires click, long click, gesture detector and
            // touch listener; later binds only replace the items.
            if (getAdapter() == null) {
                nearbyListView.setItems(service);
                setPagerAdapter(nearbyListView);
                itemView.setOnClickListener(listener);
                itemView.setOnLongClickListener(view -> onLongClickAdvance(nearbyListView, view));
                gestureDetector = new PressResetGestureDetector(itemView);
                gestureDetector.setIsLongpressEnabled(true);
                getPager().setOnTouchListener((view, event) -> onPagerTouch(view, event));
            } else {
                nearbyListView.setItems(service);
            }
            if (autoScroll) {
                constraints.setAlpha(pagination.getId(), alpha);
                getPager().setOnTouchListener((view, event) -> onTouchStart(view, event));
                // Auto-scroll always restarts from the first direction.
                currentDirectionIndex = 0;
                onAutoScrollChanged(true);
            } else if (keepVisible) {
                constraints.setAlpha(pagination.getId(), alpha);
            } else if (!pageScrollListener.isSettling()) {
                constraints.setAlpha(pagination.getId(), 0);
            }
            // Moves the pager only when the index changed or no swipe is in progress, so a bind
            // during a swipe does not snap it back.
            if (this.currentDirectionIndex != currentDirectionIndex || !pageScrollListener.isSettling()) {
                setCurrentDirection(currentDirectionIndex);
            }
            refreshPager();
            // Alpha is scaled to 0 to 255 and floored: 0.5 gives 127.
            int pageColor = ColorUtils.setAlphaComponent(service.getForegroundDetailColor(itemView.getContext()), (int)Math.floor(alpha * 255));
            pagination.setRouteDirections(directionedService.getDirections(), currentDirectionIndex, pageColor);
            updateContentDescription();
        }
    }

    protected void animatePaginationAlpha() {
        // Already at full content alpha: just fade out after a delay; otherwise fade in first,
        // then out.
        if (pagination.getAlpha() == contentAlpha) {
            ViewAnimations.startDelayedFade(pagination, 500, 1000, 0, contentAlpha, 0);
        } else {
            ViewAnimations.fadeInThenOut(pagination, 100, 500, 1000, 0, contentAlpha);
        }
    }

    public void fadeOutPagination() {
        if (pagination.getAlpha() > 0) {
            ViewAnimations.fadeOutFrom(pagination, 500, contentAlpha);
        }
    }

    protected void notifySelected() {
        if (selectionSubject != null) {
            // Emits the service together with its adapter position; selection needs a prior bind
            // that supplied the subject.
            selectionSubject.onNext(new Pair<>(service, getAdapterPosition()));
        }
    }

    protected void setCurrentDirection(int currentDirectionIndex) {
        this.currentDirectionIndex = currentDirectionIndex;
    }

    abstract NearbyListView<T> getAdapter();

    abstract RecyclerViewPager getPager();

    abstract void setPagerAdapter(NearbyListView<T> nearbyListView);

    abstract void removePageListener();

    abstract void refreshPager();

    abstract void onAutoScrollChanged(boolean enabled);

    protected abstract void updateContentDescription();
}
