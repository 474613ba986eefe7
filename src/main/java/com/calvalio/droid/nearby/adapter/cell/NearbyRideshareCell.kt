/*
 * Binds one nearby rideshare service into a card whose horizontal pager shows one page per
 * category, with a pagination indicator, a loading spinner and a looping wiggle animation. bind
 * stores the label and alpha flag, hands the route to both listeners and creates the adapter on
 * first use. It then runs bindLoading, which shows or hides loading and ends in bindAdapter.
 * bindAdapter detaches the page listener while items are replaced and the pager is scrolled, then
 * reattaches it, so only later page changes reach CategoryPageListener. That listener writes the
 * new index back into the route, updates the indicator and accessibility text, and animates the
 * pager height between the two pages' item heights.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.Animation
import android.view.animation.AnimationSet
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RideshareCellBinding
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import com.calvalio.CAL.R
import com.calvalio.droid.nearby.adapter.RideshareAdapter
import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.ui.PagingScrollListener
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.PressResetGestureDetector
import org.greenrobot.eventbus.EventBus
import events.PageChangedEvent
import io.reactivex.subjects.Subject
import app.routes.NearbyListView
import app.touch.ViewUtils.hideLoading
import app.touch.ViewUtils.showLoading

class NearbyRideshareCell(private val binding: RideshareCellBinding) : NearbyServiceCellHolder<NearbyRideshare>(binding.root) {

    private lateinit var productAdapter: RideshareAdapter
    private var categoryLabel: String? = null
    /**
     * When true the pagination indicator stays fully opaque; when false bindAdapter may hide it
     * and each page change animates it back in.
     */
    private var alphaVisible = false
    /**
     * The same manager drives the pager, is handed to the slide animation, and is used to jump
     * straight to a category index with zero offset.
     */
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false).apply {
        initialPrefetchItemCount = 3
    }
    private val wiggleAnimation: AnimationSet
    /**
     * The animation listener reads this on each end: while false the wiggle restarts itself, so
     * setting it true lets the current run finish and stop.
     */
    private var wiggleStopped = false
    private val paginationState: ServiceClickListener<NearbyRideshare> = ServiceClickListener()
    private val pageListener = CategoryPageListener()

    init {
        binding.pager.layoutManager = layoutManager
        binding.pager.setHasFixedSize(false)
        ViewCompat.setImportantForAccessibility(binding.pager, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
        wiggleAnimation = ViewAnimations.createSlideAnimationSet(itemView.context, layoutManager)
        wiggleStopped = false
        // Restart the wiggle until it is stopped
        wiggleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (!wiggleStopped) {
                    animation.reset()
                    animation.start()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    fun bind(route: NearbyRideshare, service: NearbyService?, selectionSubject: Subject<*>, categoryLabel: String?, alphaVisible: Boolean) {
        super.bind(route, service, selectionSubject)
        this.alphaVisible = alphaVisible
        this.categoryLabel = categoryLabel
        pageListener.setItem(route)
        paginationState.setItem(route)
        // The adapter is built once from the first route bound; later binds keep it and only
        // refresh its items in bindAdapter, unless setPagerAdapter swaps it.
        if (!::productAdapter.isInitialized) {
            productAdapter = RideshareAdapter(context, route)
        }
        bindLoading()
    }

    private fun bindAdapter(adapter: NearbyListView<NearbyRideshare>, listener: View.OnClickListener) {
        // Read before the items are replaced so the scroll target is the route's stored category;
        // for example 2 puts the third category page at the start edge.
        val categoryIndex = service.currentCategoryIndex
        // Detached so that replacing items and scrolling below do not fire OnPageChanged, which
        // would write an index back into the route and post events; it is added again near the
        // end.
        binding.pager.removeOnPageChangedListener(pageListener)
        adapter.setItems(service)
        // Adapter, scroll listener, click listener and gesture detector are set up only when this
        // pager has no adapter yet.
        if (binding.pager.adapter == null) {
            binding.pager.adapter = adapter as RecyclerView.Adapter<*>
            pageScrollListener = PagingScrollListener(null, pagination)
            binding.pager.addOnScrollListener(pageScrollListener)
            itemView.setOnClickListener(listener)
            gestureDetector = PressResetGestureDetector(itemView)
            // Touches only feed the gesture detector and are not consumed
            binding.pager.setOnTouchListener { _: View?, motionEvent: MotionEvent? ->
                gestureDetector.onTouchEvent(motionEvent)
                false
            }
        }
        // A scroll that is still settling is not cut short by jumping to the stored index.
        if (!pageScrollListener.isSettling) {
            layoutManager.scrollToPositionWithOffset(categoryIndex, 0)
        }
        if (alphaVisible) {
            pagination.setAlpha(1f)
        } else if (!pageScrollListener.isSettling) {
            pagination.setAlpha(0f)
        }
        // Binding ends any running wiggle: the animation stops at its next end instead of
        // restarting.
        wiggleStopped = true
        binding.pager.addOnPageChangedListener(pageListener)
        pagination.setCurrentPage(service.categories.size, categoryIndex, service.getForegroundDetailColor(itemView.context))
        updateContentDescription()
    }

    fun getBinding() = binding

    private fun bindLoading() {
        if (service.isLoading) {
            binding.dataLoading.showLoading(service.getTextColor(context))
        } else {
            binding.dataLoading.hideLoading()
        }
        bindAdapter(productAdapter, paginationState)
    }

    override fun refreshPager() {
        binding.pager.addOnPageChangedListener(pageListener)
    }

    /**
     * Enabling starts the looping wiggle on the pager; disabling marks it stopped and also cancels
     * the current run.
     */
    override fun onAutoScrollChanged(enable: Boolean) {
        if (enable) {
            wiggleStopped = false
            binding.pager.startAnimation(wiggleAnimation)
        } else {
            wiggleStopped = true
            wiggleAnimation.cancel()
        }
    }

    override fun getAdapter() = productAdapter

    override fun getPager() = binding.pager

    override fun removePageListener() {
        binding.pager.removeOnPageChangedListener(pageListener)
    }

    /**
     * The text is built only when the service has a current category: accessibility string, page
     * hint, then the category label, joined by periods; otherwise the previous description stays.
     */
    override fun updateContentDescription() {
        val category = service?.currentCategory
        if (category != null) {
            itemView.contentDescription = "${category.accessibilityString}. ${itemView.context.getString(R.string.android_nearby_accessibility_page_hint_category)}. $categoryLabel"
        }
    }

    override fun setPagerAdapter(adapter: NearbyListView<NearbyRideshare>) {
        binding.pager.adapter = adapter as RecyclerView.Adapter<*>
        productAdapter = adapter as RideshareAdapter
    }

    override fun setCurrentDirection(currentDirection: Int) {
        super.setCurrentDirection(currentDirection)
        // Also moves the pager straight to that index without animating.
        layoutManager.scrollToPositionWithOffset(currentDirection, 0)
    }

    private inner class CategoryPageListener : RecyclerViewPager.OnPageChangedListener {
        private var item: NearbyRideshare? = null

        fun setItem(nearbyRideshare: NearbyRideshare) {
            item = nearbyRideshare
        }

        private fun announceAccessibility() {
            updateContentDescription()
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }

        override fun OnPageChanged(prevIndex: Int, currentIndex: Int) {
            // Page changes are ignored until bind has supplied a route.
            if (item == null) return
            if (!alphaVisible) {
                animatePaginationAlpha()
            }
            currentDirectionIndex = currentIndex
            // Heights are read for the page left and the page entered, so the pager can animate
            // from one to the other at the end.
            val oldHeight = productAdapter.getItemHeight(prevIndex)
            val newHeight = productAdapter.getItemHeight(currentDirectionIndex)
            EventBus.getDefault().post(PageChangedEvent())
            // The route keeps the selection, so the next bind scrolls back to this page; the
            // indicator then reads it back through currentCategoryIndex.
            item!!.setSelectedCategoryIndex(currentDirectionIndex)
            pagination.setCurrentPage(item!!.categories.size, item!!.currentCategoryIndex, item!!.getForegroundDetailColor(itemView.context))
            // Posted so the description update and focus events run after this page change has
            // been handled.
            binding.pager.post { announceAccessibility() }
            AnalyticUtility.getInstance(context).trackNearbyService(R.string.stats_nearby, R.string.stats_switch_directions, item)
            ViewAnimations.animatePagerHeight(binding.pager, heightListener, oldHeight, newHeight)
        }
    }
}
