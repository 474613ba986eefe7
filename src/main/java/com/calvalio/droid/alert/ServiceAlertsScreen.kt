/*
 * Shows service alerts as swipeable pages, with one page view built per alerts page, loaded either
 * for a numeric context or for a route plus optional stop ids. setUpViews picks the loader from
 * the fragment arguments, and onViewModelLoaded subscribes to the view model's streams. The first
 * alerts emission builds the pages; later emissions rebind the existing views. routeSectionIndices
 * remembers the selected route section for each page, and selectRouteSection uses it to animate
 * the background and pagination colors between sections.
 */
package com.calvalio.droid.alert

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import bottomsheets.TransitBottomSheet
import com.calvalio.CAL.R
import com.calvalio.droid.routedetails.AlertSubscriptionSheet
import com.calvalio.droid.shared.activity.AppViewModel
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.ServiceAlerts
import com.calvalio.droid.shared.model.cpp.ServiceAlertsRouteSection
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.util.ViewAnimations
import app.ui.binding.SliderPageBinding
import animation.AnimationInterpolator
import viewmodel.ServiceAlertsViewModel

/**
 * The base screen receives the layout, the title string and the view model class it creates.
 */
class ServiceAlertsScreen :
    BasicViewModuleBaseScreen<ServiceAlertsViewModel>(
        R.layout.alerts_screen,
        com.calvalio.CAL.R.string.stats_alert,
        ServiceAlertsViewModel::class.java
    ) {

    /**
     * Assigned in onViewCreated, so any member that touches the binding must run after that.
     */
    private lateinit var binding: SliderPageBinding
    /**
     * Activity-scoped; its billing value is passed to every page view through setMinimizeGo.
     */
    lateinit var floatingSpaceViewModel: AppViewModel
    /**
     * Holds one ServiceAlertsPageView per alerts page, in page order. An empty list means the
     * pages are not built yet, which is how showAlerts chooses between building and updating.
     */
    private var pageViews: MutableList<View> = mutableListOf()
    private var serviceAlerts: ServiceAlerts? = null
    /**
     * Maps a page index to its selected route section index; a missing key is read as 0.
     */
    private val routeSectionIndices: MutableMap<Int, Int> = mutableMapOf()
    private var currentPage = 0

    companion object {
        @JvmStatic
        fun newAlertsFragment(context: Long): Fragment {
            val args = Bundle()
            args.putLong("com.calvalio.droid.alert.AlertsScreen.alerts_context", context)

            val fragment = ServiceAlertsScreen()
            fragment.arguments = args

            return fragment
        }

        @JvmStatic
        fun newRouteAlertsFragment(service: NearbyRoute, stableStopIds: IntArray?): Fragment {
            val args = Bundle()
            args.putSerializable("com.calvalio.droid.alert.AlertsScreen.alerts_service", service)
            args.putIntArray("com.calvalio.droid.alert.AlertsScreen.alerts_stables_stop_ids", stableStopIds)

            val fragment = ServiceAlertsScreen()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Every emission resets currentPage to alerts.priority, and updatePages moves the slider back
     * to that page.
     */
    private fun showAlerts(alerts: ServiceAlerts) {
        serviceAlerts = alerts
        currentPage = alerts.priority
        // Without a view, only the alerts and current page are stored.
        view?.let { view ->
            if (pageViews.isEmpty()) {
                buildPages(alerts, view.context)
            } else {
                updatePages(alerts)
            }
            // For example, with priority 2 and no stored index, the background takes page 2's
            // section 0 color.
            val sectionIndex = routeSectionIndices[currentPage] ?: 0
            val page = alerts.pages[currentPage]
            val section = page.serviceAlertsRouteSections[sectionIndex]
            val color = section.color
            view.setBackgroundColor(color[view.context])
            hideLoading()
            // This is a one-shot slide to translationY 0 over 1000 ms; clearing ready stops later
            // emissions from replaying it.
            if (ready) {
                ready = false
                view.elevation = resources.getDimension(R.dimen.elevation_view_animation)
                view.animate().translationY(0f).setDuration(1000L).setInterpolator(AnimationInterpolator()).start()
            }
        }
    }

    private fun buildPages(serviceAlerts: ServiceAlerts, context: Context) {
        this.serviceAlerts = serviceAlerts
        pageViews = mutableListOf()
        for ((i, page) in serviceAlerts.pages.withIndex()) {
            // Every page starts on its first route section when the pages are rebuilt.
            routeSectionIndices[i] = 0
            val pageView = ServiceAlertsPageView(context)
            pageView.bindView(
                serviceAlerts,
                page,
                cachedInsetTop,
                object : ServiceAlertsPageView.ServiceAlertsPageInterface {
                    // The page index passed is currentPage, so a section change is recorded for
                    // whichever page is current.
                    override fun userChangeRouteSection(index: Int, newSection: ServiceAlertsRouteSection) {
                        selectRouteSection(currentPage, index, newSection)
                    }

                    override fun userPerformAction(timestamp: Long) {
                        viewModel.updateSelection(timestamp)
                    }
                }
            )
            // This needs billing to already hold a value, and only positive heights are applied
            // here. Later changes arrive through the observer in onViewCreated.
            if (floatingSpaceViewModel.billing.value!! > 0) {
                pageView.setMinimizeGo(floatingSpaceViewModel.billing.value!!)
            }
            pageViews.add(pageView)
        }

        currentPage = serviceAlerts.priority
        val sectionIndex = routeSectionIndices[currentPage] ?: 0
        val section = serviceAlerts.pages[currentPage].serviceAlertsRouteSections[sectionIndex]

        binding.pageSlider.setPages(
            pageViews as ArrayList<View>,
            null,
            this
        )
        // The dots start in the indicator color of the priority page's stored section.
        binding.pagination.setServiceAlertPages(serviceAlerts.pages, serviceAlerts.priority, section.pageIndicatorColor[context])
        binding.pageSlider.onPageChangeListener = (object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // currentPage changes before selectRouteSection runs, so colors animate from the
                // previous page's section to the new page's section. For example, going from page
                // 0 (section 1) to page 2 (unset) animates from page 0 section 1 to page 2 section
                // 0.
                val previousPosition = currentPage
                currentPage = position

                val sectionIndex = routeSectionIndices[currentPage] ?: 0
                val section = serviceAlerts.pages[currentPage].serviceAlertsRouteSections[sectionIndex]
                selectRouteSection(previousPosition, sectionIndex, section)
                // A page change selects by the page's nativeHandle, whereas section actions pass
                // timestamps.
                viewModel.updateSelection(serviceAlerts.pages[position].nativeHandle)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        binding.pageSlider.setPage(serviceAlerts.priority)
    }

    /**
     * Views are matched to pages by position, so the new alerts need at least as many pages as
     * were built. Stored section indices are kept.
     */
    private fun updatePages(serviceAlerts: ServiceAlerts) {
        for ((i, pageView) in pageViews.withIndex()) {
            (pageView as ServiceAlertsPageView).setPage(serviceAlerts, serviceAlerts.pages[i])
        }
        binding.pageSlider.setPage(serviceAlerts.priority)
    }

    /**
     * Marks which child views act as overlays and which move while dragging.
     */
    private fun setupDragToDismissLayout() {
        binding.root.setupCustomOverlayViewIds(
            object : ArrayList<Int>() {
                init {
                    add(R.id.dismissOverlayAlerts)
                    add(R.id.alertsCustomOverlay)
                }
            }
        )

        binding.root.setupMovableViewIds(
            object : ArrayList<Int>() {
                init {
                    add(R.id.dismissOverlayAlerts)
                    add(R.id.alertsCustomOverlay)
                    add(R.id.alertsRecycler)
                    add(R.id.shadowView)
                }
            }
        )

        // When the root's listener fires, the core shows an empty screen.
        binding.root.setListener { core.showEmptyScreen() }
    }

    private fun updateConstraints() {
        // For example, a 16 px dimension plus a 24 px top inset gives the pagination a 40 px top
        // margin.
        val margin = resources.getDimensionPixelSize(R.dimen.pagination_margin_top) + cachedInsetTop

        val set = ConstraintSet()
        set.clone(binding.root)
        set.setMargin(binding.pagination.id, ConstraintSet.TOP, margin)
        set.applyTo(binding.root)
    }

    private fun showRouteDetails(service: NearbyService?, analyticsSource: String?) {
        val alertSubscriptionSheet = AlertSubscriptionSheet.newInstance()
        alertSubscriptionSheet.service = service
        alertSubscriptionSheet.analyticsSource = analyticsSource
        // Subscribing reselects the current page's selected section by its timestamp;
        // unsubscribing does nothing here.
        alertSubscriptionSheet.subscriptionListener = TransitLib.SubscriptionChangeListener { _, isSubscribed ->
            if (isSubscribed) serviceAlerts?.let { alerts ->
                val index = routeSectionIndices[currentPage] ?: 0
                viewModel.updateSelection(alerts.pages[currentPage].serviceAlertsRouteSections[index].timestamp)
            }
        }
        // The tag lets onViewRecreated find this sheet again.
        alertSubscriptionSheet.show(childFragmentManager, "alert_bottom_sheet")
    }

    // Animates background and pagination colors from the section last shown on pageIndex to the new one.
    private fun selectRouteSection(pageIndex: Int, sectionIndex: Int, section: ServiceAlertsRouteSection) {
        // previousIndex is read before the map is written. If pageIndex has no entry, nothing
        // animates and the pagination is not redrawn.
        val context = context ?: return
        val previousIndex = routeSectionIndices[pageIndex]
        // The index is stored under currentPage, which differs from pageIndex when called from
        // onPageSelected.
        routeSectionIndices[currentPage] = sectionIndex
        previousIndex?.let {
            this.serviceAlerts?.let { serviceAlerts ->
                val previousSection = serviceAlerts.pages[pageIndex].serviceAlertsRouteSections[previousIndex]
                val previousColor = previousSection.color[context]
                val previousIndicatorColor = previousSection.pageIndicatorColor[context]
                val newColor = section.color[context]
                val newIndicatorColor = section.pageIndicatorColor[context]

                if (previousColor != newColor) {
                    val animator = ViewAnimations.createColorAnimator(previousColor, newColor) {
                        view?.setBackgroundColor(it.animatedValue as Int)
                        view?.invalidate()
                    }
                    animator.start()
                }

                if (previousIndicatorColor != newIndicatorColor) {
                    val animator = ViewAnimations.createColorAnimator(previousIndicatorColor, newIndicatorColor) {
                        binding.pagination.setServiceAlertPages(serviceAlerts.pages, currentPage, it.animatedValue as Int)
                        binding.pagination.invalidate()
                    }
                    animator.start()
                }

                // The pagination is first drawn with the text color, and each indicator-animator
                // frame then redraws it with the interpolated color.
                binding.pagination.setServiceAlertPages(serviceAlerts.pages, currentPage, section.textColor[context])
            }
        }
    }

    override fun onViewRecreated(firstTime: Boolean?) {
        super.onViewRecreated(firstTime)
        // Clearing the list makes the next emission rebuild the pages into the new views.
        pageViews.clear()
        val fragment = childFragmentManager.findFragmentByTag("alert_bottom_sheet")
        (fragment as? AlertSubscriptionSheet)?.let { sheet ->
            val service = sheet.service
            val analyticsSource = sheet.analyticsSource
            // The open sheet is replaced by a fresh one with the same service and source, so its
            // subscription listener belongs to this instance.
            sheet.dismiss()
            showRouteDetails(service, analyticsSource)
        }
    }

    override fun setUpViews() {
        val arguments = arguments
        // With no arguments, or neither key, nothing is loaded.
        arguments?.let {
            when {
                it.containsKey("com.calvalio.droid.alert.AlertsScreen.alerts_context") -> {
                    viewModel.loadForContext(it.getLong("com.calvalio.droid.alert.AlertsScreen.alerts_context"))
                }
                it.containsKey("com.calvalio.droid.alert.AlertsScreen.alerts_service") -> {
                    val route = it.getSerializable("com.calvalio.droid.alert.AlertsScreen.alerts_service") as NearbyRoute
                    viewModel.loadForRoute(route, it.getIntArray("com.calvalio.droid.alert.AlertsScreen.alerts_stables_stop_ids"))
                }
            }
        }
    }

    override fun onViewModelLoaded() {
        // The loader appears only before the pages exist.
        if (pageViews.isEmpty()) showLoading()

        viewModel.alertsUpdates()
            .subscribe { showAlerts(it) }
            .also { disposables2.add(it) }

        viewModel.serviceActions()
            .subscribe { showRouteDetails(it.first, it.second) }
            .also { disposables2.add(it) }

        viewModel.actionSheetRequests()
            .subscribe { actionSheetContext ->
                context?.let {
                    TransitBottomSheet(
                        it
                    ).init(actionSheetContext)
                }
            }
            .also { disposables2.add(it) }
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = view ?: return null
        // refreshNeeded is cleared in onViewCreated, so these view animations run only after that.
        if  (!refreshNeeded) {
            if (resumed) {
                view.animate().translationY(topInset.toFloat()).setDuration(1000L).setInterpolator(
                    AnimationInterpolator()
                ).start()
            } else if (!enter) {
                // On exit, the elevation drops at once and the offset resets after 200 ms.
                view.elevation = 0f
                view.postDelayed({ view.translationY = 0f }, 200L)
            }
        }
        // The returned animator runs 500 ms from 0 to 0 and changes nothing; the visible motion
        // comes from the view animations above.
        return ValueAnimator.ofInt(0, 0).setDuration(500L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = SliderPageBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host activity to be a TransitActivity.
        floatingSpaceViewModel = ViewModelProvider(activity as TransitActivity).get(AppViewModel::class.java)
        // A null height becomes 0 here, while buildPages applies only positive values.
        floatingSpaceViewModel.billing.observe(viewLifecycleOwner) { height ->
            for (pageView in pageViews) {
                (pageView as ServiceAlertsPageView).setMinimizeGo(height ?: 0)
            }
        }
        // The view starts offset by topInset so that showAlerts can slide it up to 0.
        if (ready) {
            view.translationY = topInset.toFloat()
        }
        setupDragToDismissLayout()
        updateConstraints()
        refreshNeeded = false
    }
}
