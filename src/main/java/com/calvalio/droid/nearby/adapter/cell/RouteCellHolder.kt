/*
 * Binds a nearby route into a list cell whose horizontal pager moves between the route's
 * directions, and keeps the cell's icons, alphas, pagination, content description and height in
 * step with the selected page. bind() first hands the route to the scroll, page-change and click
 * listeners, then, unless a scroll is settling, edits a cloned ConstraintSet for the alert and
 * paywall icons and applies it once. While the pager scrolls, PagingScrollListener feeds progress
 * into updateDetailAlpha, which fades the alert icon. When a page changes,
 * RouteCellPageChangeListener switches the route's direction, posts a PageChangedEvent, refreshes
 * the cell on the main thread and logs analytics on IO. A looping wiggle animation on the pager
 * starts and stops through onAutoScrollChanged.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import androidx.core.graphics.ColorUtils
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import com.calvalio.CAL.R
import com.calvalio.droid.nearby.adapter.RouteAdapter
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.RouteDirection
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.ui.PagingScrollListener
import com.calvalio.droid.shared.ui.ServiceNameView
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.SmartStringFormatter
import events.PageChangedEvent
import io.reactivex.subjects.Subject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import math.MathUtils
import app.routes.NearbyListView
import kotlin.coroutines.CoroutineContext

/**
 * viewPool is given to this cell's pager, so page views recycled by one cell can be reused by
 * other pagers that share the same pool.
 */
class RouteCellHolder(itemView: View, viewPool: RecyclerView.RecycledViewPool) :
    NearbyServiceCellHolder<NearbyRoute>(itemView) {
    /**
     * Set by setPagerAdapter. bindPaywall falls back to a new RouteAdapter when this is null, but
     * it does not store that fallback here.
     */
    private var adapter: RouteAdapter? = null
    /**
     * These three values are cached by bind and read later by bindPaywall,
     * updateContentDescription and the page-change listener. A bind that returns early while
     * settling leaves the old values in place.
     */
    private var showsAccessibilityInfo = false
    private var talkbackPosition: String? = null
    private var showsSwipeIndicator = false

    /**
     * The layout is horizontal and not reversed. It is also passed to the wiggle animation factory
     * and used by setCurrentDirection for jumps.
     */
    private val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
    private val serviceClickListener = ServiceClickListener<NearbyRoute>()
    private val pageChangeListener = RouteCellPageChangeListener()

    private val wiggleAnimation: AnimationSet
    /**
     * onAnimationEnd restarts the animation unless this flag is set, so the wiggle keeps looping
     * until onAutoScrollChanged(false).
     */
    private var wiggleCancelled = false

    init {
        // Prefetches the first three pages when the pager is laid out inside the outer list.
        linearLayoutManager.initialPrefetchItemCount = 3

        // The inherited listener is created before it is added to the pager below. Its callback
        // sends every scroll update into updateDetailAlpha.
        pageScrollListener = PagingScrollListener(itemView, pagination) { fromIndex, toIndex, progress, settled ->
            updateDetailAlpha(itemView, fromIndex, toIndex, progress, settled)
        }
        itemView.findViewById<RecyclerViewPager>(R.id.directionPager).apply {
            addOnScrollListener(pageScrollListener)
            setRecycledViewPool(viewPool)
            setLayoutManager(linearLayoutManager)
        }

        // Built after the layout manager exists, because the factory receives it.
        wiggleAnimation = ViewAnimations.createSlideAnimationSet(itemView.context, linearLayoutManager)
        wiggleCancelled = false
        wiggleAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            // Resetting and restarting here turns the one-shot set into a loop that is stopped
            // only by wiggleCancelled.
            override fun onAnimationEnd(animation: Animation) {
                if (!wiggleCancelled) {
                    animation.reset()
                    animation.start()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Returns 0.5 when the direction shows an alert on the route name, else 0. Callers use the
     * value both as the icon's alpha and as a visibility test, where any value above 0 means the
     * icon is shown.
     */
    private fun getAlertOffset(direction: RouteDirection): Float {
        return if (direction.isShowsAlertOnRouteNameForItinerary) 0.5f else 0f
    }

    /**
     * The ConstraintSet is only passed through. bind keeps editing it after this call and applies
     * it at the end, so constraints set in bindDirections take effect together with the icon
     * changes.
     */
    private fun bindPaywall(autoScroll: Boolean, c: ConstraintSet) {
        val adapter = (this.adapter ?: RouteAdapter(context, service)).apply {
            setShowAccessibilityInfo(showsAccessibilityInfo)
        }
        bindDirections(autoScroll, showsSwipeIndicator, adapter, serviceClickListener, c, service.paywallAlpha.toFloat())
    }

    /**
     * setColorFilter(int) tints with SRC_ATOP, using the service's foreground detail color.
     */
    private fun tintDetailIcon() {
        (itemView.findViewById<View>(R.id.alertIcon) as ImageView).setColorFilter(service.getForegroundDetailColor(itemView.context))
    }

    override fun getAdapter(): RouteAdapter? {
        return adapter
    }

    /**
     * The listeners receive the route before the settling check, so they always point at the
     * current item even when the rest of the bind is skipped.
     */
    fun bind(
        item: NearbyRoute,
        service: NearbyService?,
        onClickNearbyService: Subject<*>,
        autoScroll: Boolean,
        showSwipeIndicator: Boolean,
        showAccessibilityInfo: Boolean,
        talkbackPosition: String
    ) {
        super.bind(item, service, onClickNearbyService)
        pageScrollListener.setRoute(item)
        pageChangeListener.setRoute(item)
        serviceClickListener.setItem(item)
        // While a scroll is settling, the layout, icons and cached flags keep their previous state
        // so the running scroll is not disturbed.
        if (pageScrollListener.isSettling) {
            return
        }

        tintDetailIcon()
        val c = ConstraintSet()
        // Cloning the live layout means only the constraints changed below differ when the set is
        // applied.
        c.clone(itemView.findViewById<View>(R.id.routeCellLayout) as ConstraintLayout)
        showsAccessibilityInfo = showAccessibilityInfo
        this.talkbackPosition = talkbackPosition

        showsSwipeIndicator = showSwipeIndicator
        val view: ServiceNameView = itemView.findViewById(R.id.serviceNameView) as ServiceNameView
        view.setServiceName(ServiceName(item))
        bindPaywall(autoScroll, c)
        // The margin is 0 only when there is no boxed text, the short name is not empty, boxed
        // text is not shown and there is no right image. For example, short name "12" with nothing
        // else gives 0, and any boxed text gives 2.
        val alertLeftMarginDp: Int = if (TextUtils.isEmpty(
                item.boxedText
            ) && !TextUtils.isEmpty(item.displayShortName) && !item.showsBoxedText() && TextUtils.isEmpty(
                item.imageRight
            )
        ) {
            0
        } else {
            2
        }
        // Top margin of the icons depends on which parts of the route name are shown
        val iconTopMarginDp: Int =
            if (TextUtils.isEmpty(item.boxedText) && !(item.displayShortName.isNotEmpty() && !TextUtils.isEmpty(
                    item.imageRight
                )) && (item.displayShortName.isEmpty() || !item.showsBoxedText())
            ) {
                if (!TextUtils.isEmpty(item.imageLeft) && item.displayShortName.isNotEmpty()) {
                    10
                } else {
                    8
                }
            } else {
                11
            }

        val currentDirection = item.currentDirection
        val f = getAlertOffset(currentDirection)
        // With an alert, the icon is shown at alpha 0.5. Otherwise it is GONE and takes no space.
        if (f > 0) {
            c.setVisibility(R.id.alertIcon, View.VISIBLE)
            c.setAlpha(R.id.alertIcon, f)
        } else {
            c.setVisibility(R.id.alertIcon, View.GONE)
        }

        // NONE shows no paywall icon. GRACEPERIOD shows it at half alpha. PAYWALLED shows it fully
        // and dims the service name to 0.6. Any other value is treated like NONE.
        when (item.paywallLimitType) {
            NearbyRoute.PaywallLimitType.NONE -> {
                c.setVisibility(R.id.paywallIcon, View.GONE)
                c.setAlpha(R.id.serviceNameView, 1.0f)
            }
            NearbyRoute.PaywallLimitType.GRACEPERIOD -> {
                c.setVisibility(R.id.paywallIcon, View.VISIBLE)
                c.setAlpha(R.id.paywallIcon, 0.5f)
                c.setAlpha(R.id.serviceNameView, 1.0f)
            }
            NearbyRoute.PaywallLimitType.PAYWALLED -> {
                c.setVisibility(R.id.paywallIcon, View.VISIBLE)
                c.setAlpha(R.id.paywallIcon, 1.0f)
                c.setAlpha(R.id.serviceNameView, 0.6f)
            }
            else -> {
                c.setVisibility(R.id.paywallIcon, View.GONE)
                c.setAlpha(R.id.serviceNameView, 1.0f)
            }
        }

        // Margins are given in dp and converted to pixels. Both icons share the same top margin so
        // they stay aligned.
        c.setMargin(R.id.alertIcon, ConstraintSet.LEFT, DimensionUtils.dpToPixelsInt(alertLeftMarginDp, itemView.context))
        c.setMargin(R.id.alertIcon, ConstraintSet.TOP, DimensionUtils.dpToPixelsInt(iconTopMarginDp, itemView.context))
        c.setMargin(R.id.paywallIcon, ConstraintSet.TOP, DimensionUtils.dpToPixelsInt(iconTopMarginDp, itemView.context))
        // A single applyTo commits everything from bindPaywall and this method together.
        c.applyTo(itemView.findViewById<View>(R.id.routeCellLayout) as ConstraintLayout)

        // Reads the real view after applyTo. SRC_IN paints only the icon's opaque shape in the
        // route's detail color.
        if (itemView.findViewById<View>(R.id.paywallIcon).visibility == View.VISIBLE) {
            (itemView.findViewById<View>(R.id.paywallIcon) as ImageView).setColorFilter(
                PorterDuffColorFilter(
                    item.getForegroundDetailColor(
                        itemView.context
                    ), PorterDuff.Mode.SRC_IN
                )
            )
        }
    }

    /**
     * A paywalled route uses its paywallAlpha whatever the direction. Otherwise the result is the
     * alert alpha of nextDirection, for example 0.5 when that direction has an alert.
     */
    fun getAlphaForRoute(route: NearbyRoute, nextDirection: RouteDirection): Float {
        return if (NearbyRoute.PaywallLimitType.PAYWALLED == route.paywallLimitType) {
            route.paywallAlpha.toFloat()
        } else { getAlertOffset(nextDirection) }
    }

    // Fades the alert icon while the pager scrolls between two directions
    private fun updateDetailAlpha(view: View, fromIndex: Int, toIndex: Int, progress: Double, settled: Boolean) {
        // If either index has no direction, this scroll update is ignored.
        val currentDirection = service.getDirectionAtIndex(fromIndex) ?: return
        val nextDirection = service.getDirectionAtIndex(toIndex) ?: return
        val currentAlpha = getAlertOffset(currentDirection)
        val alphaForRoute = getAlphaForRoute((service as NearbyRoute), nextDirection)
        // Nothing to animate when both ends already match and the icon already shows that alpha.
        if (currentAlpha == alphaForRoute && alphaForRoute == view.findViewById<ImageView>(R.id.alertIcon).alpha) {
            return
        }
        // The target alpha scales with scroll progress, e.g. 0.5 at progress 0.4 gives 0.2.
        var alpha = alphaForRoute * progress.toFloat()
        if (alphaForRoute == 0f) {
            // When heading to a direction with no alert, the icon fades from 0.5 down to 0, e.g.
            // progress 0.4 gives 0.3.
            alpha = 0.5f - progress.toFloat() * 0.5f
            // Unless settled, alpha only moves toward the target, so an update that would move it
            // backward is ignored.
            if (!settled && view.findViewById<ImageView>(R.id.alertIcon).alpha < alpha) {
                return
            }
        } else if (!settled && view.findViewById<ImageView>(R.id.alertIcon).alpha > alpha) {
            return
        }
        // Unsettled frames stop once the icon has reached its target. A settled frame always
        // writes, so the last reported progress decides the final alpha.
        if (!settled &&
            view.findViewById<ImageView>(R.id.alertIcon).alpha == alphaForRoute) { return }
        view.findViewById<ImageView>(R.id.alertIcon).alpha = alpha
    }

    /**
     * Pairs with removePageListener, which removes the same listener instance.
     */
    override fun refreshPager() {
        itemView.findViewById<RecyclerViewPager>(R.id.directionPager).addOnPageChangedListener(pageChangeListener)
    }

    override fun onAutoScrollChanged(enabled: Boolean) {
        if (enabled) {
            wiggleCancelled = false
            itemView.findViewById<View>(R.id.directionPager).startAnimation(wiggleAnimation)
        } else {
            // The flag is set before cancel, so if cancel triggers onAnimationEnd the listener
            // does not restart the animation.
            wiggleCancelled = true
            wiggleAnimation.cancel()
        }
    }

    override fun getPager(): RecyclerViewPager {
        return itemView.findViewById(R.id.directionPager)
    }

    override fun removePageListener() {
        itemView.findViewById<RecyclerViewPager>(R.id.directionPager).removeOnPageChangedListener(pageChangeListener)
    }

    /**
     * The description is built from the current direction's formatted accessibility string, then
     * the page hint, then the position text cached by bind. Nothing changes when there is no
     * current direction.
     */
    override fun updateContentDescription() {
        if (service.currentDirection != null) {
            val sb = StringBuilder()
            sb.append(SmartStringFormatter.getContentDescription(service.currentDirection.accessibilityString, itemContent.context))
            sb.append(itemView.context.getString(R.string.android_nearby_accessibility_page_hint_direction))
            sb.append(talkbackPosition)
            itemView.contentDescription = sb.toString()
        }
    }

    override fun setPagerAdapter(adapter: NearbyListView<NearbyRoute>) {
        // The same object is stored typed as RouteAdapter, so getAdapter and the height lookups
        // after a page change use the pager's own adapter.
        itemView.findViewById<RecyclerViewPager>(R.id.directionPager).adapter = adapter as RecyclerView.Adapter<*>
        this.adapter = adapter as RouteAdapter
    }

    override fun setCurrentDirection(position: Int) {
        super.setCurrentDirection(position)
        // Jumps without animation, with the page's start edge aligned to the pager's start.
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    inner class RouteCellPageChangeListener : RecyclerViewPager.OnPageChangedListener, CoroutineScope {
        private val scope = SupervisorJob()
        /**
         * Set from bind through setRoute and read only when the coroutine runs. A page change
         * therefore acts on whichever route is bound at that moment.
         */
        private var route: NearbyRoute? = null

        override val coroutineContext: CoroutineContext
            get() = scope + Dispatchers.Main

        override fun OnPageChanged(oldPosition: Int, newPosition: Int) {
            // Note the argument order is swapped when forwarding.
            changePage(newPosition, oldPosition)
        }

        private fun changePage(newPosition: Int, oldPosition: Int) {
            // changeDirection runs on the main thread. View updates are posted to Main, and the
            // analytics call may run before or alongside them.
            GlobalScope.launch(Dispatchers.Main) {
                // If no route has been bound yet, a page change does nothing.
                val r = route ?: return@launch

                // The direction is changed first, so currentDirectionIndex and currentDirection
                // read below already reflect the new page.
                r.changeDirection(newPosition)
                EventBus.getDefault().post(PageChangedEvent())
                currentDirectionIndex = newPosition

                // The nested launch posts the view work as a later main-thread task, after the
                // event post and index update.
                GlobalScope.launch(Dispatchers.Main) {
                    // paywallAlpha is scaled to an 8-bit alpha, for example 0.6 gives round(153.0)
                    // = 153 on the detail color.
                    val mix: Int = ColorUtils.setAlphaComponent(
                        r.getForegroundDetailColor(itemView.context),
                        MathUtils.round(r.paywallAlpha.toFloat() * 255)
                    )
                    pagination.setRouteDirections(r.directions, r.currentDirectionIndex, mix)
                    // The background is refreshed only when the swipe indicator is hidden.
                    if (!showsSwipeIndicator) {
                        updateBackground(r, null)
                    }
                    updateContentDescription()
                    // Both focus events are sent after the description update, so accessibility
                    // services are told about focus once the new text is in place.
                    itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    itemView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)

                    // A missing adapter gives height 0. The pager height is then animated from the
                    // old page's height to the new one.
                    val oldHeight = adapter?.getItemHeight(oldPosition) ?: 0
                    val newHeight = adapter?.getItemHeight(newPosition) ?: 0
                    ViewAnimations.animatePagerHeight(getPager(), heightListener, oldHeight, newHeight)

                    val c = ConstraintSet()
                    c.clone(itemView.findViewById<View>(R.id.routeCellLayout) as ConstraintLayout)

                    // The alert icon is re-evaluated for the new direction. If its alpha differs
                    // from the target, any running animation is cleared and a 100 ms fade runs
                    // from the current alpha to 0.5.
                    val y = getAlertOffset(r.currentDirection)
                    if (y > 0) {
                        c.setVisibility(R.id.alertIcon, View.VISIBLE)
                        if (y != (itemView.findViewById<View>(R.id.alertIcon) as ImageView).alpha) {
                            (itemView.findViewById<View>(R.id.alertIcon) as ImageView).clearAnimation()
                            ViewAnimations.startFade(
                                itemView.findViewById<ImageView>(R.id.alertIcon),
                                100L,
                                (itemView.findViewById<View>(R.id.alertIcon) as ImageView).alpha,
                                y
                            )
                        }
                    } else {
                        c.setVisibility(R.id.alertIcon, View.GONE)
                    }
                    c.applyTo(itemView.findViewById<View>(R.id.routeCellLayout) as ConstraintLayout)
                }

                // Analytics runs on the IO dispatcher, separate from the view updates, with the
                // route captured as r.
                GlobalScope.launch(Dispatchers.IO) {
                    AnalyticUtility.getInstance(context).trackNearbyService(
                        R.string.stats_nearby,
                        R.string.stats_switch_directions, r
                    )
                }
            }
        }

        fun setRoute(route: NearbyRoute) {
            this.route = route
        }
    }
}
