/*
 * Nearby cell for a sharing system whose placemarks are shown one per page in a horizontal pager.
 * bind sizes the cell, stores the hint and visibility flag, then calls bindPlacemarks and
 * updateLoadingState, which read the service and flags set before them. PlacemarkPageListener
 * writes each swiped page back into the service and updates pagination, accessibility text and
 * analytics. It installs its own PlacemarkAdapter in bindPlacemarks rather than going through
 * bindDirections.
 */
package com.calvalio.droid.nearby.adapter.cell;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawables.ArcSpinnerDrawable;
import app.routes.NearbyListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.adapter.PlacemarkAdapter;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems;
import com.calvalio.droid.shared.model.cpp.ServiceName;
import com.calvalio.droid.shared.ui.PagingScrollListener;
import com.calvalio.droid.shared.ui.ServiceNameView;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.PressResetGestureDetector;
import com.calvalio.droid.shared.util.SmartStringFormatter;

import io.reactivex.subjects.Subject;

public class SharingSystemCellHolder extends NearbyServiceCellHolder<NearbySimpleItems> {

    @BindView(R.id.serviceNameView) protected ServiceNameView serviceNameView;
    @BindView(R.id.data_loading) protected ImageView dataLoading;
    @BindView(R.id.pager) protected RecyclerViewPager pager;

    private NearbyServiceCellHolder<NearbySimpleItems>.ServiceClickListener<NearbySimpleItems> cellClickListener;
    private PlacemarkPageListener pageListener = new PlacemarkPageListener();
    private PlacemarkAdapter adapter;
    protected LinearLayoutManager layoutManager;
    private String accessibilityHint;
    private boolean keepPaginationVisible;

    public SharingSystemCellHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // The scroll listener drives the name view and pagination during swipes and reports
        // whether a swipe is still settling, which later checks rely on.
        pageScrollListener = new PagingScrollListener(serviceNameView, pagination);
        pager.addOnScrollListener(pageScrollListener);
        // The name view and pager contents are hidden from accessibility, so the cell is read only
        // through itemView's content description.
        ViewCompat.setImportantForAccessibility(serviceNameView, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewCompat.setImportantForAccessibility(pager, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        cellClickListener = new ServiceClickListener<>();
    }

    private boolean onPagerTouch2(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * The spinner is created once and reused; while loading it replaces the pager, and when
     * loading ends it is stopped and the pager shown again.
     */
    private void updateLoadingState() {
        ArcSpinnerDrawable loadingDrawable = (ArcSpinnerDrawable) dataLoading.getDrawable();
        if (service.isLoading()) {
            if (loadingDrawable == null) {
                float progressWidth = getContext().getResources().getDimension(R.dimen.progress_width);
                loadingDrawable = new ArcSpinnerDrawable(ContextCompat.getColor(getContext(), R.color.white), progressWidth);
                dataLoading.setImageDrawable(loadingDrawable);
            }
            loadingDrawable.start();
            dataLoading.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        } else {
            if (loadingDrawable != null) {
                loadingDrawable.stop();
            }
            dataLoading.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        }
    }

    private void bindPlacemarks() {
        // The first call creates the adapter, click listener and gesture detector; later calls
        // only replace the adapter's items.
        if (adapter == null) {
            adapter = new PlacemarkAdapter(service);
            itemView.setOnClickListener(cellClickListener);
            pager.setAdapter(adapter);
            gestureDetector = new PressResetGestureDetector(itemView);
            pager.setOnTouchListener((view, event) -> onPagerTouch2(view, event));
        } else {
            adapter.setItems(service);
        }
        // Detached while the pager is repositioned below and reattached afterwards.
        pager.removeOnPageChangedListener(pageListener);
        // During a swipe the pager is not moved, so a rebind does not snap it away from the user's
        // page. Example: service index 2, pager at 0, not settling: scroll to 2 and mark page 2 of
        // the adapter count.
        if (!pageScrollListener.isSettling()) {
            // Compares the service's placemark index with the pager's position and scrolls to
            // that placemark index.
            if (service.getCurrentPlacemarkIndex() != pager.getCurrentPosition()) {
                layoutManager.scrollToPositionWithOffset(service.getCurrentPlacemarkIndex(), 0);
                pagination.setCurrentPage(adapter.getItemCount(), service.getCurrentPlacemarkIndex(), service.getForegroundDetailColor(itemView.getContext()));
            }
        }
        pager.addOnPageChangedListener(pageListener);
        updateContentDescription();
        // A kept-visible pagination is fully opaque; otherwise it is hidden unless a swipe is
        // still fading it.
        if (keepPaginationVisible) {
            pagination.setAlpha(1);
        } else if (!pageScrollListener.isSettling()) {
            pagination.setAlpha(0);
        }
    }

    @Override
    void refreshPager() {
        pager.addOnPageChangedListener(pageListener);
    }

    @Override
    NearbyListView<NearbySimpleItems> getAdapter() {
        return adapter;
    }

    @Override
    RecyclerViewPager getPager() {
        return pager;
    }

    @Override
    void removePageListener() {
        pager.removeOnPageChangedListener(pageListener);
    }

    @Override
    protected void updateContentDescription() {
        if (service != null) {
            String currentLabel = service.getCurrentAccessibilityLabel();
            String label = SmartStringFormatter.getContentDescription(currentLabel, itemView.getContext());
            String hint = itemView.getContext().getString(R.string.android_nearby_accessibility_page_hint_bikeshare);
            // Joined as label, page hint and the caller's hint, each separated by a period and a
            // space.
            itemView.setContentDescription(label + ". " + hint + ". " + accessibilityHint);
        }
    }

    @Override
    void setPagerAdapter(NearbyListView<NearbySimpleItems> nearbyAdapter) {
        pager.setAdapter((RecyclerView.Adapter) nearbyAdapter);
    }

    /**
     * Besides recording the index, jumps the pager straight to that page without animation.
     */
    @Override
    protected void setCurrentDirection(int currentDirectionIndex) {
        super.setCurrentDirection(currentDirectionIndex);
        layoutManager.scrollToPositionWithOffset(currentDirectionIndex, 0);
    }

    /**
     * super.bind runs first because bindPlacemarks and updateLoadingState read the service it
     * stores.
     */
    public <U extends NearbyService> void bind(NearbySimpleItems service, U backupService, Subject selectionSubject, String accessibilityHint, boolean keepPaginationVisible) {
        super.bind(service, backupService, selectionSubject);
        this.keepPaginationVisible = keepPaginationVisible;
        this.accessibilityHint = accessibilityHint;
        int cellHeight = service.getCellHeight(itemView.getContext());
        // Setting both the minimum height and the layout height fixes the content at exactly the
        // service's cell height.
        itemContent.setMinimumHeight(cellHeight);
        itemContent.getLayoutParams().height = cellHeight;
        cellClickListener.setItem(service);
        pageListener.setItems(service);
        serviceNameView.setServiceName(new ServiceName(service));
        bindPlacemarks();
        updateLoadingState();
    }

    @Override
    void onAutoScrollChanged(boolean enabled) {

    }

    /**
     * Receives pager page changes; bind supplies its placemarks through setItems before the pager
     * can report a change.
     */
    class PlacemarkPageListener implements RecyclerViewPager.OnPageChangedListener {
        private NearbySimpleItems placemarks;

        @Override
        public void OnPageChanged(int from, int to) {
            // The swiped page becomes the service's current placemark, so the next bind keeps the
            // pager on it.
            placemarks.setCurrentPlacemarkIndex(to);
            currentDirectionIndex = to;
            pagination.setCurrentPage(placemarks.getPlacemarks().size(), placemarks.getCurrentPlacemarkIndex(), placemarks.getForegroundDetailColor(itemView.getContext()));
            if (!keepPaginationVisible) {
                animatePaginationAlpha();
            }
            // Posted so the description is rebuilt and focus events are sent after the page change
            // has been handled.
            pager.post(() -> announceAccessibilityChange());
            AnalyticUtility.getInstance(getContext()).trackNearbyService(R.string.stats_nearby, R.string.stats_switch_directions, placemarks);
        }

        private void announceAccessibilityChange() {
            updateContentDescription();
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }

        public void setItems(NearbySimpleItems placemarks) {
            this.placemarks = placemarks;
        }
    }
}
