/*
 * Shows crowdsourcing stats for nearby routes in a bottom sheet, with one swipeable page per route
 * that has stats, plus a trip-end variant that animates a rewards pill and shows a button to close
 * the sheet. The companion functions pack the inputs into an argument Bundle, and onViewCreated
 * reads them back, builds the pages and indicators in the Slider, and tints the buttons for the
 * route on screen. Live stats and rupee badges arrive from BehaviorSubject subscriptions on the
 * main thread and update the pages already built. The pages list is shared by every step, and each
 * cast in the class expects its entries to be GoStatsPage. On dismiss the subscriptions are
 * disposed, the activity orientation is restored and the listener gets the stats for the selected
 * route.
 */
package com.calvalio.droid.go.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Pair
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R
import com.calvalio.droid.royale.AvatarPickerScreen
import com.calvalio.droid.royale.LeaderboardScreen
import com.calvalio.droid.shared.LayoutBottomSheet
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.activity.TransitFragmentActivity
import com.calvalio.droid.shared.conts.EaseConst
import com.calvalio.droid.shared.core.EmptyObserver
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats
import com.calvalio.droid.shared.model.cpp.riding.RupeeBadge
import com.calvalio.droid.shared.model.cpp.royale.Avatar
import com.calvalio.droid.shared.service.RidingModeService
import com.calvalio.droid.shared.ui.GoStatsIndicator
import com.calvalio.droid.shared.ui.GoStatsPage
import com.calvalio.droid.shared.ui.RewardsBubbleLayout
import com.calvalio.droid.shared.ui.SelectableLinearLayout
import com.calvalio.droid.shared.ui.Slider
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.DimensionUtils
import animation.EaseInterpolator
import java.io.Serializable
import java.lang.ref.WeakReference
import javax.inject.Inject
import app.touch.ViewUtils
import extensions.onClick
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Fields are filled from the arguments in onViewCreated. The pages and indicators are rebuilt only
 * by populatePages, and live updates change them in place.
 */
class GoStatsBottomSheet : LayoutBottomSheet(R.layout.bottom_sheet_go_stats, false) {
    @Inject
    lateinit var navigator: ScreenNavigator
    /**
     * Orientation the activity requested before onViewCreated locked it to NOSENSOR; onDismiss
     * puts it back.
     */
    private var originalOrientation: Int = 0

    // Live live stats model
    private var usersHelpedTotal: Int = 0
    /**
     * Both default to 0 when their keys are missing, which is always the case for showCrowdSheet,
     * and any 0 keeps the rewards pill hidden.
     */
    private var rewardIncrement: Int = 0
    private var rewardTotal: Int = 0
    private var avatar: Avatar? = null
    /**
     * Kept so that a repeated observe call, or dismissal, can dispose the previous observer.
     */
    private var crowdSubscription: EmptyObserver<*>? = null
    private var rupeeSubscription: EmptyObserver<*>? = null

    /**
     * Kept in step with indicators, so entry i of one matches entry i of the other.
     */
    private var pages: MutableList<View> = mutableListOf()
    private var indicators: MutableList<SelectableLinearLayout> = mutableListOf()
    private var dismissListener: DismissListener? = null

    /**
     * Stays -1 when the argument is missing.
     */
    private var analyticsScreenOrigin: Int = -1

    /**
     * Keyed by globalRouteID. Live updates replace it, even with null.
     */
    private var routeStats: SparseArray<CrowdsourceRouteStats>? = null

    init {
        isCancelable = true
    }

    /**
     * Only NearbyRoute services with an entry in routeStats get a page. For example, with services
     * A (id 5) and B (id 7) and stats only for 7, a single page for B is built. With null
     * routeStats, both lists stay empty.
     */
    private fun populatePages(services: Array<NearbyService>, avatar: Avatar?) {
        indicators = mutableListOf()
        pages = mutableListOf()

        val routeStatsArray: SparseArray<CrowdsourceRouteStats>? = routeStats
        if (routeStatsArray != null) {
            for (service in services) {
                if (service is NearbyRoute) {
                    val routeId = service.globalRouteID
                    val stats = routeStatsArray[routeId] ?: continue

                    // Create the custom selectable indicator and update tint
                    val indicator = GoStatsIndicator(context)
                    indicator.setService(service)
                    indicators.add(indicator)

                    // Create the new GoStatsPage view
                    val page = GoStatsPage(context)
                    page.setRouteStats(service, stats, avatar, isEndingTrip()) {
                        openAvatarPicker()
                    }

                    pages.add(page)
                }
            }
        }

        val viewPager = requireView().findViewById<Slider>(R.id.slider)
        viewPager.setPages(
            pages as ArrayList<View>,
            indicators
        )
        // Starts on the last page, so three pages open on index 2.
        viewPager.setPage(indicators.size - 1)

        // Listen for papge changes to update page text
        viewPager.onPageChangeListener = (object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            // Buttons are rebound before the bounds check so that their tint and leaderboard
            // target follow the new route. The check guards only the tracking.
            override fun onPageSelected(position: Int) {
                bindRouteButtons()
                // Track
                if (pages.size == 0 || position < 0 || position >= pages.size) {
                    return
                }
                val page = pages[position] as GoStatsPage
                val route = page.route
                AnalyticUtility.getInstance(context).trackNearbyService(
                    analyticsScreenOrigin,
                    R.string.stats_go_tap_crowdsourcing_summary_route,
                    route
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun openAvatarPicker() {
        val intent = TransitFragmentActivity.createIntent(
            context,
            AvatarPickerScreen::class.java,
            null
        )
        activity?.startActivity(intent)
    }

    /**
     * ENDING is only ever put as true, so a missing key reads as not ending.
     */
    private fun isEndingTrip(): Boolean {
        return arguments?.getBoolean(ENDING) ?: false
    }

    /**
     * Clamps the slider index to the last page: index 4 with three pages gives page 2. Returns
     * null when there are no pages.
     */
    private fun getSelectedRoute(): NearbyRoute? {
        val pages = this.pages
        if (pages.isEmpty()) return null

        val slider = requireView().findViewById<Slider>(R.id.slider)
        val currentPage = minOf(slider.getPage(), pages.size - 1)
        return (pages[currentPage] as GoStatsPage).route
    }

    /**
     * Does nothing without a selected route, so with no pages the leaderboard button gets no click
     * handler. Each call sets the handler again, so it uses the route on screen now.
     */
    private fun bindRouteButtons() {
        val route = getSelectedRoute() ?: return

        val context = context
        if (context != null) {
            val color = route.color.get(context)
            requireView().findViewById<Button>(R.id.iAmAwesomeButton).background.setTint(color)
            requireView().findViewById<Button>(R.id.iAmAwesomeButton)
                .setTextColor(route.getTextColor(context))

            tintRouteViews(color)
        }
        requireView().findViewById<View>(R.id.leaderboardButton).onClick {
            val leaderboardScreen = LeaderboardScreen.createIntent(
                it.context,
                route,
                LeaderboardScreen.AnalyticSource.GO_STATS
            )
            activity?.startActivity(leaderboardScreen)
        }
    }

    /**
     * Shows the button and makes it close the sheet only when the trip is ending; otherwise its
     * layout visibility is left as it is.
     */
    private fun setupEndOfTripButton() {
        if (isEndingTrip()) {
            requireView().findViewById<Button>(R.id.iAmAwesomeButton).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.iAmAwesomeButton)
                .onClick {
                    dismiss()
                }
        }
    }

    /**
     * The leaderboard button is shown only when TransitLib reports Royale as available.
     */
    private fun updateLeaderboardVisibility() {
        requireView().findViewById<LinearLayout>(R.id.leaderboardButton)
            .visibility = if (TransitLib.isRoyaleAvailable()) View.VISIBLE else View.GONE
    }

    /**
     * The stats are picked before any cleanup, so the listener gets the same value on both paths
     * below.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val currentRouteStats = routeStats?.let {
            // The stats are looked up by the route of the page on screen. If that route has no
            // stats, the first entry is used. With no stats at all the result is null, and
            // the listener is never called.
            val selectedStats = getSelectedRoute()?.let { route -> it[route.globalRouteID] }
            if (selectedStats != null) {
                selectedStats
            } else if (it.size() != 0) {
                it[it.keyAt(0)]
            } else {
                null
            }
        }

        // Without a context, only notify the listener and skip the cleanup
        if (context == null) {
            currentRouteStats?.let { dismissListener?.onDismissed(it) }
            return
        }

        // Stops further live updates and badges from reaching the pages once the sheet closes.
        crowdSubscription?.dispose()
        rupeeSubscription?.dispose()

        // Undoes the NOSENSOR lock set in onViewCreated.
        activity?.requestedOrientation = originalOrientation

        currentRouteStats?.let { dismissListener?.onDismissed(it) }
        super.onDismiss(dialog)
    }

    /**
     * Touch handling: a touch outside the stats container and the rewards pill dismisses the sheet
     */
    private var touchTargets: List<WeakReference<View>> = emptyList()

    /**
     * Weak references let the target views be collected. Any that are gone are skipped when a
     * touch is checked. The listener on the root view sees touches that no child view consumed.
     */
    private fun setupTouchDismiss(view: View) {
        touchTargets = with(ViewUtils) { view.findViewsByIds(
            arrayListOf(R.id.stats_container, R.id.rewardsPill)
        ) }.map { WeakReference(it) }

        view.setOnTouchListener { v, event -> handleOutsideTouch(v, event) }
    }

    private fun handleOutsideTouch(view: View, event: MotionEvent?): Boolean {
        // Returns true for every event so that the root consumes all of them. Only ACTION_DOWN is
        // checked, so a drag that starts inside a target does not dismiss when it moves outside.
        if (event?.action != MotionEvent.ACTION_DOWN) return true

        // If every reference has been cleared, no view matches and any down event dismisses the
        // sheet.
        val viewsToCheck = touchTargets.mapNotNull { it.get() }
        val touchInView = viewsToCheck.any { with(ViewUtils) { it.isTouchInside(event) } }

        if (!touchInView) dismiss()

        return true
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs before any view code, so navigator is set by the time onViewCreated runs.
        TransitApp.getComponent().inject(this)
    }

    /**
     * Order matters here: the arguments must be read before populatePages uses routeStats and
     * avatar, and pages must exist before bindRouteButtons looks up the selected route.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        setupTouchDismiss(v)

        activity?.apply {
            // The current value is saved before the lock so that onDismiss can restore it.
            originalOrientation = requestedOrientation
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }

        // Read argment values
        var services: Array<NearbyService> = arrayOf()
        arguments?.apply {
            usersHelpedTotal = getInt(LAST_HELPED_COUNT_KEY, 0)
            rewardIncrement = getInt(REWARD_INCREMENT_KEY, 0)
            rewardTotal = getInt(REWARD_TOTAL_KEY, 0)

            // buildArguments stores a typed Array<NearbyService>, which is what this cast expects.
            services = getSerializable(SERVICES_KEY) as Array<NearbyService>
            routeStats = getSparseParcelableArray<CrowdsourceRouteStats>(LIVESTATS_KEY)

            analyticsScreenOrigin = getInt(ANALYTICS_SCREEN_ORIGIN, -1)

            avatar = getSerializable(AVATAR_KEY) as Avatar?
        }

        // Apply all data
        populatePages(services, avatar)

        // Update link button
        if (isEndingTrip()) {
            // At trip end the help icon is hidden, but it is still tinted and given a click
            // handler below.
            requireView().findViewById<View>(R.id.questionMark).visibility = View.GONE
        }

        context?.let {
            requireView().findViewById<ImageView>(R.id.questionMark)
                .setColorFilter(ContextCompat.getColor(it, R.color.white))
            requireView().findViewById<ImageView>(R.id.questionMark).background.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(it, R.color.faded_text),
                    PorterDuff.Mode.SRC_ATOP
                )
            )
        }
        requireView().findViewById<View>(R.id.questionMark)
            .onClick {
                openLearnMore()
            }

        animateRewardsPill()

        setupEndOfTripButton()

        updateLeaderboardVisibility()

        bindRouteButtons()
    }

    /**
     * The activity must be a TransitActivity for its currentPlacemark. The tap is tracked before
     * the tab opens with the selected route, which may be null.
     */
    private fun openLearnMore() {
        val activity = activity ?: return
        AnalyticUtility.getInstance(context).trackSimpleScreen(
            analyticsScreenOrigin,
            R.string.stats_go_learn_more_about_crowdsourcing
        )
        ScreenNavigator.openCustomTab(
            activity,
            RidingModeService.buildCrowdsourcingUrl(
                getSelectedRoute(),
                usersHelpedTotal,
                (activity as TransitActivity).currentPlacemark
            )
        )
    }

    /**
     * Timeline: the pill starts 10dp low and transparent. After 1000 ms it fades for 250 ms and
     * slides up for 500 ms at the same time. When both have ended, at 1500 ms, the rewards
     * animator starts, and its own 800 ms delay puts the count at about 2300 ms.
     */
    private fun animateRewardsPill() {
        if (isEndingTrip() && rewardIncrement != 0 && rewardTotal != 0) {
            val offsetY = DimensionUtils.dpToPixelsInt(10, context)
            val rewardsPill = requireView().findViewById<RewardsBubbleLayout>(R.id.rewardsPill)
            rewardsPill.translationY = offsetY.toFloat()
            rewardsPill.alpha = 0f
            rewardsPill.visibility = View.VISIBLE

            val animator = rewardsPill.animateRewards(rewardTotal, rewardIncrement)
            animator.startDelay = 800L

            // Bring in the pill one after the bottom sheet animation
            val fadeAnimator: Animator =
                ObjectAnimator.ofFloat(rewardsPill, View.ALPHA, 1f).setDuration(250)
            fadeAnimator.interpolator = EaseInterpolator(EaseConst.SINE_IN_OUT)

            val bounceInAnimator: Animator =
                ObjectAnimator.ofFloat(rewardsPill, View.TRANSLATION_Y, 0f).setDuration(500)
            bounceInAnimator.interpolator = EaseInterpolator(EaseConst.QUAD_OUT)

            val animatorSet = AnimatorSet()
            animatorSet.startDelay = 1000L
            animatorSet.play(fadeAnimator).with(bounceInAnimator).before(animator)
            animatorSet.start()
        } else {
            // INVISIBLE rather than GONE, so the pill still takes up its space in the layout.
            requireView().findViewById<RewardsBubbleLayout>(R.id.rewardsPill).visibility =
                View.INVISIBLE
        }
    }

    private fun tintRouteViews(color: Int) {
        requireView().findViewById<TextView>(R.id.routeColoredLabel).setTextColor(color)
        requireView().findViewById<ImageView>(R.id.routeColoredIcon).setColorFilter(color)
    }

    /**
     * No pages are added or removed here, so routes that appear only in live stats stay off
     * screen. If liveRouteStats is null, routeStats becomes null and onDismiss then calls no
     * listener.
     */
    private fun updateLiveStats(liveStats: CrowdsourceLiveStats, avatar: Avatar?) {
        usersHelpedTotal = liveStats.usersHelpedTotal
        val liveRouteStats = liveStats.routeStats
        routeStats = liveRouteStats
        this.avatar = avatar

        if (liveRouteStats != null) {
            // Pages are matched to live stats by route id. A page whose route has no live entry
            // keeps its current stats.
            pages.forEach { view ->
                val page: GoStatsPage = view as GoStatsPage
                val stats = page.route?.let { liveRouteStats[it.globalRouteID] } ?: return@forEach
                page.updateStats(stats, avatar)
            }
        }
    }

    /**
     * The badge goes on the last page, which is the one the slider opens on.
     */
    private fun showRupeeReward(badge: RupeeBadge) {
        if (pages.isEmpty()) return

        val lastPage: GoStatsPage = pages.last() as GoStatsPage
        lastPage.showReward(badge.amount)
    }

    // No state is saved
    override fun onSaveInstanceState(outState: Bundle) {}

    /**
     * A BehaviorSubject replays its latest value on subscription, so the current stats arrive at
     * once, posted to the main thread. The previous observer is disposed first so that calls do
     * not stack.
     */
    fun observeCrowdUpdates(crowdUpdateSubject: io.reactivex.subjects.BehaviorSubject<Pair<CrowdsourceLiveStats, Avatar>>) {
        val observer = object : EmptyObserver<Pair<CrowdsourceLiveStats, Avatar>>() {
            override fun onNext(crowdsourceLiveStats: Pair<CrowdsourceLiveStats, Avatar>) {
                updateLiveStats(crowdsourceLiveStats.first, crowdsourceLiveStats.second)
            }
        }
        crowdSubscription?.dispose()
        crowdUpdateSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        crowdSubscription = observer
    }

    /**
     * Called by onDismiss with the stats it selects.
     */
    fun setOnDismissListener(onDismissListener: DismissListener) {
        dismissListener = onDismissListener
    }

    /**
     * Same replacement rule as observeCrowdUpdates, so only the latest badge subject stays
     * subscribed.
     */
    fun observeRupeeBadges(rupeeBadgeSubject: io.reactivex.subjects.BehaviorSubject<RupeeBadge>) {
        val observer = object : EmptyObserver<RupeeBadge>() {
            override fun onNext(rupeeBadge: RupeeBadge) {
                showRupeeReward(rupeeBadge)
            }
        }
        rupeeSubscription?.dispose()
        rupeeBadgeSubject.observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        rupeeSubscription = observer
    }

    /**
     * Receives the selected route's stats, or the first entry if that route has none, and is not
     * called when no stats exist.
     */
    interface DismissListener {
        fun onDismissed(stats: CrowdsourceRouteStats)
    }

    companion object {
        private const val SERVICES_KEY = "SERVICES_KEY"
        private const val ENDING = "ENDING"
        private const val ANALYTICS_SCREEN_ORIGIN = "ANALYTICS_SCREEN_ORIGIN"
        private const val LAST_HELPED_COUNT_KEY = "LAST_HELPED_COUNT_KEY"
        private const val REWARD_INCREMENT_KEY = "REWARD_INCREMENT_KEY"
        private const val REWARD_TOTAL_KEY = "REWARD_TOTAL_KEY"
        private const val LIVESTATS_KEY = "LIVESTATS_KEY"
        private const val AVATAR_KEY = "AVATAR_KEY"

        /**
         * Trip-end variant: sets ENDING and both reward values so the pill and close button can
         * appear. An IllegalStateException from show is swallowed, so the sheet is then simply not
         * shown.
         */
        @JvmStatic
        fun showExitSheet(
            fragmentManager: FragmentManager,
            services: List<NearbyService>,
            stats: SparseArray<CrowdsourceRouteStats>,
            usersHelpedTotal: Int,
            rewardIncrement: Int,
            rewardTotal: Int,
            analyticsScreenOrigin: Int,
            dismissListener: com.calvalio.droid.go.dialog.GoStatsBottomSheet.DismissListener,
        ) {
            val args = buildArguments(
                services,
                stats,
                usersHelpedTotal,
                rewardIncrement,
                rewardTotal,
                true,
                analyticsScreenOrigin,
                null
            )
            val sheet = GoStatsBottomSheet()
            sheet.arguments = args
            sheet.setOnDismissListener(dismissListener)
            try {
                sheet.show(fragmentManager, "exit_go")
            } catch (ignored: IllegalStateException) {
            }
        }

        /**
         * Reuses a sheet already added under the tag instead of adding a second one. The new
         * arguments are set on it, but pages are only built in onViewCreated, so a reused sheet
         * changes only through its new subscriptions.
         */
        @JvmStatic
        fun showCrowdSheet(
            activity: FragmentActivity?,
            route: NearbyService,
            stats: SparseArray<CrowdsourceRouteStats>,
            usersHelpedTotal: Int,
            crowdUpdateSubject: io.reactivex.subjects.BehaviorSubject<Pair<CrowdsourceLiveStats, Avatar>>?,
            rupeeBadgeSubject: io.reactivex.subjects.BehaviorSubject<RupeeBadge>?,
            analyticsScreenOrigin: Int,
            avatar: Avatar?,
        ) {
            if (activity == null) return

            val fragmentManager = activity.supportFragmentManager
            val fragment = fragmentManager.findFragmentByTag("GO_MODE_CROWD")

            val isAdded = (fragment is GoStatsBottomSheet) && fragment.isAdded
            val crowdSheet: GoStatsBottomSheet =
                if (isAdded) fragment as GoStatsBottomSheet else GoStatsBottomSheet()

            if (crowdUpdateSubject != null) {
                crowdSheet.observeCrowdUpdates(crowdUpdateSubject)
            }

            if (rupeeBadgeSubject != null) {
                crowdSheet.observeRupeeBadges(rupeeBadgeSubject)
            }

            // Only the single route is passed. Null rewards leave their keys out, so they read as
            // 0 and the pill stays hidden.
            crowdSheet.arguments = buildArguments(
                listOf(route),
                stats,
                usersHelpedTotal,
                null,
                null,
                false,
                analyticsScreenOrigin,
                avatar
            )
            if (!isAdded) {
                try {
                    crowdSheet.show(fragmentManager, "GO_MODE_CROWD")
                } catch (ignored: IllegalStateException) {
                }
            }
        }

        /**
         * Nullable rewards and a false ending flag leave their keys out, and the reader's defaults
         * then apply: 0 for rewards and false for ending.
         */
        private fun buildArguments(
            services: List<NearbyService>,
            stats: SparseArray<CrowdsourceRouteStats>?,
            usersHelpedTotal: Int,
            rewardIncrement: Int?,
            rewardTotal: Int?,
            isEndingTrip: Boolean,
            analyticsScreenOrigin: Int,
            avatar: Avatar?,
        ): Bundle {
            val args = Bundle()
            // Arrays are Serializable on the JVM; onViewCreated casts the value back to
            // Array<NearbyService>.
            args.putSerializable(SERVICES_KEY, services.toTypedArray() as Serializable)
            args.putSparseParcelableArray(
                LIVESTATS_KEY,
                stats
            )
            args.putSerializable(AVATAR_KEY, avatar)
            args.putInt(LAST_HELPED_COUNT_KEY, usersHelpedTotal)
            args.putInt(ANALYTICS_SCREEN_ORIGIN, analyticsScreenOrigin)
            rewardIncrement?.let {
                args.putInt(REWARD_INCREMENT_KEY, it)
            }
            rewardTotal?.let {
                args.putInt(REWARD_TOTAL_KEY, it)
            }
            if (isEndingTrip) {
                args.putBoolean(ENDING, true)
            }
            return args
        }
    }
}
