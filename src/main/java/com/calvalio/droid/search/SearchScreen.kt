/*
 * Shows a search sheet driven by SearchViewModel. The view model emits search state, context id
 * pairs and navigation events. The screen reacts by binding the search view, adding results and
 * trip planner child fragments, and routing events to other screens, dialogs or permission
 * requests. The factory methods store an AnimationType in the arguments, and it decides how the
 * sheet enters and exits: it either slides up from below or expands from the floating search bar
 * found in another fragment. Inset values set the start positions of those animations and the
 * scroll view's padding, while drag-to-dismiss and back presses close the sheet.
 */
package com.calvalio.droid.search

import android.Manifest
import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.calvalio.CAL.R
import com.calvalio.droid.favorite.FavoriteEditorBottomSheet
import com.calvalio.droid.nearby.NearbyScreen
import com.calvalio.droid.search.service.SearchBusinessService
import com.calvalio.droid.searchResults.SearchResultsFragment
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.activity.TransitFragmentActivity
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.AnalyticsSource
import com.calvalio.droid.shared.model.cpp.FavoritePredictionResult
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.riding.Leg
import com.calvalio.droid.shared.model.cpp.riding.TripPlan
import com.calvalio.droid.shared.model.cpp.search.Search
import com.calvalio.droid.shared.screen.BaseFragment
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.ui.FloatingSearchBar
import com.calvalio.droid.shared.util.AppUtils
import com.calvalio.droid.shared.util.CalendarEventsManager
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.PermissionUtility
import com.calvalio.droid.shared.view_model.TransitLocationViewModel
import com.calvalio.droid.trip_planner.TripPlannerResultsFragment
import com.calvalio.droid.trip_planner_time_picker.TripPlannerTimePickerDialog
import androidx.dynamicanimation.animation.SpringAnimation
import n7.SearchViewModel
import app.callback.DelayedCallback
import app.transit.motion.ViewAnimations
import io.reactivex.android.schedulers.AndroidSchedulers
import animation.AnimationInterpolator
import app.ui.binding.SearchSheetBinding

/**
 * The base class receives the layout, a stats string resource and the view model class. viewModel,
 * core, ready, refreshNeeded, sparseState, topInset, cachedInsetTop and disposables are not
 * declared here and are inherited.
 */
class SearchScreen : BasicViewModuleBaseScreen<SearchViewModel>(
    R.layout.search_screen,
    R.string.stats_search,
    SearchViewModel::class.java
) {

    /**
     * Stored in the arguments by ordinal, so 0 is BOTTOM_TO_UP and 1 is FROM_FLOATING_BAR;
     * reordering the constants changes what stored values mean.
     */
    enum class AnimationType {
        BOTTOM_TO_UP,
        FROM_FLOATING_BAR,
    }

    /**
     * Scoped to the activity through ViewModelProvider, so fragments of the same activity share
     * one instance; selectPlacemark posts locations into it.
     */
    private val transitLocationViewModel: TransitLocationViewModel by lazy {
        ViewModelProvider(activity as TransitActivity).get(TransitLocationViewModel::class.java)
    }
    /**
     * The latest search from the view model, or null before the first emission; the background
     * color code reads its color.
     */
    private var search: Search? = null
    /**
     * Looked up in onViewCreated inside another fragment's content view; while null, the
     * FROM_FLOATING_BAR paths in onCreateAnimator and createExitAnimator start no view animation.
     */
    private var floatingSearchBar: FloatingSearchBar? = null
    private var searchResultsFragment: SearchResultsFragment? = null
    /**
     * Keeps expandSearchPanel to one spring; it is cleared only in onViewCreated when
     * refreshNeeded is set.
     */
    private var searchPanelExpanded: Boolean = false
    private var tripPlannerResultsFragment: TripPlannerResultsFragment? = null
    private lateinit var binding: SearchSheetBinding
    /**
     * Not assigned in this class; reading it while still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calendarEventsManager: CalendarEventsManager
    private var animationType = AnimationType.BOTTOM_TO_UP
    private var exitAnimationEnabled = true

    override fun onViewRecreated(refreshNeeded: Boolean?) {
        super.onViewRecreated(refreshNeeded)
        // Dropping the reference lets bindContexts add a fresh results fragment on the next
        // contexts emission; the trip planner reference is kept.
        searchResultsFragment = null
    }

    override fun setUpViews() {
        // The context is loaded only when its key exists, so an argument bundle without it leaves
        // the view model without a context from here.
        if (arguments != null && arguments!!.containsKey("com.calvalio.droid.search.context")) {
            viewModel.loadContext(arguments?.getLong("com.calvalio.droid.search.context") ?: 0L)
        }
    }

    override fun onViewModelLoaded() {
        // None of these three subscriptions switches threads, so the handlers run on whatever
        // thread the view model emits on.
        disposables.add(viewModel.searchObservable().subscribe({ search -> onSearchChanged(search) }))
        disposables.add(viewModel.contextsObservable().subscribe { pair ->
            bindContexts(pair)
        })
        disposables.add(viewModel.navigationEvents().subscribe { event -> handleNavigationEvent(event) })
    }

    /**
     * A value of -1 marks a missing context. For example, (12, -1) adds only a results fragment
     * for context 12, and a later (12, 7) adds just the trip planner fragment because the results
     * reference is already set. commitAllowingStateLoss lets the add go through even after the
     * state was saved, but such a transaction is not restored.
     */
    private fun bindContexts(pair: Pair<Long, Long>) {
        val searchContextId = pair.first
        val tripPlannerContextId = pair.second
        if (searchResultsFragment == null && searchContextId != -1L) {
            val fragment = SearchResultsFragment.newInstance(searchContextId)
            fragment.setRideshareDestinationHandler { placemark: Placemark -> emit(placemark) }
            // Any action from the results list hides the keyboard; observeOn moves that view call
            // to the main thread.
            disposables.add(fragment.actionSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
                AppUtils.hideKeyboard(binding.searchView)
            })
            searchResultsFragment = fragment
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.searchResultsContainer, fragment)
            transaction.commitAllowingStateLoss()
        }
        if (tripPlannerResultsFragment == null && tripPlannerContextId != -1L) {
            val fragment = TripPlannerResultsFragment.newInstance(tripPlannerContextId)
            tripPlannerResultsFragment = fragment
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.timebarContainer, fragment)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * A null search is stored and nothing else happens. Otherwise the visible container follows
     * the trip planner visibility, and handleTripPlanArguments runs on each emission, but it
     * clears the arguments, so only the first emission can open riding mode.
     */
    private fun onSearchChanged(search: Search?) {
        this.search = search
        search?.let {
            binding.searchView.bindSearch(search)
            if (search.tripPlannerVisibility == Search.TripPlannerVisibilityState.VISIBLE) {
                showTripPlannerView()
            } else {
                showSearchResultsView()
            }
            // In FROM_FLOATING_BAR mode the holder keeps its color until onCancelled or a refresh
            // in onViewCreated sets it.
            if(animationType == AnimationType.BOTTOM_TO_UP) {
                applyBackgroundColor()
            }
            handleTripPlanArguments()
        }
    }

    /**
     * Starts the exit motion on the views directly and returns an animator that changes nothing,
     * so the fragment transition only takes its 1000 ms length. The floating-bar exit slides the
     * white container to topInset while the bar collapses onto the animation holder. The bottom-up
     * exit slides the whole view to topInset in 500 ms, inside that window.
     */
    private fun createExitAnimator(): Animator {
        val insetTop = topInset
        if (animationType == AnimationType.FROM_FLOATING_BAR && floatingSearchBar != null) {
            binding.whiteContainer.animate().translationY(insetTop.toFloat()).setDuration(1000)
                .setInterpolator(AnimationInterpolator()).start()
            floatingSearchBar?.animateCollapseTo(binding.animationHolder)
        }
        else if (animationType == AnimationType.BOTTOM_TO_UP) {
            val view = view
            view?.animate()?.translationY(insetTop.toFloat())?.setDuration(500)
                ?.setInterpolator(LinearInterpolator())?.start()
        }

        return ValueAnimator.ofInt(0, 0).setDuration(1000)
    }

    private fun showSearchResultsView() {
        binding.searchResultsContainer.visibility = View.VISIBLE
        binding.timebarContainer.visibility = View.GONE
    }

    private fun showTripPlannerView() {
        binding.searchResultsContainer.visibility = View.GONE
        binding.timebarContainer.visibility = View.VISIBLE
        // Resets the scroll so the trip planner content starts at its top rather than at the
        // position left by the results list.
        binding.nestedScrollView.scrollTo(0, 0)
    }

    /**
     * Springs the top padding from the collapsed value set by updateSearchPadding to
     * search_eta_nested_top_padding_expanded plus cachedInsetTop; it is reached from onCancelled
     * when the search is cancelled.
     */
    private fun expandSearchPanel() {
        if (!searchPanelExpanded) {
            searchPanelExpanded = true
            val padding = binding.root.resources
                .getDimensionPixelSize(R.dimen.search_eta_nested_top_padding_expanded) + cachedInsetTop
            // Springs the scroll view's top padding to the expanded value
            val paddingAnimation = SpringAnimation(binding.nestedScrollView, ViewAnimations.paddingTopProperty, padding.toFloat())
            // The ignored offset and the overlay follow only once the spring stops, so they match
            // the final padding instead of an in-between value.
            paddingAnimation.addEndListener { _, _, _, _ -> onExpandAnimationEnd(padding) }
            // 1500 is the value of SpringForce.STIFFNESS_MEDIUM.
            paddingAnimation.spring.setStiffness(1500f)
            paddingAnimation.start()
        }
    }

    /**
     * Worked example: an expanded padding of 160 and an overlay offset of 40 put the overlay at
     * 200, and the ignored top offset becomes the settled paddingTop of 160.
     */
    private fun onExpandAnimationEnd(padding: Int) {
        binding.nestedScrollView.setTopOffsetToIgnore(binding.nestedScrollView.paddingTop)
        binding.dragToDismissLayout.updateOverlayPosition(
            padding + binding.root.context.resources.getDimensionPixelSize(R.dimen.search_overlay_offset)
        )
    }

    private fun applyBackgroundColor() {
        search?.let {
            // The color is resolved against the root view's context, and nothing happens while
            // search is null.
            binding.animationHolder.setBackgroundColor(it.backgroundColor.get(binding.root.context))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        TransitApp.getComponent().inject(this)
    }

    /**
     * With refreshNeeded set, no view animation starts; the flag is cleared and an empty 500 ms
     * animator is returned. On enter the search view is shown, and the listener is set again when
     * added and ready. An exit with exitAnimationEnabled returns the window from
     * createExitAnimator, and the other cases go on to the elevation step.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator {
        if (!refreshNeeded) {
            if (enter) {
                binding.searchView.visibility = View.VISIBLE
                // setupSearchListener calls updateInsets, which, while ready, shifts the
                // containers down by topInset just before the code below animates them back to 0.
                if (isAdded && ready) {
                    setupSearchListener()
                }
                val floatingSearchBar = floatingSearchBar
                // The local copy keeps the smart cast; the bar must also be visible, or no
                // floating-bar animation runs.
                if (animationType == AnimationType.FROM_FLOATING_BAR && floatingSearchBar != null && floatingSearchBar.visibility == View.VISIBLE) {
                    binding.appBarLayout.animate().alpha(1f).setDuration(850).setStartDelay(150).start()
                    binding.whiteContainer.animate().translationY(0f).setDuration(1000)
                        .setInterpolator(AnimationInterpolator()).withEndAction { clearAnimatingOnEnd(this) }.start()
                    val animator = floatingSearchBar.animateExpandTo(binding.animationHolder)
                    if (animator != null) {
                        // This early return happens only when the bar gives an animator; otherwise
                        // the floating-bar case falls through to the elevation step.
                        return ValueAnimator.ofInt(0, 0).setDuration(500)
                    }
                }
                else if (animationType == AnimationType.BOTTOM_TO_UP) {
                    // In bottom-up mode the white container and the app bar are placed at their
                    // final state at once, and only the whole view slides over 1000 ms from the
                    // topInset offset set by updateInsets to 0.
                    binding.whiteContainer.translationY = 0f
                    binding.appBarLayout.alpha = 1f
                    applyBackgroundColor()
                    view?.elevation = 4f

                    view?.animate()?.translationY(0f)?.setDuration(1000)
                        ?.setInterpolator(AnimationInterpolator())?.withEndAction {
                            clearAnimatingOnEndAction(this)
                        }?.start()
                }
            } else if (!enter && exitAnimationEnabled) {
                binding.searchView.visibility = View.GONE
                return createExitAnimator()
            }
            // This is reached on enter and on exits with exitAnimationEnabled off: an exiting view
            // gets the negated elevation_view_animation dimension, and an entering one gets 0.
            if (view != null) {
                view!!.elevation = if (!enter) -resources.getDimension(R.dimen.elevation_view_animation) else 0f
            }
        }
        refreshNeeded = false
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    /**
     * Both end actions clear ready and turn off entry animation in the results list, so later
     * results appear without it.
     */
    private fun clearAnimatingOnEnd(searchScreen: SearchScreen) {
        searchScreen.ready = false
        searchScreen.searchResultsFragment?.setAnimateEntries(false)
    }

    private fun clearAnimatingOnEndAction(searchScreen: SearchScreen) {
        searchScreen.ready = false
        searchScreen.searchResultsFragment?.setAnimateEntries(false)
    }

    /**
     * Dispatches on the event's type string and passes event.timestamp as the key for every lookup
     * and target. A type not listed here throws, so each type the view model sends needs a branch.
     */
    private fun handleNavigationEvent(event: NavigationEvent) {
        when (event.type) {
            "ShowConnectingLines" -> selectPlacemark(viewModel.getPlacemark(event.timestamp))
            "ShowSearch" -> core.showSearch(event.timestamp)
            "ShowSettings" -> core.showUserPreferences(
                SearchScreen::class.java.simpleName,
                viewModel.getSettingsLatLngs(event.timestamp),
                viewModel.getSettingsZoom(event.timestamp)
            )
            "ShowTimeSettings" -> TripPlannerTimePickerDialog.newInstance(event.timestamp)
                .show(childFragmentManager, "dateTimePicker")
            "ShowChooseOnMap" -> core.showChooseOnMap(event.timestamp)
            "ShowAddToFavoriteDialog" -> FavoriteEditorBottomSheet.createWithContext(
                event.timestamp
            ).show(childFragmentManager, "editorBottomSheet")
            "ShowRouteDetails" -> core.showRouteDetailsById(event.timestamp)
            // Request code 80 is handled in onRequestPermissionsResult
            "ShowCalendarPermissionRequest" -> activity?.let {
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_CALENDAR), 80)
            }
            "ShowContactPermissionRequest" -> activity?.let {
                // Request code 81 is not checked in onRequestPermissionsResult; that result
                // reaches only PermissionUtility.
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.READ_CONTACTS), 81)
            }
            "ShowTripPlan" -> core.showRidingMode(viewModel.getTripPlan(event.timestamp), 2)
            // When not resumed, the dismissal is kept under key 0 and done in onResume
            "Dismiss" -> if (activity?.lifecycle?.currentState === Lifecycle.State.RESUMED) activity?.onBackPressed() else sparseState.put(0, true)
            else -> throw java.lang.RuntimeException("Unknown navigation event " + event.type)
        }
    }

    /**
     * Null placemarks are ignored. The placemark's location is stamped with the current time
     * before it is posted as the shared real location. The screen then shows the empty screen if
     * the activity's screen container holds no fragment, or goes back otherwise, and it finally
     * hands the placemark to the activity.
     */
    private fun selectPlacemark(placemark: Placemark?) {
        if (placemark == null) {
            return
        }
        val mainActivity = activity as TransitActivity?
        val baseFragment = mainActivity!!.supportFragmentManager.findFragmentById(R.id.screen)
        val location = placemark.getLocation()
        location!!.time = System.currentTimeMillis()
        transitLocationViewModel.realLocation.value = location
        if (baseFragment == null) {
            core.showEmptyScreen()
        } else {
            mainActivity.onBackPressed()
        }
        mainActivity.setCurrentPlacemark(placemark)
    }

    /**
     * Does nothing unless the screen is added and attached to an activity. While ready, it sets
     * the start positions that the entry animations run from. For example, a topInset of 96 moves
     * the white container, and in bottom-up mode the whole view, to 96, and onCreateAnimator then
     * animates them to 0. The padding uses cachedInsetTop in every case.
     */
    private fun updateInsets() {
        if (isAdded && activity != null) {
            if (ready) {
                val insetTop = topInset
                binding.whiteContainer.translationY = insetTop.toFloat()
                if (animationType == AnimationType.BOTTOM_TO_UP) {
                    view?.translationY = insetTop.toFloat()
                }
            }
            binding.searchView.setPadding(
                binding.searchView.paddingLeft,
                cachedInsetTop,
                binding.searchView.paddingRight,
                binding.searchView.paddingBottom
            )
            updateSearchPadding()
        }
    }

    @Synchronized private fun setupSearchListener() {
        updateInsets()
        binding.searchView.listener = object : DelayedCallback {
            override fun onDelayed(scheduledTimer: Long) {
                viewModel.onItemSelected(scheduledTimer)
            }

            override fun onResult(method: Int, value: String) {
                viewModel.editSearchText(method, value)
            }

            override fun onCancelled() {
                // Returns when the screen is gone, its activity is finishing or no search has
                // arrived yet.
                if (!isAdded || activity == null || activity!!.isFinishing || search == null) {
                    return
                }
                if (binding.animationHolder.background != null) {
                    // Fades the holder background's tint from the search color to the theme's
                    // colorPrimary over 200 ms. mutate keeps the tint off other drawables that
                    // share this one's state.
                    val objectAnimator = ObjectAnimator.ofObject(
                        binding.animationHolder.background.mutate(), "tint", ArgbEvaluator(),
                        search!!.backgroundColor.get(binding.root.context),
                        ColorUtils.resolveThemeColor(binding.root.context, R.attr.colorPrimary)
                    )
                    objectAnimator.interpolator = AnimationInterpolator()
                    // Whether the fade ends or is cancelled, the search color is put back as the
                    // background color.
                    objectAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationCancel(animation: Animator) {
                            applyBackgroundColor()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            applyBackgroundColor()
                        }
                    })
                    objectAnimator.setDuration(200).start()
                } else {
                    applyBackgroundColor()
                }
                // The panel starts to spring open at once, while the color fade is still running.
                expandSearchPanel()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The search view's watchers are attached only between onResume and onPause.
        binding.searchView.detachAllWatchers()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.searchView.reset()
    }

    /**
     * The steps run in order: bind the view, run the base setup, locate the floating bar, read the
     * animation type, set the listener if none exists, restore resting positions on a refresh,
     * then reset the TransitLib flags.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = SearchSheetBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
        (arguments?.getString(
            "com.calvalio.droid.trip_planner.SearchScreen.fragmentName",
            NearbyScreen::class.java.simpleName
        ) ?: NearbyScreen::class.java.simpleName)?.let { screenName ->
            activity?.supportFragmentManager?.findFragmentByTag(screenName)?.let { fragment ->
                floatingSearchBar = (fragment as BaseFragment?)!!.contentView.findViewById(R.id.floating_search_bar)
            }
        }
        // A missing key falls back to FROM_FLOATING_BAR, unlike the BOTTOM_TO_UP default of the
        // field and of buildArguments.
        arguments?.let {
            animationType =
                AnimationType.values()[it.getInt("com.calvalio.droid.search.animation", AnimationType.FROM_FLOATING_BAR.ordinal)]
        }
        // The typing reaches the search from here on, also where no entry animation comes (a screen
        // its own activity shows); onCreateAnimator sets the listener again. A return reuses the view,
        // its listener and its expanded panel, whose padding updateInsets would set back to collapsed.
        if (binding.searchView.listener == null) setupSearchListener()
        // On a refresh the panel counts as collapsed again, so expandSearchPanel can spring it,
        // and the app bar, white container and timebar return to their resting values.
        if (refreshNeeded) {
            searchPanelExpanded = false
            binding.appBarLayout.alpha = 1f
            binding.whiteContainer.translationY = 0f
            binding.timebarContainer.translationY = 0f
            search?.let {
                binding.animationHolder.setBackgroundColor(it.backgroundColor.get(binding.root.context))
            }
        }
        resetTransitLibFlags()
    }

    override fun onResume() {
        super.onResume()
        binding.searchView.attachAllWatchers()
        // Posting runs the back press after onResume has returned, and popAfterResume removes key
        // 0 first, so the back press happens once.
        if (sparseState.indexOfKey(0) >= 0) view?.post { popAfterResume(this) }
    }

    private fun popAfterResume(screen: SearchScreen) {
        screen.sparseState.remove(0)
        val fragmentActivity = screen.activity
        fragmentActivity?.onBackPressed()
    }

    /**
     * Needs both the path key and the index key. The path string goes to TransitLib, and the plan
     * at the index opens riding mode with the same mode value 2 that ShowTripPlan uses. For
     * example, index 1 with two plans opens the second plan, while index 2 opens nothing. The
     * whole bundle is then cleared in every case, trip plan keys or not.
     */
    private fun handleTripPlanArguments() {
        val arguments = this.arguments
        if (arguments != null) {
            var tripPlan: TripPlan? = null
            if (arguments.containsKey("trip_plan_path") && arguments.containsKey("trip_plan_index")) {
                val string = arguments.getString("trip_plan_path", "")
                val tripPlansFromMessagePack = TransitLib.getTripPlansFromMessagePack(string)
                val i = arguments.getInt("trip_plan_index", -1)
                if (i < tripPlansFromMessagePack.size) {
                    tripPlan = tripPlansFromMessagePack[i]
                }
            }
            if (tripPlan != null) {
                core.showRidingMode(tripPlan, 2)
            }
            arguments.clear()
        }
    }

    /**
     * If either flag is set, both are cleared together and the search is reloaded once; if both
     * are false, nothing happens.
     */
    private fun resetTransitLibFlags() {
        val instance = TransitLib.getInstance(context)
        if (instance.isDataReady() || instance.isActivityVisible()) {
            instance.setDataReady(false)
            instance.setActivityVisible(false)
            viewModel.reloadSearch()
        }
    }

    /**
     * Calendar events load only for request code 80 when at least one entry in the result is
     * granted. Every result, whatever its code, also goes to PermissionUtility along with
     * secondaryId.
     */
    override fun onRequestPermissionsResult(i: Int, permissions: Array<String?>, res: IntArray) {
        super.onRequestPermissionsResult(i, permissions, res)
        // 80 is the calendar permission request
        if (res.any { it == PackageManager.PERMISSION_GRANTED } && i == 80) {
            calendarEventsManager.loadCalendarEvents()
        }
        activity?.let { PermissionUtility(it).onRequestPermissionsResult(i, res, secondaryId) }
    }

    /**
     * Sets the collapsed layout. For example, a dimension of 100 and a cachedInsetTop of 24 give a
     * top padding of 124 and an overlay at 124 plus search_overlay_offset, and the ignored offset
     * is then read back from paddingTop as 124. Only nestedScrollView moves with the drag, and a
     * finished drag shows the empty screen.
     */
    private fun updateSearchPadding() {
        val padding = binding.root.resources.getDimensionPixelSize(R.dimen.search_eta_nested_top_padding)
        val insetTop: Int = cachedInsetTop
        val totalHeaderHeight = padding + insetTop
        binding.nestedScrollView.setPadding(
            binding.nestedScrollView.paddingLeft,
            totalHeaderHeight,
            binding.nestedScrollView.paddingRight,
            binding.nestedScrollView.paddingBottom
        )
        binding.dragToDismissLayout.updateOverlayPosition(
            totalHeaderHeight + binding.root.resources.getDimensionPixelSize(
                R.dimen.search_overlay_offset
            )
        )
        binding.nestedScrollView.setTopOffsetToIgnore(binding.nestedScrollView.paddingTop)
        binding.dragToDismissLayout.setupMovableViewIds(arrayListOf(R.id.nestedScrollView))
        binding.dragToDismissLayout.setListener { core.showEmptyScreen() }
    }

    companion object {

        // A finished drag-to-dismiss (SearchScreenListener.onDismissed) closes the screen.
        @JvmStatic fun refreshScreen(screen: SearchScreen) {
            // Makes the same call as the drag listener set in updateSearchPadding.
            screen.core.showEmptyScreen()
        }

        /**
         * Each public factory builds a context through SearchBusinessService and wraps it in
         * arguments; only this trip plan factory forwards extra data.
         */
        @JvmStatic fun newInstanceForTripPlan(
            predictionResult: FavoritePredictionResult?,
            appSource: AnalyticsSource.Source,
            appSourcePage: AnalyticsSource.TripPlanner,
            origin: Placemark?,
            destination: Placemark?,
            data: Bundle?
        ): SearchScreen {
            return createForTripPlan(predictionResult, appSource, appSourcePage, origin, destination, data)
        }

        @JvmStatic fun newInstanceForFavoritePrediction(predictionResult: FavoritePredictionResult?, favorite: Placemark?): SearchScreen {
            return createForFavoritePrediction(predictionResult, favorite)
        }

        @JvmStatic fun newInstanceForFavorite(appSource: AnalyticsSource.Source, favoriteType: Placemark.FavoriteType): SearchScreen {
            return createForFavorite(appSource, favoriteType)
        }

        @JvmStatic fun newInstanceForContext(contextId: Long): SearchScreen {
            return createForContext(contextId)
        }

        @JvmStatic fun rideshareIntentFor(context: Context, rideshareLeg: Leg): Intent {
            return createRideshareIntent(context, rideshareLeg)
        }

        /**
         * Extras are copied into a new Bundle, so the caller's bundle does not receive the two
         * keys. Those keys are written last and replace any extras with the same names.
         */
        private fun buildArguments(contextId: Long, animation: AnimationType = AnimationType.BOTTOM_TO_UP, extras: Bundle?): Bundle {
            val arguments = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            arguments.putLong("com.calvalio.droid.search.context", contextId)
            arguments.putInt("com.calvalio.droid.search.animation", animation.ordinal)
            return arguments
        }

        private fun createScreen(contextId: Long, animation: AnimationType = AnimationType.BOTTOM_TO_UP, extras: Bundle?): SearchScreen {
            val args = buildArguments(contextId, animation, extras)
            val screen = SearchScreen()
            screen.arguments = args
            return screen
        }

        /**
         * Hosts the screen in its own TransitFragmentActivity rather than in a fragment
         * transaction, and passes no extras.
         */
        private fun createIntent(context: Context, contextId: Long, animation: AnimationType = AnimationType.BOTTOM_TO_UP): Intent {
            return TransitFragmentActivity.createIntent(
                context,
                SearchScreen::class.java, buildArguments(contextId, animation, null)
            )
        }

        private fun createForFavorite(appSource: AnalyticsSource.Source, favoriteType: Placemark.FavoriteType): SearchScreen {
            // Only the NEARBY source expands from the floating bar, which matches the NearbyScreen
            // default tag that onViewCreated uses to find that bar.
            val type: AnimationType = if (appSource == AnalyticsSource.Source.NEARBY) {
                AnimationType.FROM_FLOATING_BAR
            } else {
                AnimationType.BOTTOM_TO_UP
            }
            return createScreen(SearchBusinessService.createFavoriteContextFor(appSource, favoriteType), type, null)
        }

        private fun createForContext(contextId: Long): SearchScreen {
            return createScreen(contextId, AnimationType.BOTTOM_TO_UP, null)
        }

        @JvmStatic private fun createRideshareIntent(context: Context, rideshareLeg: Leg): Intent {
            return createIntent(context, SearchBusinessService.createRideshareContextFor(rideshareLeg), AnimationType.BOTTOM_TO_UP)
        }

        @JvmStatic private fun createForTripPlan(
            predictionResult: FavoritePredictionResult?,
            appSource: AnalyticsSource.Source,
            appSourcePage: AnalyticsSource.TripPlanner,
            origin: Placemark?,
            destination: Placemark?,
            data: Bundle?
        ): SearchScreen {
            // A missing prediction result is passed on as id 0.
            return createScreen(
                SearchBusinessService.createPlacemarkContextFor(
                    predictionResult?.predictionId ?: 0L,
                    appSource,
                    appSourcePage,
                    origin,
                    destination
                ),
                AnimationType.BOTTOM_TO_UP,
                data
            )
        }

        /**
         * Always uses FROM_FLOATING_BAR, and a missing prediction result becomes id 0.
         */
        private fun createForFavoritePrediction(predictionResult: FavoritePredictionResult?, favorite: Placemark?): SearchScreen {
            return createScreen(
                SearchBusinessService.createContextWithPlacemark(predictionResult?.predictionId ?: 0L, favorite),
                AnimationType.FROM_FLOATING_BAR,
                null
            )
        }
    }
}
