/*
 * Shows an account history as a draggable, dismissible screen whose pages are swiped in a slider.
 * setUpViews starts loading in the view model from either a context handle or a serialized feed.
 * onViewModelLoaded then subscribes to the history and navigation streams, and bindHistory applies
 * each history to the colors, the balance label and the page list. Page views and their title
 * headers live in two parallel lists that are reused across updates. Entry and exit motion are
 * done with view property animations, and onCreateAnimator returns only a placeholder timing
 * animator.
 */
package com.calvalio.droid.account_history

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import animation.AnimationInterpolator
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.account_history.AccountHistory
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.ui.PageTitleIndicator
import com.calvalio.droid.shared.ui.SelectableLinearLayout
import com.calvalio.droid.shared.ui.ServiceNameView
import com.calvalio.droid.shared.ui.Slider
import com.calvalio.droid.shared.ui.dragtodismisslayout.DragToDismissConstraintLayout
import extensions.setDebouncedOnClickListener
import io.reactivex.disposables.Disposable
import account.history.viewmodel.AccountHistoryViewModel

class AccountHistoryScreen : BasicViewModuleBaseScreen<AccountHistoryViewModel>(
    R.layout.account_history_screen, 0, AccountHistoryViewModel::class.java
) {
    /**
     * Kept index-aligned with pageHeaders: every add or removal in bindHistory touches both lists,
     * so pageHeaders[i] is the title for pageViews[i].
     */
    private val pageViews: MutableList<AccountHistoryPageView> = ArrayList()
    private val pageHeaders: MutableList<SelectableLinearLayout> = ArrayList()
    private lateinit var history: AccountHistory
    /**
     * The context-handle argument takes priority. Without it, a serialized feed is required, and
     * newInstance supplies only that feed.
     */
    override fun setUpViews() {
        if (arguments != null && requireArguments().containsKey(
                VIPER_CONTEXT
            )
        ) {
            val viperContext: Long = requireArguments().getLong(
                VIPER_CONTEXT
            )
            viewModel.performActionAsync(viperContext)
        } else {
            if (arguments == null || !requireArguments().containsKey(
                    SHARING_SYSTEM_FEED
                )
            ) {
                // Thrown when the arguments are null or hold neither key.
                throw RuntimeException("Unknown initialization of AccountHistoryScreen")
            }
            val feed = requireArguments().getSerializable(
                SHARING_SYSTEM_FEED
            ) as SharingSystemFeed
            viewModel.shareFeedInBackground(feed)
        }
    }

    /**
     * The spinner shows only before any page exists, so later rebinds update in place without a
     * loading flash.
     */
    override fun onViewModelLoaded() {
        if (pageViews.isEmpty()) {
            showLoading()
        }
        val disposableBlock: Disposable = viewModel.observeAccountHistory().subscribe { history: AccountHistory -> this.bindHistory(history) }
        disposables2.add(disposableBlock)
        val disposableBlock2: Disposable = viewModel.observeNavigationEvents().subscribe { event: NavigationEvent -> this.handleNavigationEvent(event) }
        disposables2.add(disposableBlock2)
    }

    /**
     * Event types are matched by string. A ShowBalance event whose feed or map action lookup by
     * timestamp returns null is dropped silently, while any other unknown type throws.
     */
    private fun handleNavigationEvent(event: NavigationEvent) {
        if (ITEM_BOTTOM_SHEET == event.type) {
            val fragment: ItemDetailsBottomSheet = ItemDetailsBottomSheet.create(event.timestamp)
            fragment.show(childFragmentManager, "itemDetailsBottomSheet")
        } else if (SHOW_BALANCE == event.type) {
            val feed: SharingSystemFeed? = viewModel.getSharingSystemFeed(event.timestamp)
            if (feed == null) {
                return
            }
            val mapItem: MapLayerAction? = viewModel.getMapLayerAction(event.timestamp)
            if (mapItem == null) {
                return
            }
            // The overlay context pairs the feed's identifier with its display name, and the
            // action runs on that feed's identifier overlay.
            val identifierOverlayContext = MapLayer(feed.identifier, feed.name)
            MapBusinessService.getIdentifierOverlay(
                feed.identifier,
                activity as TransitActivity?
            ).executeAction(
                mapItem, identifierOverlayContext, null, null,
                R.string.stats_profile
            )
        } else {
            throw RuntimeException("Unknown navigation event " + event.type)
        }
    }

    /**
     * Called on every history emission, so it must tolerate repeated binds and reuse the views
     * from earlier calls.
     */
    private fun bindHistory(history: AccountHistory) {
        val serviceNameView: ServiceNameView = requireView().findViewById<ServiceNameView>(R.id.serviceNameView)
        serviceNameView.updateServiceName(history.serviceName)
        // Cloned before any changes so that the balance visibility chosen below is applied in a
        // single applyTo call at the end.
        val set = ConstraintSet()
        set.clone(requireView().findViewById<View>(R.id.accountHistoryScreen) as ConstraintLayout?)
        // Without a context, colors, click handling and pages are skipped, but the subtitle
        // visibility, hiding the spinner and the entry animation still run.
        val context: Context? = context
        if (context != null) {
            val background: DragToDismissConstraintLayout = requireView().findViewById<View>(R.id.accountHistoryScreen) as DragToDismissConstraintLayout
            background.setBackgroundColor(history.backgroundColor.get(context))
            val foregroundColor: Int = history.foregroundColor.get(context)
            requireView().findViewById<TextView>(R.id.balance).setTextColor(foregroundColor)
            requireView().findViewById<TextView>(R.id.balance).getBackground()?.setTint(foregroundColor)
            // Alpha runs from 0 to 255, so 0x27 (39) leaves the tinted background at roughly 15
            // percent opacity behind the text.
            requireView().findViewById<TextView>(R.id.balance).getBackground()?.setAlpha(0x27)

            // The listener is cleared when there is no tap action, so one set by an earlier
            // history does not stay active.
            if (history.tapAction != null) {
                requireView().findViewById<TextView>(R.id.balance).setDebouncedOnClickListener {
                    // The tap action is read from the bound history at click time, and a null
                    // value does nothing.
                    history.tapAction?.let { tapAction ->
                        viewModel.updateSelection(tapAction)
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.balance).setOnClickListener(null)
            }

            // Reuse the existing page views and headers, creating new ones only for extra pages
            var i = 0
            // For example, with 3 existing views and a history of 4 pages, indexes 0–2 are rebound
            // and one new view and header are appended.
            for (page in history.pages) {
                if (i < pageViews.size) {
                    val accountHistoryPageView: AccountHistoryPageView = pageViews[i]
                    val tapAction: Long? = history.secondaryTapAction
                    val vColor: Colors = history.foregroundColor
                    accountHistoryPageView.showPage(page, tapAction, vColor, viewModel::updateSelection)
                    (pageHeaders[i] as PageTitleIndicator).setTitle(page.title, history.foregroundColor)
                } else {
                    val pageView = AccountHistoryPageView(context)
                    pageView.showPage(page, history.secondaryTapAction, history.foregroundColor, viewModel::updateSelection)
                    pageViews.add(pageView)
                    val header = PageTitleIndicator(context)
                    header.setTitle(page.title, history.foregroundColor)
                    pageHeaders.add(header)
                }
                i++
            }
            // Slider keeps its adapter for an empty list, so an update without pages leaves the
            // list that adapter holds as it is.
            while (i > 0 && pageViews.size > i) {
                pageViews.removeAt(pageViews.size - 1)
                pageHeaders.removeAt(pageHeaders.size - 1)
            }
            (requireView().findViewById<View>(R.id.pageSlider) as Slider).setPages(pageViews, pageHeaders)
        }

        // The subtitle is shown in the balance view, and visibility goes through the ConstraintSet
        // rather than directly on the view.
        if (history.subtitle != null) {
            requireView().findViewById<TextView>(R.id.balance).setText(history.subtitle)
            set.setVisibility(requireView().findViewById<TextView>(R.id.balance).getId(), View.VISIBLE)
        } else {
            set.setVisibility(requireView().findViewById<TextView>(R.id.balance).getId(), View.GONE)
        }
        set.applyTo(requireView().findViewById<View>(R.id.accountHistoryScreen) as ConstraintLayout?)
        hideLoading()
        // Clearing the flag makes the entry slide run at most once. onViewCreated offset the view
        // by topInset for this case, and the slide brings it back to 0.
        if (ready) {
            ready = false
            // Slide the screen into place once it has been laid out
            view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed on the first callback so later layouts do not restart the slide.
                    view.removeOnLayoutChangeListener(this)
                    // Elevation is raised for the slide and is set back to 0 on the non-resumed
                    // exit path in onCreateAnimator.
                    getView()?.setElevation(resources.getDimension(R.dimen.elevation_view_animation))
                    getView()?.animate()
                        ?.translationY(0.0f)
                        ?.setDuration(1000)
                        ?.setInterpolator(AnimationInterpolator())
                        ?.start()
                }
            })
        }
        this.history = history
    }

    /**
     * The returned 0-to-0 animator only gives the transition a 500 ms length. The visible motion
     * comes from the view's own animate calls in the branches.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = view ?: return null
        // A pending refresh is consumed once, and that transition gets no motion.
        if (refreshNeeded) {
            refreshNeeded = false
        } else if (resumed && !enter) {
            // On exit while resumed, the screen slides down by topInset over one second.
            view.animate().translationY(topInset.toFloat())
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .start()
        } else if (!enter) {
            view.elevation = 0.0f
            // On other exits, elevation drops at once and the offset is reset 200 ms later.
            view.postDelayed({ view.translationY = 0.0f }, 200)
        }
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    /**
     * Configures which views move with a drag, which views can start one, and which view is the
     * overlay. Completing the dismiss gesture calls core.showEmptyScreen.
     */
    private fun setupDragLayout() {
        requireView().findViewById<DragToDismissConstraintLayout>(R.id.accountHistoryScreen)
            .setupMovableViewIds(
                arrayListOf(
                    R.id.pageSlider, R.id.serviceNameView,
                    R.id.balance, R.id.overlayScreen
                )
            )
        requireView().findViewById<DragToDismissConstraintLayout>(R.id.accountHistoryScreen)
            .setupTouchableViewIds(
                arrayListOf(
                    R.id.accountHistoryScreen,
                    R.id.serviceNameView,
                    R.id.balance
                )
            )
        requireView().findViewById<DragToDismissConstraintLayout>(R.id.accountHistoryScreen)
            .setupCustomOverlayViewIds(arrayListOf(R.id.overlayScreen))
        requireView().findViewById<DragToDismissConstraintLayout>(R.id.accountHistoryScreen)
            .setListener { core.showEmptyScreen() }
    }

    /**
     * Top padding comes from cachedInsetTop, and the initial topInset offset applies only while
     * ready is still set.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        (requireView().findViewById<View>(R.id.pageSlider) as Slider).overScrollMode = View.OVER_SCROLL_NEVER
        view.setPadding(
            view.paddingLeft,
            cachedInsetTop,
            view.paddingRight,
            view.paddingBottom
        )
        if (ready) {
            view.translationY = topInset.toFloat()
        }
        setupDragLayout()
    }

    companion object {
        /**
         * Argument keys read in setUpViews. The two event-type strings must match the
         * NavigationEvent.type values sent by the view model.
         */
        private const val SHARING_SYSTEM_FEED = "com.calvalio.droid.royale.AccountHistoryScreen.sharing_system_feed"
        private const val SHOW_BALANCE = "ShowBalance"
        private const val ITEM_BOTTOM_SHEET = "ShowItemBottomSheet"
        private const val VIPER_CONTEXT = "com.calvalio.droid.royale.AccountHistory.viper_context"

        @JvmStatic
        fun newInstance(sharingSystemFeed: SharingSystemFeed): AccountHistoryScreen {
            val bundle = Bundle()
            bundle.putSerializable(SHARING_SYSTEM_FEED, sharingSystemFeed)
            val accountHistoryScreen = AccountHistoryScreen()
            accountHistoryScreen.arguments = bundle
            return accountHistoryScreen
        }
    }
}
