/*
 * Shows one route's detail list in a dismissable screen, built from the route, optional stats and
 * section mode that create() packs into the arguments. onViewCreated reads those arguments,
 * creates the RouteAlertViewModel and the RouteDetailAdapter, and wires the list. onResume then
 * subscribes fresh observers to the view model's alert-subscription and error streams; it skips
 * this when onViewCreated returned early. Alert changes push the view model's route into the
 * adapter, and error events open a dialog chosen by the connectivity flag that a LiveData observer
 * keeps current. onCreateAnimator moves the view itself with view.animate().
 */
package com.calvalio.droid.profile

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import animation.AnimationInterpolator
import app.profile.RouteAlertViewModel
import app.profile.list.ItemSpacingDecoration
import app.profile.list.RouteDetailAdapter
import app.ui.binding.DismissRecyclerBinding
import com.calvalio.CAL.R
import com.calvalio.droid.profile.adapter.cell.AlertViewHolder
import com.calvalio.droid.profile.adapter.cell.FavoriteViewHolder
import com.calvalio.droid.profile.viewmodel.SectionMode
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats
import com.calvalio.droid.shared.screen.BaseFragment
import com.calvalio.droid.shared.util.TransitConnectivityManager
import io.reactivex.observers.DisposableObserver
import javax.inject.Inject

class ProfileRouteDetailFragment :
    BaseFragment(R.layout.profile_route_detail_screen, R.string.stats_profile),
    FavoriteViewHolder.FavoriteToggleListener,
    AlertViewHolder.AlertClickListener {
    /**
     * Stays true until the first entry slide finishes; onViewCreated also reads it to decide
     * whether to start the root offset by the top inset.
     */
    private var shouldAnimateEntry = true
    /**
     * Set only by isFullScreen; when true, onCreateAnimator takes the slide-down branch.
     */
    private var viewDestroyed = false
    /**
     * Starts true, so an error reported before the first connectivity emission shows the
     * unknown-error dialog.
     */
    private var isOnline = true

    @Inject
    lateinit var transitConnectivityManager: TransitConnectivityManager
    private lateinit var profileRouteDetailAdapter: RouteDetailAdapter
    /**
     * Stays null when the arguments hold no stats entry or hold a null one.
     */
    private var stats: CrowdsourceRouteStats? = null
    private lateinit var binding: DismissRecyclerBinding

    private lateinit var viewModel: RouteAlertViewModel

    private lateinit var alertSubscriptionObserver: DisposableObserver<NearbyRoute.AlertSubscriptionType>
    private lateinit var alertSubscriptionErrorObserver: DisposableObserver<Boolean>

    /**
     * A DisposableObserver can be subscribed only once, so onResume calls this on every resume to
     * build new instances.
     */
    private fun createObservers() {
        alertSubscriptionObserver =
            object : DisposableObserver<NearbyRoute.AlertSubscriptionType>() {
                override fun onNext(type: NearbyRoute.AlertSubscriptionType) {
                    // Does nothing if the adapter has not been built or the view model has no
                    // route yet.
                    if (::profileRouteDetailAdapter.isInitialized) {
                        viewModel.service?.let { route ->
                            profileRouteDetailAdapter.setRoute(route)
                            Log.i(TAG, "Alert type changed: ${type.name}")
                            profileRouteDetailAdapter.refreshAlertItem()
                        }
                    }
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "Error: ${e.message}")
                }

            }
        alertSubscriptionErrorObserver = object : DisposableObserver<Boolean>() {
            override fun onNext(t: Boolean) {
                // Only true values open a dialog; false values are ignored.
                if (t) {
                    context?.let {
                        // The dialog text depends on the last connectivity value seen by the
                        // LiveData observer, not on a fresh check.
                        if (!isOnline) {
                            AlertDialog.Builder(it)
                                .setTitle(R.string.connection_error)
                                .setMessage(R.string.alert_connection_error_message)
                                .setPositiveButton(R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .show()

                        } else {
                            AlertDialog.Builder(it)
                                .setTitle(R.string.unknown_error)
                                .setMessage(R.string.alert_unknown_error_message)
                                .setPositiveButton(R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .show()
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
            }

        }
    }

    override fun isFullScreen(): Boolean {
        // Any call marks the fragment, so a later non-entry transition in onCreateAnimator slides
        // the view down by the top inset.
        viewDestroyed = true
        return super.isFullScreen()
    }

    override fun onAlertClicked(view: View, type: NearbyRoute.AlertSubscriptionType) {
        viewModel.showAlertBottomSheet(parentFragmentManager)
    }

    override fun onFavoriteToggled(view: View, favorite: Boolean) {
        Log.i(TAG, "Switch favorite to: $favorite")
        viewModel.toggleFavorite(view.context, favorite)
        profileRouteDetailAdapter.notifyItemChanged(0)
    }

    companion object {
        private val TAG = ProfileRouteDetailFragment::class.java.simpleName

        @JvmStatic
        fun create(
            route: NearbyRoute,
            stats: CrowdsourceRouteStats?,
            mode: SectionMode
        ): Fragment {
            // These keys must match the ones read in onViewCreated. A null stats value is still
            // stored, so containsKey is true there and getParcelable returns null.
            val b = Bundle()
            b.putSerializable("profile.ProfileRouteDetailScreen.route", route)
            b.putParcelable("profile.ProfileRouteDetailScreen.stats", stats)
            b.putSerializable("profile.ProfileRouteDetailScreen.mode", mode)
            val screen = ProfileRouteDetailFragment()
            screen.arguments = b
            return screen
        }

        private fun showEmptyScreen(screen: ProfileRouteDetailFragment) {
            screen.core.showEmptyScreen()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must come before onViewCreated, which reads transitConnectivityManager.
        TransitApp.getComponent().inject(this)
    }

    /**
     * The actual motion runs through view.animate(); the returned ValueAnimator animates from 0 to
     * 0 over 500 ms and only gives the transition a duration. Example: on first entry the root
     * starts at translationY equal to the top inset and slides to 0 over 1000 ms.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = view ?: return null
        if (enter && shouldAnimateEntry) {
            view.elevation = resources.getDimension(R.dimen.elevation_view_animation)
            view.animate()
                .translationY(0f)
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .withEndAction {
                    shouldAnimateEntry = false
                    view.elevation = 0f
                }
                .start()
        } else if (viewDestroyed) {
            val topInset = getTopInset()
            view.elevation = resources.getDimension(R.dimen.elevation_view_animation)
            view.animate()
                .translationY(topInset.toFloat())
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .withEndAction {
                    view.elevation = 0f
                }
                .start()
        } else if (!enter) {
            view.elevation = 0f
            view.postDelayed({ view.translationY = 0f }, 200)
        }
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    override fun onResume() {
        super.onResume()
        // The view model exists only if onViewCreated got past the missing-route check, so without
        // it no streams are observed.
        if (!::viewModel.isInitialized) return
        createObservers()
        viewModel.getAlertSubscriptions().subscribeWith(alertSubscriptionObserver)
            .let { disposables.add(it) }
        viewModel.getShowErrorMessage().subscribeWith(alertSubscriptionErrorObserver)
            .let { disposables.add(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The binding is created before super.onViewCreated runs.
        binding = DismissRecyclerBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
        transitConnectivityManager.connectivityLiveData
            .observe(viewLifecycleOwner) { connectivity ->
                isOnline = connectivity!!.isConnected
            }
        val args = arguments
        // Without a route argument the screen shows its empty state and never creates the view
        // model or adapter.
        if (args == null || !args.containsKey("profile.ProfileRouteDetailScreen.route")) {
            showEmptyScreen(this)
            return
        }
        // Uses the top inset cached by the base class as the view's top padding.
        view.setPadding(
            view.paddingLeft,
            cachedInsetTop,
            view.paddingRight,
            view.paddingBottom
        )
        val route = args.getSerializable("profile.ProfileRouteDetailScreen.route") as NearbyRoute
        if (args.containsKey("profile.ProfileRouteDetailScreen.stats")) {
            stats = args.getParcelable("profile.ProfileRouteDetailScreen.stats")
        }
        val mode = args.getSerializable("profile.ProfileRouteDetailScreen.mode") as SectionMode

        viewModel = ViewModelProvider(this).get(RouteAlertViewModel::class.java)
        viewModel.setNearbyService(route)

        // The fragment passes itself as both the favorite-toggle listener and the alert-click
        // listener.
        profileRouteDetailAdapter = RouteDetailAdapter(route, stats, mode, this, this)
        val context = binding.root.context
        binding.recyclerView.addItemDecoration(ItemSpacingDecoration(context))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = profileRouteDetailAdapter
        profileRouteDetailAdapter.notifyDataSetChanged()
        view.setBackgroundColor(route.color!!.light)
        binding.dismissLayout.setTitleColor(route.getTextColor(context))
        binding.dismissLayout.setListener(ProfileScreenCallbacks(this))
        // Only the recycler view is registered as movable with the dismiss layout.
        val movableViews = ArrayList<Int>()
        movableViews.add(R.id.recyclerView)
        binding.dismissLayout.setupMovableViewIds(movableViews)
        // This offset is the start point that the entry branch of onCreateAnimator animates back
        // to 0.
        if (shouldAnimateEntry) {
            val topInset = getTopInset()
            binding.root.translationY = topInset.toFloat()
        }
        binding.root.requestLayout()
    }
}
