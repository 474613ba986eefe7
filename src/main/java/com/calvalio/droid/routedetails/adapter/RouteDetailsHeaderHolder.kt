/*
 * Binds the header of the route details screen: a pager of route pages with a page indicator
 * image, a schedule row, action buttons, an optional extended path image and a network logo. The
 * pager adapter and the page tracker are created on the first bind only. Later binds swap the
 * pages and move the pager only when sortOrder changed. During a swipe, the tracker's callbacks
 * resize the pager between the current height and the target page's height. They also fade the
 * indicator and shift its top margin to clear a page's service error banner. User actions leave
 * through RouteDetailsListener.
 */
package com.calvalio.droid.routedetails.adapter

import android.app.Activity
import android.graphics.Outline
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewOutlineProvider
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.servicealert.ActionCallback
import views.ViewClickUtils
import com.calvalio.CAL.R
import com.calvalio.droid.routedetails.RouteDetailsPageView
import com.calvalio.droid.shared.model.cpp.RouteDetails
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.model.cpp.schedule.StopItem
import com.calvalio.droid.shared.ui.ActionViews
import com.calvalio.droid.shared.ui.PagerSelectionTracker
import com.calvalio.droid.shared.ui.PageChangeCallback
import com.calvalio.droid.shared.ui.WrappingViewPager
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ScrollPagingDirection
import androidx.core.content.ContextCompat
import app.ui.binding.RouteDetailsHeaderHolderBinding
import app.drawables.FadeGradientDrawable
import app.drawables.PathDrawable
import app.touch.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Arrays
import java.util.concurrent.TimeUnit

class RouteDetailsHeaderHolder(private val binding: RouteDetailsHeaderHolderBinding) : RecyclerView.ViewHolder(binding.root) {
    private var adapter: RouteDetailsPagerAdapter? = null
    private var listener: RouteDetailsListener? = null
    private var pagerController: PagerSelectionTracker? = null
    /**
     * Page the header treats as selected: set from sortOrder on each bind and from the tracker's
     * page when a swipe settles.
     */
    private var selectedIndex = 0
    /**
     * Target page height minus the pager height, measured when a page change becomes pending; -1
     * before any swipe.
     */
    private var heightDelta = -1
    /**
     * Pager height at the moment a page change becomes pending; cleared to -1 when a drag starts.
     */
    private var baseHeight = -1
    /**
     * isRealtime used for the last action rebuild, compared with each new response to decide
     * whether to rebuild.
     */
    private var lastFlag = false
    /**
     * Makes the action buttons animate in once, on the first bind that has any actions.
     */
    private var firstBind = true
    private var routeDetails: RouteDetails? = null
    private var actions: Array<ActionViewModel>? = null
    private val pathDrawable: PathDrawable

    init {
        binding.gradientBackground.setImageDrawable(FadeGradientDrawable(itemView.context))
        pathDrawable = PathDrawable(itemView.context)
    }

    /**
     * From 0.45 of the swipe the indicator margin follows the incoming page, if known; before that
     * it stays on the selected page. The jump happens while computeAlpha has the indicator fully
     * faded.
     */
    private fun updateAlpha(alpha: Float, position: Int?) {
        if (hasPageHeight()) {
            if (alpha >= 0.45f) {
                if (position != null) {
                    applyTopMargin(position)
                }
            } else {
                applyTopMargin(selectedIndex)
            }

            binding.pagerImageView.alpha = computeAlpha(alpha)
        }
    }

    /**
     * Linear interpolation: base 400 and delta 120 at offset 0.25 give 400 + 30 = 430 px.
     */
    private fun updateHeight(alpha: Float) {
        if (hasPageHeight()) {
            val distance = (alpha * heightDelta).toInt()
            val newHeight = baseHeight + distance
            binding.viewPager.layoutParams.height = newHeight
            binding.viewPager.requestLayout()
        }
    }

    fun bind(response: RouteDetails, li: RouteDetailsListener) {
        this.routeDetails = response
        // Compared before selectedIndex is overwritten, so a changed sortOrder on a later bind
        // moves the pager below.
        val shouldResetPage = selectedIndex != response.sortOrder

        this.listener = li
        this.selectedIndex = response.sortOrder

        binding.pagerImageView.setRouteDetailPages(response.pages, response.sortOrder, response.pathColor.get(itemView.context))

        // The subscriptions below capture li from this first bind; later binds only replace the
        // listener field.
        if (adapter == null) {
            adapter =
                RouteDetailsPagerAdapter(
                    itemView.context,
                    response.pages,
                    ContextCompat.getColor(itemView.context, R.color.text)
                )
            // Debounced by 150 ms, so a burst of schedule item events forwards only the last one.
            adapter!!.scheduleSubject
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { scheduleViewItem: ScheduleViewItem? -> li.onScheduleItemClicked(scheduleViewItem!!) }

            adapter!!.clickSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { timeMs: Long? -> li.onTimeSelected(timeMs!!) }

            binding.viewPager.adapter = adapter
            binding.viewPager.currentItem = selectedIndex
            applyTopMargin(selectedIndex)
            // setupPager reads routeDetails, so it depends on the assignment at the top of bind.
            setupPager()
            binding.viewPager.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        } else {
            adapter!!.updatePages(
                response.pages,
                ContextCompat.getColor(itemView.context, R.color.text)
            )
            if (shouldResetPage) {
                pagerController?.unregister()
                binding.viewPager.currentItem = selectedIndex
                applyTopMargin(selectedIndex)
                pagerController?.register()
            }
        }

        // The full schedule button colour tints both the clock icon and the schedule label.
        val clockColor = response.fullScheduleButtonTextColor.get(binding.clockImage.context)
        binding.clockImage.setColorFilter(clockColor, PorterDuff.Mode.SRC_ATOP)
        binding.scheduleText.setTextColor(clockColor)

        if (response.isEnabled) {
            binding.scheduleRow.visibility = View.VISIBLE
            ViewClickUtils.onClick(binding.scheduleRow) { li.onScheduleRowClicked() }
        } else {
            binding.scheduleRow.visibility = View.GONE
        }

        // sortOrder must index into pages. The first itinerary item counts only when it is a
        // StopItem; an empty list or another item type gives null and hides the path image.
        val stopItem: StopItem? = response.pages[response.sortOrder].itineraryItems.run {
            if (isNotEmpty() && this[0] is StopItem) {
                this[0] as? StopItem
            } else {
                null
            }
        }

        val path = stopItem?.stopPath?.fillPath

        if (stopItem != null && stopItem.shouldExtendFirstPath && path != null) {
            pathDrawable.setPath(path)
            binding.pathImage.setImageDrawable(pathDrawable)
            binding.pathImage.visibility = View.VISIBLE
        } else {
            binding.pathImage.visibility = View.GONE
        }

        // Rounded outline with a 3 dp radius, recomputed from the view's current size whenever the
        // outline is requested.
        binding.directionContainer.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    0,
                    0,
                    view.width,
                    view.height,
                    DimensionUtils.dpToPixelsInt(3, itemView.context).toFloat()
                )
            }
        }

        // Actions are rebuilt only when their contents or the realtime flag differ from the last
        // rebuild, so a repeated bind keeps the existing buttons.
        if (!Arrays.equals(
                actions,
                response.actions
            ) || response.isRealtime != lastFlag
        ) {
            ActionViews.populateActions(
                itemView.context,
                response.actions,
                binding.actionsContainer,
                object : ActionCallback<ActionViewModel>() {
                    // Only StartGO and Favorite reach the listener; other action types do nothing
                    // here.
                    override fun onClick(view: View) {
                        val invoker = getItem()
                        if (invoker != null) {
                            when (invoker.type) {
                                ActionViewModel.Type.StartGO -> li.onStartGoClicked()
                                ActionViewModel.Type.Favorite -> li.onFavoriteClicked()
                                else -> {}
                            }
                        }
                    }
                },
                response.isRealtime,
                response.isHidden
            )

            actions = response.actions
            lastFlag = response.isRealtime
        }

        if (firstBind && response.actions.isNotEmpty()) {
            ViewAnimations.animateChildrenIn(binding.actionsContainer)
            firstBind = false
        }

        val context = binding.routeDetailsOverlay.context

        if (context is Activity) {
            val overlayLayoutParams = binding.routeDetailsOverlay.layoutParams as ConstraintLayout.LayoutParams
            // The overlay height is 1.5 times the activity's top offset, so 96 px gives 144 px; it
            // is skipped when the context isn't an Activity.
            overlayLayoutParams.height = (with(ViewUtils) { context.topOffset } * 1.5f).toInt()
            binding.routeDetailsOverlay.layoutParams = overlayLayoutParams
        }

        if (response.image != null) {
            binding.networkName.setImageModel(response.image)
            binding.networkName.visibility = View.VISIBLE
        } else {
            binding.networkName.visibility = View.GONE
        }

        bindServiceName()
    }

    /**
     * Reads the stored response, so it shows the route name from the latest bind.
     */
    private fun bindServiceName() {
        val response = this.routeDetails

        if (response != null) {
            binding.serviceNameView.setServiceName(response.routeName)
        }
    }

    /**
     * -1 (no swipe measured yet) and 0 (equal heights) both turn off the height and alpha updates.
     */
    private fun hasPageHeight(): Boolean {
        return heightDelta != -1 && heightDelta != 0
    }

    /**
     * The margin is the alert summary height plus the pagination margin, and applies only when
     * selectedPage is a valid index whose page has a service error banner. Otherwise it is 0.
     */
    private fun getAlertTopMargin(selectedPage: Int): Int {
        val topMargin =
            itemView.resources.getDimension(R.dimen.alert_summary_height) + itemView.resources.getDimension(
                R.dimen.route_details_header_alert_pagination_margin
            )
        val routeDetails = this.routeDetails

        return if (routeDetails != null && routeDetails.pages.size > selectedPage && selectedPage >= 0 && routeDetails.pages[selectedPage].serviceErrorBanner != null) {
            topMargin.toInt()
        } else {
            0
        }
    }

    // Fades the page indicator out early in a swipe and back in near its end.
    private fun computeAlpha(alpha: Float): Float {
        // From 0.06 to 0.14 the result drops linearly from 1 to 0, so 0.10 gives 0.5. It stays 0
        // until 0.5, then climbs back to 1 by 0.58, so 0.54 gives 0.5.
        return if (alpha > 0.06f && alpha < 0.14f) {
            1 - ((alpha - 0.06f) / 0.08f)
        } else if (alpha > 0.5f && alpha < 0.58f) {
            (alpha - 0.5f) / 0.08f
        } else if (alpha > 0.14f && alpha < 0.5f) {
            0f
        } else {
            1f
        }
    }

    private fun setupPager() {
        // Setup needs a bound response. Page count and path colour in the callbacks follow the
        // latest bind.
        val response = routeDetails ?: return

        val pager: WrappingViewPager = binding.viewPager
        val callback: PageChangeCallback =
            object : PageChangeCallback {
                override fun onScrollStateChanged(state: Int) {
                    when (state) {
                        ViewPager.SCROLL_STATE_IDLE -> {
                            // Once the swipe settles, selection, indicator margin and listener all
                            // follow the tracker's page, with 0 if no tracker exists; wrap content
                            // is turned back on.
                            selectedIndex = pagerController?.selectedPage ?: 0
                            applyTopMargin(selectedIndex)
                            listener?.onPageSelected(selectedIndex)
                            pager.setWrapContent(true)
                        }
                        ViewPager.SCROLL_STATE_DRAGGING -> {
                            // Wrap content is off while dragging, when updateHeight sets the pager
                            // height itself.
                            pager.setWrapContent(false)
                            baseHeight = -1
                        }
                    }
                }

                override fun onSelectedPageChanged(page: Int, previousPage: Int) {
                    // Prefers the latest bound response, falling back to the one captured at
                    // setup.
                    val current = routeDetails ?: response
                    // Sends an accessibility focus event from the newly selected page's view.
                    adapter!!.getItemView(page).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)

                    binding.pagerImageView.setCurrentPage(
                        current.pages.size,
                        page,
                        current.pathColor.get(
                            itemView.context
                        )
                    )
                }

                override fun onPendingPageChanged(fromIndex: Int, toIndex: Int) {
                    // A pager at 400 px with a target page of 520 gives heightDelta 120, used for
                    // the rest of the swipe. The target item view must be a RouteDetailsPageView
                    // or the cast throws.
                    baseHeight = (binding.viewPager.height)

                    val newHeight =
                        (adapter!!.getItemView(toIndex) as RouteDetailsPageView).pageHeight
                    heightDelta = newHeight - baseHeight
                }

                override fun onPageOffset(
                    fromIndex: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                    toIndex: Int?,
                    direction: ScrollPagingDirection
                ) {
                    // positionOffset serves as swipe progress for both the height and the
                    // indicator; with a null toIndex the margin is not moved past the midpoint.
                    updateHeight(positionOffset)
                    updateAlpha(positionOffset, toIndex)
                }
            }

        pagerController =
            PagerSelectionTracker(
                pager,
                callback
            )
    }

    /**
     * The margin is written back through setLayoutParams, and a layout is requested so the
     * indicator moves right away.
     */
    private fun applyTopMargin(selectedIndex: Int) {
        val imageLayoutParams = binding.pagerImageView.layoutParams as FrameLayout.LayoutParams
        imageLayoutParams.topMargin = getAlertTopMargin(selectedIndex)
        binding.pagerImageView.layoutParams = imageLayoutParams
        binding.pagerImageView.requestLayout()
    }

    /**
     * Receives the header's user events: schedule item taps and time picks from the pager pages,
     * schedule row clicks, StartGO and Favorite actions, and the page index once a swipe settles.
     */
    interface RouteDetailsListener {
        fun onTimeSelected(timeSelected: Long)
        fun onScheduleRowClicked()
        fun onScheduleItemClicked(scheduleViewItem: ScheduleViewItem)
        fun onFavoriteClicked()
        fun onStartGoClicked()
        fun onPageSelected(position: Int)
    }
}
