/*
 * Shows the user's profile as a list of sections in a recycler view, with the list content coming
 * from ProfileViewModel LiveData. onViewCreated wires the shared view models, the adapter, the
 * observers and a map layer listener, then either loads the profile from scratch when the adapter
 * is empty or refreshes the existing sections. loadContent shows the spinner and asks the view
 * model for sections in the current mode; each sectionItems emission hides the spinner, fills the
 * adapter and may preload the rewards feed. Map layer results, connectivity changes and sign-in
 * changes all call loadContent, and onDestroyView removes the subscription and layer listener that
 * onViewCreated added.
 */
package com.calvalio.droid.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import app.drawables.ArcSpinnerDrawable
import app.ticketing.BelsavikTicketingPlugin
import app.profile.list.ProfileAdapter
import com.calvalio.CAL.R
import com.calvalio.droid.profile.viewmodel.ProfileViewModel
import com.calvalio.droid.profile.viewmodel.SectionMode
import com.calvalio.droid.royale.AvatarPickerScreen
import com.calvalio.droid.royale.UpsellScreen
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.AppViewModel
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.layer.CarActionResult
import com.calvalio.droid.shared.layer.MapLayerActionProvider
import com.calvalio.droid.shared.model.cpp.ActionType
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.TransitAccountSectionItem
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRewardsStats
import com.calvalio.droid.shared.screen.BaseFragment
import com.calvalio.droid.shared.ui.TouchThroughRecyclerView
import com.calvalio.droid.shared.ui.TransitLinearLayoutManager
import com.calvalio.droid.shared.ui.TransitRouteCell
import com.calvalio.droid.shared.util.TransitConnectivityManager
import com.calvalio.droid.shared.view_model.TransitLocationViewModel
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import androidx.core.content.ContextCompat

/**
 * refreshSettings receives true after a sign-in change, and listener receives each account item
 * the view model publishes.
 */
class ProfileScreen(
    private val refreshSettings: PublishSubject<Boolean>,
    private val listener: AccountItemListener,
) : BaseFragment(R.layout.screen_profile, R.string.stats_profile),
    TransitRouteCell.SignInListener {
    /**
     * Not assigned in this class but read in onViewCreated, so it has to be set before the view is
     * created.
     */
    lateinit var transitConnectivityManager: TransitConnectivityManager
    /**
     * Created once per fragment instance and kept across view recreation, which is why
     * onViewCreated checks its item count to decide between a full profile load and a refresh.
     */
    private lateinit var profileAdapter: ProfileAdapter
    lateinit var floatingSpaceViewModel: AppViewModel
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var transitLocationViewModel: TransitLocationViewModel

    /**
     * Holds the observeDocumentLoaded subscription from onViewCreated so onDestroyView can dispose
     * it.
     */
    private var subscription: Disposable? = null

    // The rewards feed is preloaded only once
    private var preloadSent = false

    /**
     * Registered on all layers while the view exists; any action result reloads the sections, and
     * placemark loads are ignored.
     */
    private val layerListener = object : MapLayerActionProvider.ActionListener {
        override fun onActionResult(
            layer: MapLayer,
            placemark: MapLayerPlacemark?,
            result: CarActionResult,
        ) {
            loadContent()
        }

        override fun onPlacemarksLoaded(layer: MapLayer?, bitmap: Any?) {}
    }

    /**
     * Only a UserProfileSectionRewardsStats with a non-null feed triggers work, and the flag is
     * set only after the action runs, so stats items without a feed do not use up the single
     * preload.
     */
    private fun preloadStatsFeed(item: Any, activity: TransitActivity) {
        val stats = item as? UserProfileSectionRewardsStats ?: return

        // The flag is never reset, so recreating the view does not preload again.
        if (preloadSent) return
        val feed: SharingSystemFeed = stats.feed ?: return

        // Gets the overlay for the feed identifier and runs a PRELOAD action on a layer built from
        // the feed, with no placemark.
        MapBusinessService.getIdentifierOverlay(
            feed.identifier,
            activity,
        )
            .executeAction(
                MapLayerAction(ActionType.PRELOAD),
                MapLayer(feed),
                null,
                null,
                R.string.stats_profile,
            )
        preloadSent = true
    }

    /**
     * Runs for each sectionItems emission; if the activity is not a TransitActivity it returns
     * before the spinner is hidden.
     */
    private fun submitProfileItems(sectionItems: ArrayList<Any>) {
        val activity = activity as? TransitActivity ?: return
        setProgressVisible(false)
        profileAdapter.submitList(sectionItems)

        val recycler = requireView().findViewById<TouchThroughRecyclerView>(R.id.recyclerView)
        recycler.invalidate()

        // Every item is checked, but only the first stats item that has a feed actually preloads.
        sectionItems.forEach { item ->
            preloadStatsFeed(item, activity)
        }
    }

    /**
     * Called on first display with an empty list and on each observeDocumentLoaded emission.
     */
    private fun loadProfile() {
        val activity = getActivity() as? TransitActivity ?: return
        profileViewModel.loadUserId(activity)
    }

    /**
     * The spinner drawable is created once, on first show, as a white arc with progress_width
     * stroke and square progress_size bounds, then reused; hiding stops its animation and removes
     * the view from layout.
     */
    private fun setProgressVisible(value: Boolean) {
        // Returns quietly when the view is gone, so late callbacks can call this safely.
        val progressBar = view?.findViewById<ImageView>(R.id.progress) ?: return
        var spinnerDrawable = progressBar.getDrawable() as ArcSpinnerDrawable?

        if (!value) {
            if (spinnerDrawable != null) {
                spinnerDrawable.stop()
            }
            progressBar.setVisibility(View.GONE)
        } else {
            if (spinnerDrawable == null) {
                val progressWidth = progressBar.getResources().getDimension(R.dimen.progress_width)

                spinnerDrawable = ArcSpinnerDrawable(
                    ContextCompat.getColor(
                        progressBar.getContext(),
                        R.color.white,
                    ),
                    progressWidth,
                )

                val progressSize = progressBar.getResources().getDimension(R.dimen.progress_size)
                    .toInt()
                spinnerDrawable.setBounds(0, 0, progressSize, progressSize)

                progressBar.setImageDrawable(spinnerDrawable)
            }
            progressBar.setVisibility(View.VISIBLE)
            spinnerDrawable.start()
        }
    }

    fun reloadData() {
        profileViewModel.unsubscribeProfile()
    }

    fun getRecyclerView(): View? {
        return view?.findViewById(R.id.recyclerView)
    }

    private var sectionMode = SectionMode.MONTHLY

    /**
     * The mode is stored even when no TransitActivity is attached, so later loadContent and
     * refresh calls use it.
     */
    fun setSectionMode(mode: SectionMode) {
        sectionMode = mode
        val activity = activity as? TransitActivity ?: return
        profileViewModel.loadSections(activity, mode)
    }

    /**
     * The spinner shown here is hidden in submitProfileItems when the sections arrive.
     */
    fun loadContent() {
        val activity = activity as? TransitActivity ?: return
        setProgressVisible(true)
        profileViewModel.refreshSections(activity, sectionMode)
    }

    /**
     * Only the bottom padding changes; for example a height of 200 gives the list 200 px of bottom
     * padding, so the last rows can scroll past that space.
     */
    private fun updateBottomPadding(height: Int) {
        val recycler = requireView().findViewById<TouchThroughRecyclerView>(R.id.recyclerView)
        recycler.setPadding(
            recycler.paddingLeft,
            recycler.paddingTop,
            recycler.paddingRight,
            height,
        )
    }

    /**
     * Toggles the lines state first, then reloads the sections in the current mode.
     */
    fun refresh() {
        profileViewModel.toggleLinesState()
        setSectionMode(sectionMode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val activity = activity ?: return
        // Only request code 91 is handled, and the service state is refreshed only when the plugin
        // has a current layer.
        if (requestCode == 91) {
            // Refresh the ticketing plugin's current layer
            val ticketingPlugin = BelsavikTicketingPlugin.getInstance(activity)
            val layer = ticketingPlugin.getCurrentLayer()
            if (layer != null) {
                ticketingPlugin.refreshServiceState(layer)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        TransitApp.getComponent().inject(this)
    }

    /**
     * Disposing and unregistering here stops the callbacks from reaching a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
        (activity as? TransitActivity)?.let {
            MapBusinessService.removeListenerFromAllLayers(layerListener, it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models are scoped to the activity, so they are shared with it; the cast throws
        // if the host is not a TransitActivity.
        floatingSpaceViewModel =
            ViewModelProvider(activity as TransitActivity)[AppViewModel::class.java]
        transitLocationViewModel = ViewModelProvider(activity as TransitActivity)[TransitLocationViewModel::class.java]

        // Skipped on view recreation, so the adapter and its click listeners are built only once.
        if (!::profileAdapter.isInitialized) {
            profileAdapter = ProfileAdapter(this)
            profileAdapter.setStatisticsListener(object : StatisticsViewHolder.StatsClickListener {
                override fun onClick() {
                    core.showAvatarPicker(AvatarPickerScreen.AnalyticSource.PROFILE)
                }
            })

            profileAdapter.setRoyaleListener(object : ProfileRoyaleViewHolder.OnButtonClickListener {
                override fun onClick(label: String) {
                    core.showUpsellForSource(UpsellScreen.AnalyticSource.PROFILE_SMALL_AD, label)
                }
            })
        }
        // Scoped to this fragment, so it survives view recreation along with the adapter.
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        // The collection runs in the view lifecycle scope and is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            transitLocationViewModel.currentPlacemarkFlow.collect {
                profileAdapter.setPlacemark(it)
            }
        }

        profileViewModel.sectionItems.observe(viewLifecycleOwner) { items ->
            submitProfileItems(items)
        }
        profileViewModel.transitAccountItemData
            .observe(viewLifecycleOwner) { item ->
                listener.onAccountItemSelected(item)
            }

        subscription =
            profileViewModel.observeDocumentLoaded().subscribe { this.loadProfile() }

        // The value is ignored; each emission reloads the sections, including the current value
        // delivered when observation starts, if one is set.
        transitConnectivityManager.connectivityLiveData.observe(viewLifecycleOwner) { _ ->
            loadContent()
        }

        (activity as? TransitActivity)?.let {
            MapBusinessService.addListenerToAllLayers(layerListener, it)
        }

        view.contentDescription = getString(R.string.profile)

        val recycler = requireView().findViewById<TouchThroughRecyclerView>(R.id.recyclerView)
        // The layout manager and adapter are set only when the adapter is not already attached.
        if (recycler.getAdapter() != profileAdapter) {
            recycler.setLayoutManager(TransitLinearLayoutManager(getActivity()))
            recycler.setAdapter(profileAdapter)
        }
        (requireView().findViewById<TouchThroughRecyclerView>(R.id.recyclerView).getItemAnimator() as? SimpleItemAnimator)?.supportsChangeAnimations =
            false


        // The height must be non-null, because !! throws otherwise.
        floatingSpaceViewModel.store.observe(viewLifecycleOwner) { height ->
            updateBottomPadding(height!!)
        }

        // An empty adapter means nothing has loaded yet, so the profile load starts from the user
        // id; otherwise the sections are refreshed.
        if (profileAdapter.getItemCount() == 0) {
            loadProfile()
        } else {
            loadContent()
        }
    }

    /**
     * Acts only while the fragment is attached. It replaces the activity intent with one carrying
     * needs_nearby_refresh set to true, then emits true to refreshSettings.
     */
    override fun onSignInStateChanged() {
        if (isAdded()) {
            loadContent()
            getActivity()?.intent =
                Intent().putExtra("needs_nearby_refresh", true)
            refreshSettings.onNext(true)
        }
    }

    /**
     * Implemented by the host to handle the account items that transitAccountItemData emits.
     */
    interface AccountItemListener {
        fun onAccountItemSelected(item: TransitAccountSectionItem)
    }
}
