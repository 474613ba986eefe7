/*
 * Shows a transit schedule as swipeable pages, one ScheduleInfoView per schedule page, and keeps
 * them in step with the view model's schedule stream. onViewModelLoaded subscribes to the
 * schedule, set-destination and navigation observables. The first schedule builds the pages
 * through populatePages, and later schedules refresh them through updatePages. Selecting a page
 * drives the alert-icon fader, the pagination, the view model's direction and the
 * scheduled-departure toggle. The drag container is given the ids of views it may move, and the
 * whole view slides on translationY by topInset when it enters and exits.
 */
package com.calvalio.droid.schedule

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import animation.AnimationInterpolator
import butterknife.OnTouch
import com.calvalio.CAL.R
import com.calvalio.droid.royale.UpsellScreen
import com.calvalio.droid.shared.activity.AppViewModel
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.model.cpp.schedule.Schedule
import com.calvalio.droid.shared.model.cpp.schedule.SchedulePage
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ThemeHelper
import com.calvalio.droid.stop_dialog.StopListDialog
import androidx.core.content.ContextCompat
import app.ui.binding.AlertScreenBinding
import app.transit.motion.PagingImageFader
import schedule.view.ScheduleInfoView
import schedule.viewmodel.ScheduleViewModel
import kotlin.math.max

class SchedulesScreen : BasicViewModuleBaseScreen<ScheduleViewModel>(R.layout.schedule_screen, R.string.stats_schedule_view, ScheduleViewModel::class.java), ScheduleInfoView.ScheduleInfoScreenInterface, PagingImageFader.PageListener {
    /**
     * Index matches both the pager position and the schedulePages index; an empty list tells
     * updateView that pages must be built rather than updated.
     */
    private var pageViews: MutableList<ScheduleInfoView> = mutableListOf()
    /**
     * Starts with static layout ids, but populatePages replaces them with the generated id of each
     * page's recycler.
     */
    private var movableViewIds: ArrayList<Int> = arrayListOf(
        R.id.dismissOverlaySchedule,
        R.id.scheduleCustomOverlay,
        R.id.scheduleRecycler,
        R.id.shadowView
    )

    /**
     * Activity-scoped and set in onViewCreated; its billing value sets the toggle's bottom margin.
     */
    private lateinit var floatingSpaceViewModel: AppViewModel
    private lateinit var binding: AlertScreenBinding
    /**
     * Created at the end of onViewCreated, before populatePages and the page listener can use it.
     */
    private lateinit var iconAlertAnimationUtil: PagingImageFader

    companion object {
        /**
         * Shared by all instances and reset to -1 in every onViewCreated.
         */
        @JvmField
        var lastPageIndex = -1

        @JvmStatic
        fun newInstance(scheduleContext: Long): Fragment =
            SchedulesScreen().apply {
                arguments = Bundle().apply {
                    putLong("com.calvalio.droid.itinerary.ScheduleScreen.schedule_context", scheduleContext)
                }
            }
    }

    override fun getPageCount() = pageViews.size
    /**
     * Returns false when the page has no schedulePage yet; the position must be a valid index into
     * pageViews.
     */
    override fun isPageVisible(position: Int) = pageViews[position].schedulePage?.showsServiceAlertIcon ?: false
    /**
     * Schedule updates start view model updates, a cleared destination pauses them, and tapping
     * set destination stops them.
     */
    override fun onScheduleUpdated() = viewModel.startUpdates()
    override fun onDestinationCleared() = viewModel.pauseUpdates()

    override fun onSetDestinationClicked() = viewModel.stopUpdates()

    override fun onItemClicked(scheduleItem: ScheduleViewItem) {
        viewModel.onScheduleItemTapped(scheduleItem)
        core.showEmptyScreen()
    }

    override fun onUserAction(value: Long) = viewModel.updateSelection(value)

    /**
     * Returns without building anything if the fragment has no context. Each page's recycler gets
     * a fresh generated id so the drag container can track it, and the old movable ids are
     * discarded.
     */
    private fun populatePages(schedule: Schedule, schedulePages: Array<SchedulePage>) {
        val context = context ?: return
        val insetTop = cachedInsetTop
        pageViews = mutableListOf()
        movableViewIds = arrayListOf()
        schedulePages.forEach { page ->
            val view = ScheduleInfoView(context)
            view.bind(schedule, page, this, insetTop)
            val generateViewId = View.generateViewId()
            movableViewIds.add(generateViewId)
            view.getScheduleRecycler().id = generateViewId
            pageViews.add(view)
        }
        binding.pageSlider.setPages(pageViews as ArrayList<ScheduleInfoView>, null, this)
        binding.dragContainer.setupMovableViewIds(movableViewIds)
        binding.pagination.setSchedulePages(schedulePages, schedule.initialPageIndex, schedule.getTextColor(this.context))
        binding.pageSlider.onPageChangeListener = (object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                iconAlertAnimationUtil.onScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                iconAlertAnimationUtil.onScrolled(positionOffset)
            }

            override fun onPageSelected(position: Int) {
                iconAlertAnimationUtil.onPageSelected(position)
                binding.pagination.setSchedulePages(schedulePages, position, schedule.getTextColor(this@SchedulesScreen.context))
                viewModel.onDirectionSwitched(position)
                if (schedulePages[position].showsScheduledDepartureButton)
                    binding.scheduleToggle.visibility = View.VISIBLE
                else
                    binding.scheduleToggle.visibility = View.GONE
                val root = pageViews[position]
                // Redraws the newly selected page's recycler 500 ms after selection.
                root.postDelayed({ root.getScheduleRecycler().adapter?.notifyDataSetChanged() }, 500)
            }
        })
        // Toggle visibility for the initial page is set directly here, using the same rule as
        // onPageSelected.
        if (schedulePages[schedule.initialPageIndex].showsScheduledDepartureButton)
            binding.scheduleToggle.visibility = View.VISIBLE
        else
            binding.scheduleToggle.visibility = View.GONE
        binding.pageSlider.setPage(schedule.initialPageIndex)
        iconAlertAnimationUtil.bindPage(schedule.initialPageIndex,  schedule.getTextColor(this.context))
    }

    /**
     * Throws if the pager's page is outside pageViews, for example before any pages exist.
     */
    private val currentPageView: ScheduleInfoView get() = pageViews[binding.pageSlider.getPage()]

    private fun onNavigationEvent(event: NavigationEvent) {
        if (event.type == "ShowUpsellScreen")
            core.showUpsell(UpsellScreen.AnalyticSource.SCHEDULE_PAYWALL)
    }

    /**
     * schedulePages must have at least as many entries as pageViews. Every update moves the pager
     * back to initialPageIndex, even if the user had swiped to another page.
     */
    fun updatePages(schedule: Schedule, schedulePages: Array<SchedulePage>) {
        pageViews.forEachIndexed { index, page -> page.update(schedule, schedulePages[index]) }
        if (schedulePages[schedule.initialPageIndex].showsScheduledDepartureButton)
            binding.scheduleToggle.visibility = View.VISIBLE
        else
            binding.scheduleToggle.visibility = View.GONE

        binding.pageSlider.setPage(schedule.initialPageIndex)
    }

    /**
     * Positions the alert icon beside the service name in dp. Example: boxedText empty,
     * displayShortName "12", imageRight empty, isRenderable false, imageLeft empty gives a left
     * margin of 0 and a top margin of 12. Whenever boxedText is non-empty, the top margin stays
     * 21.
     */
    private fun updateServiceName(name: ServiceName) {
        val serviceNameView = binding.serviceNameView
        serviceNameView.updateServiceName(name)
        val displayShortName = name.displayShortName
        // Alert icon offsets in dp, depending on which parts of the service name are shown
        val iconMargin = if (!TextUtils.isEmpty(displayShortName) && !name.isRenderable && TextUtils.isEmpty(name.imageRight))
            0
        else
            3
        var tempMargin = 21
        if (TextUtils.isEmpty(name.boxedText)) {
            tempMargin = if (!TextUtils.isEmpty(displayShortName) && !TextUtils.isEmpty(name.imageRight)) {
                16
            } else {
                if (TextUtils.isEmpty(displayShortName) || !name.isRenderable) {
                    if (!TextUtils.isEmpty(name.imageLeft) && !TextUtils.isEmpty(displayShortName))
                        15
                    else
                        12
                } else
                    21
            }
        }
        val layoutParams = binding.alertIcon.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = DimensionUtils.dpToPixelsInt(iconMargin, context)
        layoutParams.topMargin = DimensionUtils.dpToPixelsInt(tempMargin, context)
        binding.alertIcon.layoutParams = layoutParams
    }

    /**
     * Does nothing beyond the service name while the view is null. The ready flag makes the slide
     * up to translationY 0 run only once, after the first schedule arrives.
     */
    private fun updateView(schedule: Schedule) {
        val serviceName = schedule.serviceName
        updateServiceName(serviceName)

        val view = view
        if (view != null) {
            view.setBackgroundColor(schedule.getColor(context))
            if (pageViews.isEmpty())
                populatePages(schedule, schedule.pages)
            else
                updatePages(schedule, schedule.pages)
            hideLoading()
            if (ready) {
                ready = false
                view.elevation = resources.getDimension(R.dimen.elevation_view_animation)
                view.animate().translationY(0f).setDuration(1000).setInterpolator(AnimationInterpolator()).start()
            }
        }
    }
    override fun onViewRecreated(visible: Boolean) = handleVisibilityChanged(visible)

    /**
     * Clearing pageViews forces the next schedule to rebuild the pages instead of updating stale
     * views.
     */
    protected fun handleVisibilityChanged(visible: Boolean) {
        super.onViewRecreated(visible)
        pageViews.clear()
    }

    override fun setUpViews() {
        // A NearbyRoute argument wins over a nonzero schedule context. With neither, nothing
        // starts, and with no arguments at all the empty screen is shown.
        arguments?.let { args ->
            val route = args.getSerializable("com.calvalio.droid.itinerary.SchedulesScreen.service") as NearbyRoute?
            val scheduleContext = args.getLong("com.calvalio.droid.itinerary.ScheduleScreen.schedule_context")
            if (route != null) {
                viewModel.selectRoute(route)
                val rootView = binding.root
                // Dark mode uses a fixed background level; otherwise the route's own color is
                // used.
                if (ThemeHelper.isDarkMode)
                    rootView.setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.background_level_1))
                else
                    rootView.setBackgroundColor(route.color.get(rootView.context))
            } else if (scheduleContext != 0L) {
                viewModel.performActionAsync(scheduleContext)
            }
        } ?: core.showEmptyScreen()
    }

    fun showStopDialog(cppContextRef: Long) {
        StopListDialog.newInstance(cppContextRef).show(childFragmentManager, "tripStopList")
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        binding = AlertScreenBinding.bind(view)
        super.onViewCreated(view, bundle)
        // Without an activity, floatingSpaceViewModel and iconAlertAnimationUtil remain
        // uninitialized.
        val activity = activity ?: return
        floatingSpaceViewModel = ViewModelProvider(activity).get(AppViewModel::class.java)

        binding.toolbarContainer.updatePadding(top = cachedInsetTop)

        binding.dragContainer.setupCustomOverlayViewIds(arrayListOf(R.id.dismissOverlaySchedule, R.id.scheduleCustomOverlay))
        binding.dragContainer.setupMovableViewIds(movableViewIds)
        binding.dragContainer.setListener { core.showEmptyScreen() }

        lastPageIndex = -1
        // Starts the view offset by topInset so updateView can later animate it up to 0.
        if (ready)
            view.translationY = topInset.toFloat()

        floatingSpaceViewModel.billing.observe(viewLifecycleOwner) {
            val margin = activity.resources.getDimensionPixelSize(R.dimen.five_o_margin)
            val toggleLayoutParams = (binding.scheduleToggle.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Uses the larger of the billing value and the dimension, and treats null as 0.
                // Example: billing 40 px with a 24 px margin gives 40 px.
                bottomMargin = max(it ?: 0, margin)
            }
            binding.scheduleToggle.layoutParams = toggleLayoutParams
        }

        iconAlertAnimationUtil = PagingImageFader(binding.alertIcon, this)
    }

    /**
     * Visible motion comes from the view's own animate() calls; the returned 500 ms animator from
     * 0 to 0 changes nothing. A pending refreshNeeded is consumed once and suppresses the exit
     * motion. A resumed exit slides down by topInset over 1000 ms and then drops the elevation.
     * Any other exit resets elevation at once and resets translation after 200 ms. Entering does
     * nothing here.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = view ?: return null
        if (refreshNeeded) {
            refreshNeeded = false
        } else if (resumed && !enter) {
            val topInset = topInset
            view.elevation = resources.getDimension(R.dimen.elevation_view_animation)
            view.animate().translationY(topInset.toFloat()).setDuration(1000).setInterpolator(AnimationInterpolator()).withEndAction { view.elevation = 0f }.start()
        } else if (!enter) {
            view.elevation = 0f
            view.postDelayed({ view.translationY = 0f }, 200)
        }
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    override fun onViewModelLoaded() {
        // Loading stays visible until the first schedule reaches updateView, which hides it.
        showLoading()
        // All subscriptions go into disposables so they end with the base screen's cleanup.
        disposables.add(viewModel.getScheduleObservable().subscribe { schedule: Schedule -> updateView(schedule) })
        disposables.add(viewModel.getPresentSetDestinationObservable().subscribe { _cppContextRef: Long -> showStopDialog(_cppContextRef) })
        disposables.add(viewModel.getNavigationEvents().subscribe { navigationEvent: NavigationEvent -> onNavigationEvent(navigationEvent) })
    }

    @OnTouch(R.id.scheduleToggle)
    fun onToggleSchedule(view: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                currentPageView.setExpanded(true)
                AnalyticUtility.getInstance(context).trackSimpleScreen(getSecondaryId(), R.string.stats_schedule_view_toggle_scheduled_departures)
            }
            MotionEvent.ACTION_UP -> currentPageView.setExpanded(false)
        }
        // Pressed state stays on for every action except up.
        binding.scheduleToggle.isPressed = event.action != MotionEvent.ACTION_UP
        return true
    }
}
