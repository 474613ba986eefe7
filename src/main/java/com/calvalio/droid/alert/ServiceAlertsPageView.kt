/*
 * Shows one page of service alerts as a horizontal list of service names above a vertical list of
 * alert cells grouped by route section, and keeps the two lists in step. bindView or setPage call
 * reloadPage, which binds the selected section's header, names and push button. It then flattens
 * all sections into the alert adapter and records where each section starts in sectionPositions.
 * Touch listeners record which list the user is driving. Scroll listeners then move the other list
 * through scrollToSection, which updates selectedSectionIndex and, through notifySectionChanged,
 * restyles the header (animating colors) and tells the listener.
 */
package com.calvalio.droid.alert

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import extensions.setOnSafeClickListener
import com.calvalio.CAL.R
import com.calvalio.droid.alert.adapter.LeftSpacingDecoration
import com.calvalio.droid.alert.adapter.ServiceAlertsAdapter
import com.calvalio.droid.alert.adapter.ServiceNameAdapter
import com.calvalio.droid.alert.adapter.cells.ContinuationInfoCellHolder
import com.calvalio.droid.alert.adapter.cells.HiddenTitleCellHolder
import com.calvalio.droid.shared.model.RouteSectionTag
import com.calvalio.droid.shared.model.ServiceAppearance
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.PushNotification
import com.calvalio.droid.shared.model.cpp.ServiceAlerts
import com.calvalio.droid.shared.model.cpp.ServiceAlertsPage
import com.calvalio.droid.shared.model.cpp.ServiceAlertsRouteSection
import com.calvalio.droid.shared.model.cpp.ServiceAlertsSection
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.AlertsPageBinding
import app.touch.ViewUtils
import app.servicealert.ServiceAlertTitleViewHolder
import java.io.Serializable

class ServiceAlertsPageView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface ServiceAlertsPageInterface : Serializable {
        fun userChangeRouteSection(pageIndex: Int, section: ServiceAlertsRouteSection)
        fun userPerformAction(value: Long)
    }

    private val binding = AlertsPageBinding.inflate(LayoutInflater.from(context), this, true)
    private val serviceNameLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private val alertsLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    private val alertsAdapter = ServiceAlertsAdapter()
    /**
     * Maps a section index to the adapter position of that section's start. rebuildAlertList fills
     * it, and scrollToSection reads it; a missing key means the alert list isn't scrolled.
     */
    private val sectionPositions = mutableMapOf<Int, Int>()
    /**
     * Index into serviceAlertsRouteSections. rebuildAlertList and bindRouteSection index with it,
     * so it must stay below the page's section count.
     */
    private var selectedSectionIndex = 0
    private var sectionCount = 1
    private var listener: ServiceAlertsPageInterface? = null
    private var page: ServiceAlertsPage? = null
    /**
     * The alert footer's height is always set to this value plus bottomSpacingHeight, whichever of
     * the two changes.
     */
    private var minimizeGoOffset = 0
    private var bottomSpacingHeight = 0
    private lateinit var serviceNameAdapter: ServiceNameAdapter
    /**
     * Section the name list should move to once an upward alert scroll brings non-header content
     * to the top; -1 means none.
     */
    private var pendingScrollSection = -1
    private var shadowBuffer = 0
    private var shadowAlpha = 0f
        set(value) {
            if (field != value) {
                field = value
                applyShadowAlpha(value)
            }
        }
    private val alertScroller: RecyclerView.SmoothScroller = NoSnapSmoothScroller(context)
    private val serviceNameScroller: RecyclerView.SmoothScroller = FastSmoothScroller(context)
    /**
     * Records which list the user last touched. syncAlertsFromServiceNames acts only on
     * service-name scrolls or taps, so name scrolls started by the alert list don't scroll the
     * alerts back.
     */
    private var lastUserAction = UserAction.NO_ACTION

    private val hasMultipleSections: Boolean
        get() = sectionCount > 1

    init {
        binding.routeNameRecycler.layoutManager = serviceNameLayoutManager
        binding.routeNameRecycler.addItemDecoration(LeftSpacingDecoration(context, 16))
        // Every name-list scroll, whether by finger, tap or code, tries to move the alert list to
        // the matching section.
        binding.routeNameRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (hasMultipleSections) {
                    syncAlertsFromServiceNames()
                }
            }
        })
        binding.routeNameRecycler.setOnTouchListener { view, ev -> onServiceNameTouch(view, ev) }
        // Item heights change during animations, so the bottom spacing is recomputed after each
        // one, posted so it runs after the next layout.
        binding.alertsRecycler.itemAnimator = object : DefaultItemAnimator() {
            override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
                super.onAnimationFinished(viewHolder)
                if (hasMultipleSections) {
                    binding.alertsRecycler.post { updateAlertsBottomSpacing() }
                }
            }
        }
        binding.alertsRecycler.layoutManager = alertsLayoutManager
        shadowBuffer = context.resources.getDimensionPixelSize(R.dimen.shadow_display_buffer)
        // Header offsets are skipped while items animate because child heights aren't final yet.
        // The shadow fade runs even with a single section.
        binding.alertsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (hasMultipleSections) {
                    if (!binding.alertsRecycler.isAnimating) {
                        updateVisibleSectionOffsets()
                    }
                    onAlertsScrolledBy(dy)
                }
                setAlphaOnShadowView(recyclerView)
            }
        })
        binding.alertsRecycler.adapter = alertsAdapter
        binding.alertsRecycler.setOnTouchListener { view, event -> onAlertsTouch(view, event) }
    }

    /**
     * ACTION_DOWN or ACTION_SCROLL marks the name list as user-driven. The event still goes to the
     * view's own onTouchEvent so scrolling keeps working, and a null view consumes it.
     */
    private fun onServiceNameTouch(view: View?, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_SCROLL) {
            lastUserAction = UserAction.USER_SCROLL_SERVICE_NAME
        }
        return view?.onTouchEvent(event) ?: true
    }

    private fun onAlertsTouch(view: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            lastUserAction = UserAction.USER_SCROLL_ALERT
        }
        return view?.onTouchEvent(event) ?: true
    }

    private fun isSectionView(view: View?): Boolean = view?.tag is RouteSectionTag

    private enum class UserAction {
        USER_SCROLL_ALERT,
        USER_SCROLL_SERVICE_NAME,
        USER_TAP_SERVICE_NAME,
        NO_ACTION
    }

    private enum class ElementToScroll {
        ALERT_LIST,
        SERVICE_NAME_LIST,
        NONE
    }

    /**
     * Fades the shadow in linearly over the first shadowBuffer pixels of scroll. With a buffer of
     * 20, offset 10 gives 0.5 and offset 30 gives 1.
     */
    private fun setAlphaOnShadowView(recycler: RecyclerView) {
        val offset = recycler.computeVerticalScrollOffset()
        val alpha = if (offset > shadowBuffer) 1f else offset.toFloat() / shadowBuffer
        binding.shadowView.alpha = alpha
    }

    private fun applyShadowAlpha(alpha: Float) {
        binding.shadowView.alpha = alpha
    }

    fun setPage(alerts: ServiceAlerts, page: ServiceAlertsPage) {
        this.page = page
        reloadPage(page)
    }

    /**
     * Passing a null lastIndex makes bindRouteSection do a full bind instead of a color-only
     * restyle.
     */
    private fun reloadPage(page: ServiceAlertsPage) {
        bindRouteSection(page, selectedSectionIndex, null)
        rebuildAlertList(page)
    }

    /**
     * Walks the attached children in layout order, restarting the sum at each section header and
     * skipping the footer. At the last child, totalHeight therefore covers only what follows the
     * last visible header. If that fits, the footer fills the remaining space: a recycler 1000
     * high with 600 of such content gives bottomSpacingHeight 400. Taller content, or no visible
     * header, leaves the old value.
     */
    private fun updateAlertsBottomSpacing() {
        val childCount = binding.alertsRecycler.childCount
        var totalHeight = 0
        var sectionParsed = false
        for ((index, child) in binding.alertsRecycler.children.withIndex()) {
            if (child.tag is RouteSectionTag) {
                totalHeight = 0
                sectionParsed = true
            } else if (child.tag != "bottom_spacing_section") {
                totalHeight += child.height
            }

            if (index == childCount - 1 && sectionParsed) {
                val recyclerHeight = binding.alertsRecycler.height
                if (totalHeight > recyclerHeight) {
                    return
                }
                bottomSpacingHeight = recyclerHeight - totalHeight
                alertsAdapter.setFooterState(minimizeGoOffset + bottomSpacingHeight)
            }
        }
    }

    private fun updateVisibleSectionOffsets() {
        val firstVisible = alertsLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = alertsLayoutManager.findLastVisibleItemPosition()
        for (position in firstVisible..lastVisible) {
            val view = alertsLayoutManager.findViewByPosition(position)
            if (view?.tag is RouteSectionTag) {
                updateAlertsBottomSpacing()
            }
        }
    }

    fun setMinimizeGo(marginY: Int) {
        minimizeGoOffset = marginY
        alertsAdapter.setFooterState(marginY + bottomSpacingHeight)
    }

    /**
     * sectionCount, page and listener are set before reloadPage binds anything. topOffset is added
     * to the current top padding, so each call adds it again. Null visibility updates are dropped.
     * Clipping is turned off so children can draw into the padding.
     */
    fun bindView(
        serviceAlerts: ServiceAlerts,
        serviceAlertsPage: ServiceAlertsPage,
        topOffset: Int,
        listener: ServiceAlertsPageInterface
    ) {
        sectionCount = serviceAlertsPage.serviceAlertsRouteSections.size
        page = serviceAlertsPage
        this.listener = listener
        setPadding(paddingLeft, paddingTop + topOffset, paddingRight, paddingBottom)
        reloadPage(serviceAlertsPage)
        if (context is Activity) {
            binding.dismissOverlay.layoutParams = (binding.dismissOverlay.layoutParams as ConstraintLayout.LayoutParams).apply {
                height = with(ViewUtils) { (context as Activity).topOffset }
                bottomMargin = 1
            }
        }

        alertsAdapter.visibilityUpdates.subscribe {
            it?.let {
                listener.userPerformAction(it)
            }
        }
        clipChildren = false
        clipToPadding = false
    }

    /**
     * Looks only at the first visible item. Scrolling down with a header on top moves the name
     * list to that header's section. Scrolling up only records the previous section, or section 0
     * itself. That section is applied on the next scroll event whose top item isn't a header.
     * Example: header 2 is on top and the user scrolls up, so pending becomes 1. Once a cell is on
     * top, the names move to 1 and pending returns to -1.
     */
    private fun onAlertsScrolledBy(dy: Int) {
        val firstVisible = alertsLayoutManager.findFirstVisibleItemPosition()
        if (dy == 0 || firstVisible < 0) {
            return
        }

        val view = alertsLayoutManager.findViewByPosition(firstVisible)
        if (isSectionView(view)) {
            val sectionIndex = (view?.tag as RouteSectionTag).value
            if (dy > 0) {
                scrollToSection(sectionIndex, ElementToScroll.SERVICE_NAME_LIST)
            } else if (dy < 0) {
                val previousIndex = sectionIndex - 1
                pendingScrollSection = if (previousIndex >= 0) previousIndex else sectionIndex
            }
        } else {
            val pending = pendingScrollSection
            if (pending != -1) {
                scrollToSection(pending, ElementToScroll.SERVICE_NAME_LIST)
                pendingScrollSection = -1
            }
        }
    }

    private fun syncAlertsFromServiceNames() {
        // The alert list follows the service name list when the user drives the service names
        val servicePosition = serviceNameLayoutManager.findFirstCompletelyVisibleItemPosition()
        // Treats the first fully visible name's position as the section index, and does nothing
        // while the programmatic name scroll is still running.
        if (servicePosition >= 0 && !serviceNameScroller.isRunning) {
            when (lastUserAction) {
                UserAction.USER_SCROLL_SERVICE_NAME,
                UserAction.USER_TAP_SERVICE_NAME,
                -> scrollToSection(servicePosition, ElementToScroll.ALERT_LIST)
                else -> Unit
            }
        }
    }

    /**
     * selectedSectionIndex is updated before scrolling, and the old value goes to
     * notifySectionChanged, which runs in every case. ALERT_LIST scrolls to the stored position
     * and skips the scroll if none is stored. SERVICE_NAME_LIST uses the index itself as the
     * adapter position.
     */
    private fun scrollToSection(index: Int, scroll: ElementToScroll) {
        val previousIndex = selectedSectionIndex
        selectedSectionIndex = index

        when (scroll) {
            ElementToScroll.ALERT_LIST -> {
                sectionPositions[index]?.let { position ->
                    alertScroller.targetPosition = position
                    alertsLayoutManager.startSmoothScroll(alertScroller)
                }
            }
            ElementToScroll.SERVICE_NAME_LIST -> {
                serviceNameScroller.targetPosition = index
                serviceNameLayoutManager.startSmoothScroll(serviceNameScroller)
            }
            ElementToScroll.NONE -> {
                // Do nothing
            }
        }

        notifySectionChanged(index, previousIndex)
    }

    /**
     * Recolors only the holders that are currently attached; cells bound later take their colors
     * from alertsAdapter.setColors. A continuation cell finds its section through the
     * RouteSectionTag on its itemView, and is skipped when that section has no continuationInfo.
     */
    private fun applyCellColors(
        textColor: Int,
        hiddenTitleTextColor: Int,
        page: ServiceAlertsPage
    ) {
        for (holder in alertsAdapter.attachedHolders) {
            if (holder is ServiceAlertTitleViewHolder) {
                holder.setTitleColor(textColor)
            }
            if (holder is HiddenTitleCellHolder) {
                holder.setTitleColor(hiddenTitleTextColor)
            }
            if (holder is ContinuationInfoCellHolder) {
                val index = (holder.itemView.tag as RouteSectionTag).value
                val info = page.serviceAlertsRouteSections[index].continuationInfo ?: continue
                holder.applyColors(textColor, info)
            }
        }
    }

    /**
     * Skips cells whose section has no continuation or continuation name, and does nothing when
     * appearance is null.
     */
    private fun updateContinuationNames(appearance: ServiceAppearance?, page: ServiceAlertsPage) {
        for (holder in alertsAdapter.attachedHolders) {
            if (holder is ContinuationInfoCellHolder) {
                val index = (holder.itemView.tag as RouteSectionTag).value
                val info = page.serviceAlertsRouteSections[index].continuationInfo ?: continue
                val name = info.serviceName
                if (name == null || appearance == null) {
                    continue
                }
                holder.setServiceName(name, appearance)
            }
        }
    }

    /**
     * Runs on each full bind and on every color-animation frame, so the click listener is replaced
     * each time. A tap sends the notification's duration to whichever listener is set at tap time.
     */
    private fun bindPushAlert(notification: PushNotification, @ColorInt textColor: Int) {
        binding.alertPushButton.let {
            it.setImageViewModelLeft(notification.imageName)
            it.setBackgroundTinColor(notification.color.get(it.context))
            it.setColor(textColor)
            it.setTitleTextColor(textColor)
            it.setTitle(notification.title)
            it.setSubtitleTextColor(textColor)
            it.setSubtitle(
                SmartStringFormatter.replaceTags(
                    notification.subtitle,
                    false,
                    false,
                    it.context
                )
            )
            it.setOnSafeClickListener {
                listener?.userPerformAction(notification.duration)
            }
        }
    }

    /**
     * Flattens the page into one list. For each section it adds the tagged continuationInfo if
     * present, then for each sub-section the sub-section itself if titled, followed by its cells.
     * Each section maps to the last item added before its first cells. Example: section 0 has a
     * titled sub-section with 3 cells, filling positions 0..3 and mapping to 0. Section 1 then
     * adds continuationInfo at 4 and a title at 5, so it maps to 5.
     */
    private fun rebuildAlertList(page: ServiceAlertsPage) {
        // Derived from the page rather than sectionCount, because the setPage path never updates
        // sectionCount.
        val hasMultipleSections = page.serviceAlertsRouteSections.size > 1

        val items = mutableListOf<Any?>()
        val section = page.serviceAlertsRouteSections[selectedSectionIndex]
        alertsAdapter.setColors(
            section.textColor,
            section.pageIndicatorColor,
            section.titleSectionColor,
            section.name?.let { ServiceAppearance(it, context) })

        var lastCollapsed: ServiceAlertsSection? = null

        for ((sectionIndex, currSection) in page.serviceAlertsRouteSections.withIndex()) {
            currSection.continuationInfo?.apply {
                updateIndex(RouteSectionTag(sectionIndex))
                items.add(this)
            }

            for ((alertIndex, subSection) in currSection.serviceAlertsSections.withIndex()) {
                if (subSection.title != null) {
                    items.add(subSection)
                }

                if (alertIndex == 0) {
                    sectionPositions[sectionIndex] = if (items.size > 0) items.size - 1 else 0
                }

                items.addAll(subSection.serviceAlertsCells.toList())

                if (subSection.isCollapsed) {
                    lastCollapsed = subSection
                }
            }
        }

        // The trailing null is the footer entry; its height is set just before the list is
        // submitted.
        items.add(null)
        alertsAdapter.setFooterState(minimizeGoOffset + bottomSpacingHeight)
        alertsAdapter.submitList(items)

        lastCollapsed?.let {
            val expandIndex = items.indexOf(it)
            binding.alertsRecycler.scrollToPosition(expandIndex)
        }

        // Once we are done changing our items, we want to update our layout offset to ensure that the service alert extra space is set.
        if (hasMultipleSections) {
            binding.alertsRecycler.post { updateAlertsBottomSpacing() }
        }
    }

    /**
     * Does nothing when the section is unchanged or no page is stored. Otherwise it restyles,
     * where passing the old index selects the color-only path, and then reports the new section.
     */
    private fun notifySectionChanged(index: Int, lastIndex: Int) {
        if (index != lastIndex) {
            val page = page
            if (page != null) {
                bindRouteSection(page, index, lastIndex)
                val section = page.serviceAlertsRouteSections[index]
                listener?.userChangeRouteSection(index, section)
            }
        }
    }

    /**
     * The adapter is built only on the first call, from that page's named sections plus a trailing
     * null footer, and later pages reuse it. A tap marks USER_TAP_SERVICE_NAME before scrolling,
     * so the resulting name scroll drives the alert list. Alignment and selection are posted so
     * they run after layout.
     */
    private fun bindServiceNames(context: Context, newPage: ServiceAlertsPage, headsign: ServiceAppearance?) {
        if (!::serviceNameAdapter.isInitialized) {
            val names = ArrayList<ServiceName?>()
            for (section in newPage.serviceAlertsRouteSections) {
                section.name?.let { names.add(it) }
            }
            names.add(null)
            serviceNameAdapter = ServiceNameAdapter(
                { position: Int ->
                    lastUserAction = UserAction.USER_TAP_SERVICE_NAME
                    serviceNameScroller.targetPosition = position
                    serviceNameLayoutManager.startSmoothScroll(serviceNameScroller)
                },
                {
                    binding.routeNameRecycler.post {
                        alignLastServiceName()
                    }
                },
                context,
                names.toTypedArray()
            ).also {
                binding.routeNameRecycler.adapter = it
                if (names.size > 1) {
                    binding.routeNameRecycler.post {
                        alignLastServiceName()
                    }
                }
            }
        }

        binding.routeNameRecycler.post {
            updateServiceNameSelection(headsign)
        }
    }

    /**
     * Reads selectedSectionIndex when the posted call runs, not when it was posted.
     */
    private fun updateServiceNameSelection(appearance: ServiceAppearance?) {
        serviceNameAdapter.selectPosition(selectedSectionIndex, appearance)
    }

    // Computes the trailing space left after the last service name
    private fun alignLastServiceName() {
        val children = binding.routeNameRecycler.children
        val counts = children.count()

        if (counts <= 1) {
            return
        }

        val width = binding.routeNameRecycler.width
        val maxGap = context.resources.getDimensionPixelSize(R.dimen.service_alert_service_name_max_margin)
        val margin = context.resources.getDimensionPixelSize(R.dimen.material_margin)
        var previousWidth = 0
        children.forEachIndexed { index, view ->
            if (index == counts - 2) {
                val currentWidth = view.width + margin

                val availableSpace = if (currentWidth > width) {
                    val availableSpace = width - currentWidth - margin
                    if (availableSpace > 0) availableSpace else 0
                } else {
                    var gap = previousWidth / 2
                    if (gap >= maxGap) {
                        gap = maxGap
                    }

                    width - currentWidth - margin - gap
                }

                serviceNameAdapter.setFooterState(availableSpace)
            }

            previousWidth = view.width + paddingLeft
        }
    }

    /**
     * With a lastIndex, only colors and name selection are updated. With null, the header
     * direction, names, push button and adapter colors are all bound from the selected section.
     */
    private fun bindRouteSection(newPage: ServiceAlertsPage, newSelected: Int, lastIndex: Int?) {
        if (lastIndex != null) {
            updateServiceStyles(newPage, newSelected, lastIndex)
            return
        }

        with(newPage.serviceAlertsRouteSections[newSelected]) {
            val appearance = name?.let { it1 -> ServiceAppearance(it1, context) }

            binding.routeDirectionView.setDirection(
                headsign,
                branch,
                tripShortName,
                color.get(context),
                textColor.get(context),
                null
            )

            bindServiceNames(context, newPage, appearance)

            bindPushAlert(pushNotification, textColor.get(context))

            alertsAdapter.setColors(textColor, pageIndicatorColor, titleSectionColor, appearance)
        }
    }

    /**
     * If the color, text and indicator colors all match the previous section, only the name
     * selection changes; titleSectionColor isn't compared. Otherwise a 200 ms eased animation
     * fades the header, push button and attached cells to the new colors. Meanwhile the adapter
     * gets the final colors at once, for cells bound later.
     */
    private fun updateServiceStyles(
        page: ServiceAlertsPage,
        selected: Int,
        lastIndex: Int
    ) {
        val section = page.serviceAlertsRouteSections[selected]
        val color = section.color
        val textColor = section.textColor
        val indicatorColor = section.pageIndicatorColor
        val hiddenTitleTextColor = section.titleSectionColor
        val appearance = section.name?.let { ServiceAppearance(it, context) }

        val previousSection = page.serviceAlertsRouteSections[lastIndex]
        val prevColor = previousSection.color
        val prevTextColor = previousSection.textColor
        val prevIndicatorColor = previousSection.pageIndicatorColor
        val prevHiddenTitleTextColor = previousSection.titleSectionColor

        if (prevColor == color && prevTextColor == textColor && prevIndicatorColor == indicatorColor) {
            bindServiceNames(context, page, appearance)
            return
        }

        if (appearance != null) {
            updateContinuationNames(appearance, page)
        }

        bindServiceNames(context, page, appearance)
        val evaluator = ArgbEvaluator()
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { valueAnimator ->
                valueAnimator.onColorAnimationUpdate(
                    evaluator,
                    prevColor,
                    color,
                    prevTextColor,
                    textColor,
                    prevHiddenTitleTextColor,
                    hiddenTitleTextColor,
                    section,
                    page
                )
            }
            duration = 200L
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        alertsAdapter.setColors(textColor, indicatorColor, hiddenTitleTextColor, appearance)
    }

    /**
     * Runs on each frame: ArgbEvaluator blends every pair by animatedFraction, so 0 shows the
     * previous colors and 1 the new ones. serviceName uses the same pair as animatedTextColor.
     */
    private fun ValueAnimator.onColorAnimationUpdate(
        argb: ArgbEvaluator,
        prevColor: Colors,
        color: Colors,
        prevTextColor: Colors,
        textColor: Colors,
        prevHiddenTitleTextColor: Colors,
        hiddenTitleTextColor: Colors,
        routeSection: ServiceAlertsRouteSection,
        serviceAlertsPage: ServiceAlertsPage
    ) {
        val routeColor = argb.evaluate(animatedFraction, prevColor.get(context), color.get(context)) as Int
        val animatedTextColor = argb.evaluate(animatedFraction, prevTextColor.get(context), textColor.get(context)) as Int
        val serviceName = argb.evaluate(animatedFraction, prevTextColor.get(context), textColor.get(context)) as Int
        val animatedHiddenTitleColor = argb.evaluate(animatedFraction, prevHiddenTitleTextColor.get(context), hiddenTitleTextColor.get(context)) as Int

        binding.routeDirectionView.setDirection(routeSection.headsign, routeSection.branch, routeSection.tripShortName, routeColor, animatedTextColor, null)
        bindPushAlert(routeSection.pushNotification, animatedTextColor)
        applyCellColors(serviceName, animatedHiddenTitleColor, serviceAlertsPage)
    }
}
