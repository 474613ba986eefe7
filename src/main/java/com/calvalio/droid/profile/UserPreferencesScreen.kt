/*
 * Shows a full-screen panel with a paged slider holding profile, settings and about pages, and a
 * floating account cell pinned at the bottom. newInstance packs the start page, route data,
 * locations and an optional settings item into arguments, and onViewCreated unpacks them, builds
 * the child fragments behind weak references and opens the start page. onAccountItemSelected
 * resolves the feed's overlay handler, picks the allowed profile action and has updateAccountCell
 * inflate a signed-in or signed-out cell. A one-shot layout listener measures that cell, and
 * updatePaddings springs it into view and pads the page lists, but only after the entry animation
 * has cleared entering and the section is ready. Layer callbacks refresh the profile page, and
 * onStop completes the stop signal and detaches the layer listener.
 */
package com.calvalio.droid.profile

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.about.AboutFragment
import androidx.core.content.ContextCompat
import animation.AnimationInterpolator
import math.MathUtils
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.DynamicAnimation
import app.touch.ViewUtils
import app.ui.binding.AccountScreenBinding
import app.ui.binding.RouteCellBinding
import com.google.android.gms.maps.model.LatLng
import com.calvalio.CAL.R
import com.calvalio.droid.settings.SettingsScreen
import com.calvalio.droid.shared.activity.AppViewModel
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.data.js_package.JsPackageService
import com.calvalio.droid.shared.layer.CarActionResult
import com.calvalio.droid.shared.layer.MapLayerActionHandler
import com.calvalio.droid.shared.layer.MapLayerActionProvider
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.TransitAccountSectionItem
import com.calvalio.droid.shared.screen.BaseFragment
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.view_model.TransitLocationViewModel
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

class UserPreferencesScreen : BaseFragment(R.layout.user_preferences_screen, R.string.stats_profile), ViewPager.OnPageChangeListener, ProfileScreen.AccountItemListener {

    /**
     * Passed to the profile and settings pages when they are built; completed in onStop, after
     * which it emits nothing further.
     */
    private val stopSignal: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Activity-scoped; its store receives the floating cell's height and spacing in
     * onAccountItemSelected.
     */
    private lateinit var floatingSpaceViewModel: AppViewModel
    private lateinit var transitLocationViewModel: TransitLocationViewModel
    /**
     * Assigned at the start of onViewCreated, so any method that reads it must run after the view
     * exists.
     */
    private lateinit var binding: AccountScreenBinding

    /**
     * Filled from the signed-out layout in updateAccountCell or through the public setters; the
     * signed-out branch of onAccountItemSelected writes its texts.
     */
    private var accountTitleView: TextView? = null
    private var accountSubTitleView: TextView? = null

    /**
     * Slider page to open, read from arguments; it stays 0, the profile page, when the key is
     * absent.
     */
    private var startPage: Int = 0
    /**
     * Set by BannerLayoutListener as the cell's hidden offset plus a margin, then used as bottom
     * padding for every page list.
     */
    private var bottomInset: Float = 0f

    /**
     * Besides deferring to the base result, this marks the screen as exiting, so onCreateAnimator
     * takes the slide-down branch, and records an exit analytics event.
     */
    override fun isFullScreen(): Boolean {
        exiting = true
        AnalyticUtility.getInstance(activity).fetchUserProperties { analyticUtility ->
            trackExit(analyticUtility)
        }
        return super.isFullScreen()
    }

    /**
     * Settings entry to scroll to; non-null only when the arguments carry it, and then it also
     * changes the secondary id below.
     */
    private var settingItemId: Int? = null

    override fun getSecondaryId(): Int {
        return if (settingItemId != null) R.string.stats_property_settings_source_crowded_banner else super.getSecondaryId()
    }

    /**
     * Page numbers match the order in which onViewCreated adds pages: profile 0, settings 1, about
     * 2; trackPageView records nothing for DEBUG's 3.
     */
    enum class SettingsType(var page: Int) {
        PROFILE(0),
        SETTINGS(1),
        TRANSIT(2),
        DEBUG(3),
    }

    private var exiting = false

    /**
     * Starts true and is cleared only by onEntryAnimationEnd; while it is true, updatePaddings
     * does nothing.
     */
    private var entering = true

    fun getAccountSubTitleView(): TextView? {
        return accountSubTitleView
    }

    fun getAccountTitleView(): TextView? {
        return accountTitleView
    }

    fun setAccountSubTitleView(accountSubTitleView: TextView?) {
        this.accountSubTitleView = accountSubTitleView
    }

    fun setAccountTitleView(accountTitleView: TextView?) {
        this.accountTitleView = accountTitleView
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Reloads the profile page only when page 0 is selected and the activity is visible, then
     * relabels the page for accessibility and logs the view.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0 && TransitLib.getInstance(context).isActivityVisible) {
            profileScreen.get()?.loadContent()
        }
        updateAccessibilityDescription(position)
        trackPageView(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * False until the first onAccountItemSelected pass finishes; updateAccountCell uses it to
     * decide whether to attach the layout listener and whether to rebuild.
     */
    private var sectionReady = false
    /**
     * The handler from the latest account item; onStop removes layerListener from it.
     */
    private var mapLayer: MapLayerActionHandler? = null

    /**
     * Both callbacks check isInitialized because profileScreen is lateinit and set only when the
     * pager is built; reading it earlier would throw.
     */
    private val layerListener = object : MapLayerActionProvider.ActionListener {

        override fun onPlacemarksLoaded(layer: MapLayer, result: Any) {
            if (this@UserPreferencesScreen::profileScreen.isInitialized) {
                profileScreen.get()?.onSignInStateChanged()
            }
        }

        override fun onActionResult(layer: MapLayer, placemark: MapLayerPlacemark?, result: CarActionResult) {
            if (result == CarActionResult.successResult && this@UserPreferencesScreen::profileScreen.isInitialized) {
                profileScreen.get()?.onSignInStateChanged()
            }
        }
    }

    /**
     * Works only when the context is a TransitActivity and the overlay handler is a
     * JsPackageService. Each allowed profile action overwrites action, so the last allowed one
     * wins, and each calls updateAccountCell. With allowed actions A and B, the click ends up
     * running B. The click listener and layer listener are attached whenever a handler exists,
     * even if no action was allowed; in that case the click does nothing.
     */
    override fun onAccountItemSelected(transitAccountSectionItem: TransitAccountSectionItem) {
        var service: MapLayerActionHandler? = null
        val feed = transitAccountSectionItem.feed
        val layer = MapBusinessService.getOrCreateMapLayer(feed)
        val transitActivity = context as? TransitActivity?
        var action: MapLayerAction? = null
        if (transitActivity != null) {
            service = MapBusinessService.getIdentifierOverlay(feed.identifier, transitActivity)
            // Worked example: a cell 180 px high with a 16 px ticket_margins_bottom gives offset
            // 180 and step 32.
            floatingSpaceViewModel.store.setOffsetAndStep(binding.accountFloatingCell.height, resources.getDimensionPixelSize(R.dimen.ticket_margins_bottom) * 2)
            (service as? JsPackageService)?.let {
                val serviceState = it.getFeedServiceState(feed)
                serviceState?.getProfileActions()?.forEach { profileAction ->
                    if (it.isActionAllowed(profileAction, transitActivity, null, layer)) {
                        action = profileAction
                        updateAccountCell(serviceState.isSignedIn)
                        if (serviceState.isSignedIn) {
                            // Signed in: binds the cell's first inflated child as a route cell
                            // with the feed, profile page, activity, current placemark and a
                            // level-3 background.
                            val cellBackgroundColor = ContextCompat.getColor(binding.accountFloatingCell.context, R.color.background_level_3)
                            val profileScreenFragment = profileScreen.get()
                            profileScreenFragment?.let {
                                ProfileSectionItemViewHolder.bind(RouteCellBinding.bind(binding.accountFloatingCell.getChildAt(0)), null,
                                    feed, profileScreenFragment, transitActivity, cellBackgroundColor, transitLocationViewModel.currentPlacemarkFlow.value)
                            }
                        } else {
                            // Signed out: the texts and accessibility label are written only when
                            // both text views were found in the inflated layout.
                            if (accountTitleView != null && accountSubTitleView != null) {
                                accountTitleView?.setText(transitAccountSectionItem.signedOutTitle)
                                accountSubTitleView?.setText(transitAccountSectionItem.signedOutHint)
                                binding.accountFloatingCell.contentDescription = transitAccountSectionItem.signedOutAccessibilityLabel
                            }
                        }
                    }
                }
            }
        }
        // Placemark loads and successful actions then call onSignInStateChanged on the profile
        // page through layerListener.
        if (service != null) {
            service.addListener(layerListener)
            binding.accountFloatingCell.setOnClickListener { v -> onAccountClick(action, feed, v) }
        }
        // Replaced even with null, so onStop detaches the listener only from the latest handler.
        mapLayer = service
        // Set after the whole pass, so every updateAccountCell call made during the first pass
        // sees sectionReady false and rebuilds the cell.
        sectionReady = true
    }

    private lateinit var settingScreen: WeakReference<SettingsScreen>
    private lateinit var aboutScreen: WeakReference<AboutFragment>
    private lateinit var debugScreen: WeakReference<Fragment>

    private lateinit var profileScreen: WeakReference<ProfileScreen>

    /**
     * Forwards the result only to the settings or profile page, whichever is showing; the about
     * page receives nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val pagePosition: Int = binding.screenSlider.getPage()
        if (pagePosition == SettingsType.SETTINGS.page) {
            settingScreen.get()?.onActivityResult(requestCode, resultCode, data)
        } else if (pagePosition == SettingsType.PROFILE.page) {
            profileScreen.get()?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The motion comes from view.animate() calls on the root view; the returned animator moves 0
     * to 0 and only lasts 500 ms.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = view ?: return null

        // With a refresh pending, the view fades to full opacity when entering, entering again or
        // exiting, and to transparent otherwise, over 2000 ms.
        if (refreshNeeded) {
            if (entering || enter || exiting) {
                view.animate()
                    .alpha(1f)
                    .setDuration(2000)
                    .setInterpolator(AnimationInterpolator())
                    .start()
            } else {
                view.animate()
                    .alpha(0f)
                    .setDuration(2000)
                    .setInterpolator(AnimationInterpolator())
                    .start()
            }
        }

        // First entry slides the view from its start offset to 0 and then runs
        // onEntryAnimationEnd.
        if (enter && entering) {
            view.animate()
                .translationY(0f)
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .withEndAction { onEntryAnimationEnd(this) }
                .start()
        } else if (exiting) {
            // Exiting raises the elevation, slides the view down by topInset and resets the
            // elevation when the slide ends.
            val topInset = topInset
            view.elevation = resources.getDimension(R.dimen.elevation_view_animation)
            view.animate()
                .translationY(topInset.toFloat())
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .withEndAction { resetElevation(view) }
                .start()
        } else if (!enter) {
            // Any other exit drops the elevation at once and clears the translation after 200 ms.
            view.elevation = 0f
            view.postDelayed({ resetTranslation(view) }, 200)
        }
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    override fun onStop() {
        super.onStop()
        stopSignal.onComplete()
        mapLayer?.removeListener(layerListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound before the super call so binding is already set when the base implementation runs.
        binding = AccountScreenBinding.bind(view)

        super.onViewCreated(view, savedInstanceState)

        // Without an activity, nothing below runs, so the view models and pages stay unset.
        val localActivity: FragmentActivity = activity ?: return
        floatingSpaceViewModel = ViewModelProvider(localActivity).get(AppViewModel::class.java)
        transitLocationViewModel = ViewModelProvider(localActivity).get(TransitLocationViewModel::class.java)

        // Cleared so a recreated view does not keep an item id from earlier arguments.
        settingItemId = null

        val start: LatLng?

        val destination: LatLng?

        var visibleAll: ArrayList<NearbyService>? = null

        var previousFragment: String? = null

        // Each key is optional, and a missing key keeps its default; newInstance always writes
        // KEY_PREVIOUS_FRAGMENT, possibly as null.
        if (arguments != null) {
            if (arguments!!.containsKey(KEY_START_PAGE)) {
                startPage = arguments!!.getInt(KEY_START_PAGE)
            }
            if (arguments!!.containsKey(KEY_PREVIOUS_FRAGMENT)) {
                previousFragment = arguments!!.getString(KEY_PREVIOUS_FRAGMENT)
            }
            if (arguments!!.containsKey(KEY_VISIBLE_ROUTE)) {
                visibleAll = arguments!!.getSerializable(KEY_VISIBLE_ROUTE) as ArrayList<NearbyService>
            }
            start = if (arguments!!.containsKey(KEY_START)) {
                arguments!!.getParcelable(KEY_START)
            } else {
                null
            }
            destination = if (arguments!!.containsKey(KEY_DESTINATION)) {
                arguments!!.getParcelable(KEY_DESTINATION)
            } else {
                null
            }
            if (arguments!!.containsKey(KEY_SETTING_ITEM)) {
                settingItemId = arguments!!.getInt(KEY_SETTING_ITEM)
            }
        } else {
            start = null
            destination = null
        }

        // Only the top padding changes, to cachedInsetTop; the other sides keep the view's own
        // padding.
        binding.root.setPadding(view.paddingLeft, cachedInsetTop, view.paddingRight, view.paddingBottom)

        // Pages are built only while the slider is empty, so a second pass does not add
        // duplicates. The order of the adds fixes the page numbers used by SettingsType.
        if (canShowPager()) {
            val context: Context = binding.root.context
            val iconViews = ArrayList<SettingsIconView>()
            val screens = ArrayList<Fragment>()
            profileScreen = WeakReference(ProfileScreen(stopSignal, this).also { profileScreen ->
                screens.add(profileScreen)
                iconViews.add(SettingsIconView(context, SettingsType.PROFILE))
            })
            settingScreen = WeakReference(SettingsScreen(start, destination, stopSignal).also { settingsScreen ->
                screens.add(settingsScreen)
                iconViews.add(SettingsIconView(context, SettingsType.SETTINGS))
            })
            aboutScreen = WeakReference(AboutFragment.newInstance(previousFragment, visibleAll).also { aboutScreen ->
                screens.add(aboutScreen)
                iconViews.add(SettingsIconView(context, SettingsType.TRANSIT))
            })

            binding.screenSlider.apply {
                // A limit of 3 with three pages keeps every page created, so the weak references
                // to them can still be read.
                setOffscreenPageLimit(3)
                setPages(screens, iconViews, this@UserPreferencesScreen)
                onPageChangeListener = this@UserPreferencesScreen
                setPage(startPage)
                setBackgroundColor(ColorUtils.resolveThemeColor(context, R.attr.colorPrimary))
                setViewPagerBackground(ContextCompat.getColor(this@UserPreferencesScreen.binding.root.context, R.color.background_level_0))
            }
            trackPageView(startPage)
        }

        // Starts offset by the activity's top offset; the entry branch of onCreateAnimator slides
        // it back to 0.
        if (entering) {
            view.translationY = with(ViewUtils) { localActivity.topOffset }.toFloat()
        }

        // Dragging the screen away closes it like a back navigation
        binding.dragLayout.setListener {
            exiting = true
            core.showEmptyScreen()
        }
        // Lists the view pager among the movable view ids for dragLayout.
        binding.dragLayout.setupMovableViewIds(arrayListOf(R.id.viewPager))

        // Runs after the pager is built so the settings page exists to scroll to the requested
        // item.
        settingItemId?.let {
            settingScreen.get()?.setScrollPosition(it)
        }
    }

    private fun trackPageView(page: Int) {
        // Pages 0 to 2 map to analytics names; page 3 and any other value give -1 and log nothing.
        val resId = when (page) {
            0 -> R.string.stats_options_view_profile
            1 -> R.string.stats_options_view_settings
            2 -> R.string.stats_options_view_about
            3 -> -1
            else -> -1
        }
        if (resId != -1) {
            AnalyticUtility.getInstance(context).trackSimpleScreen(0, resId)
        }
    }

    /**
     * Signed-in state the cell was last inflated for; compared against each new state to detect a
     * change.
     */
    private var signedIn = false

    /**
     * Before the section is ready and with no refresh pending, attaches a layout listener that
     * later slides the cell into place. It rebuilds on the first pass, on a state change or on
     * refresh. Example: once ready and showing signed out, a call with true inflates
     * profile_section_item_cell; a repeat call with true changes nothing.
     */
    private fun updateAccountCell(isSignedIn: Boolean) {
        if (!sectionReady && !refreshNeeded) {
            binding.accountFloatingCell.viewTreeObserver.addOnGlobalLayoutListener(BannerLayoutListener(binding,
                this))
        }

        val isAuthenticatedChanged = signedIn != isSignedIn
        if (!sectionReady || isAuthenticatedChanged || refreshNeeded) {
            signedIn = isSignedIn
            binding.accountFloatingCell.removeAllViews()
            val layoutId: Int = if (signedIn) {
                R.layout.profile_section_item_cell
            } else {
                R.layout.account_floating_cell
            }
            LayoutInflater.from(binding.accountFloatingCell.context).inflate(layoutId, binding.accountFloatingCell, true)
            // Title views are looked up only in the signed-out layout; the signed-in layout leaves
            // the fields as they were.
            if (!isSignedIn) {
                accountTitleView = binding.accountFloatingCell.findViewById<TextView>(R.id.accountTitle)
                accountSubTitleView = binding.accountFloatingCell.findViewById<TextView>(R.id.accountSubTitle)
            }
            if (refreshNeeded) {
                binding.accountFloatingCell.visibility = View.VISIBLE
            }
        }
    }

    private fun canShowPager(): Boolean {
        // Empty means onViewCreated has not yet added pages.
        return binding.screenSlider.isEmpty()
    }

    /**
     * Gives the page's root view a spoken label and a focus event; nothing happens if the weak
     * reference was cleared or the page has no view yet.
     */
    private fun updateAccessibilityDescription(page: Int) {
        var item: View? = null
        var description: String? = null

        if (page == 0) {
            description = getString(R.string.profile)
            val fragment: Fragment? = profileScreen.get()
            item = fragment?.view
        } else if (page == 1) {
            description = getString(R.string.settings)
            val fragment: Fragment? = settingScreen.get()
            item = fragment?.view
        } else if (page == 2) {
            description = getString(R.string.app_name)
            val fragment: Fragment? = aboutScreen.get()
            item = fragment?.view
        } else if (page == 3) {
            description = "Debug"
            val fragment: Fragment? = debugScreen.get()
            item = fragment?.view
        }
        if (item != null) {
            item.contentDescription = description
            item.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        }
    }

    /**
     * Removes itself on the first layout, so it runs once per registration. Example: a cell 200 px
     * high with a 24 px bottom margin gets translationY 224; with a 16 px material margin,
     * bottomInset becomes 240.
     */
    private class BannerLayoutListener(private val binding: AccountScreenBinding, private val screen: UserPreferencesScreen) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            binding.accountFloatingCell.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val cell = binding.accountFloatingCell;
            cell.translationY = (cell.height + cell.resources.getDimensionPixelSize(R.dimen.profile_account_margin_bottom)).toFloat()
            screen.bottomInset = binding.accountFloatingCell.translationY + binding.accountFloatingCell.resources.getDimension(R.dimen.material_margin)
            screen.updatePaddings()
        }
    }

    /**
     * Needs both sectionReady and a finished entry animation. It is called from the layout
     * listener and from onEntryAnimationEnd, so whichever comes later does the work.
     */
    private fun updatePaddings() {
        if (!sectionReady || entering) {
            return
        }
        // A cell already at 0 is left alone. Otherwise a spring with stiffness 1500 and damping
        // 0.75 brings it up, and each page list gets bottom padding equal to the rounded
        // bottomInset.
        if (binding.accountFloatingCell.translationY != 0f) {
            binding.accountFloatingCell.visibility = View.VISIBLE
            SpringAnimation(binding.accountFloatingCell, DynamicAnimation.TRANSLATION_Y, 0f).apply {
                getSpring().setStiffness(1500f)
                getSpring().setDampingRatio(.75f)
            }.start()

            val profileScreen = profileScreen.get()
            val recyclerView = profileScreen?.getRecyclerView()
            recyclerView?.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, MathUtils.round(bottomInset))
            val recyclerViewSettings = settingScreen.get()?.recyclerView
            recyclerViewSettings?.setPadding(recyclerViewSettings.paddingLeft, recyclerViewSettings.paddingTop, recyclerViewSettings.paddingRight, MathUtils.round(bottomInset))
            val recyclerViewAbout = aboutScreen.get()?.view?.findViewById<View>(R.id.listView)
            recyclerViewAbout?.setPadding(recyclerViewAbout.paddingLeft, recyclerViewAbout.paddingTop, recyclerViewAbout.paddingRight, MathUtils.round(bottomInset))
        }
    }

    /**
     * A null action is ignored; otherwise the action runs on the current handler against the
     * feed's map layer, tagged with the profile analytics name.
     */
    private fun onAccountClick(action: MapLayerAction?, feed: SharingSystemFeed, view: View) {
        if (action != null) {
            mapLayer?.executeAction(action, MapBusinessService.getOrCreateMapLayer(feed), null, null, R.string.stats_profile)
        }
    }

    companion object {

        private const val KEY_START_PAGE = "com.calvalio.droid.profile.UserPreferencesScreen.start_page"
        private const val KEY_PREVIOUS_FRAGMENT = "com.calvalio.droid.profile.UserPreferencesScreen.previous_fragment"
        private const val KEY_VISIBLE_ROUTE = "com.calvalio.droid.profile.UserPreferencesScreen.visible_route"
        private const val KEY_START = "com.calvalio.droid.profile.UserPreferencesScreen.from_location"
        private const val KEY_DESTINATION = "com.calvalio.droid.profile.UserPreferencesScreen.to_location"
        private const val KEY_SETTING_ITEM = "com.calvalio.droid.profile.UserPreferencesScreen.setting_item_id"

        @JvmStatic
        fun newInstance(startPage: SettingsType?, previousFragment: String?, visibleAll: ArrayList<NearbyService>?, start: LatLng?, destination: LatLng?, settingsItemResId: Int): Fragment {
            val args = Bundle()
            startPage?.let {
                args.putInt(KEY_START_PAGE, it.page)
            }
            args.putString(KEY_PREVIOUS_FRAGMENT, previousFragment)
            visibleAll?.let {
                args.putSerializable(KEY_VISIBLE_ROUTE, visibleAll)
            }
            start?.let {
                args.putParcelable(KEY_START, it)
            }
            destination?.let {
                args.putParcelable(KEY_DESTINATION, it)
            }
            if (settingsItemResId != -1) {
                args.putInt(KEY_SETTING_ITEM, settingsItemResId)
            }
            return UserPreferencesScreen().apply {
                arguments = args
            }
        }

        /**
         * Clearing entering lets updatePaddings proceed. The start page is then labelled for
         * accessibility.
         */
        private fun onEntryAnimationEnd(screen: UserPreferencesScreen) {
            screen.entering = false
            screen.updateAccessibilityDescription(screen.startPage)
            screen.updatePaddings()
        }

        private fun resetElevation(screen: View) {
            screen.elevation = 0f
        }

        private fun resetTranslation(screen: View) {
            screen.translationY = 0f
        }

        /**
         * Logs the exit under the profile screen name; isFullScreen invokes it.
         */
        private fun trackExit(analyticUtility: AnalyticUtility) {
            analyticUtility.trackSimpleScreen(R.string.stats_profile, R.string.stats_options_exit)
        }
    }
}
