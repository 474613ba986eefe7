/*
 * Shows a bottom sheet with details of one vehicle on a route: occupancy, title and location,
 * riders as avatars, and an optional action with a spinning rays highlight. newInstance stores the
 * vehicle and route in the arguments, and setUpViews reads them back and asks the view model to
 * load the sheet. onViewModelLoaded then subscribes to the view model's sheet and navigation
 * streams. Each emitted sheet rebuilds the view through updateView, which collects its visibility
 * and margin choices in one ConstraintSet and applies them at once. Taps on the action button or
 * the rider list send a selection back to the view model, and the navigation events it emits are
 * handled here.
 */
package com.calvalio.droid.routedetails

import royale.adapters.AvatarAdapter
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import views.ViewClickUtils
import androidx.core.content.ContextCompat
import com.calvalio.CAL.R
import com.calvalio.droid.royale.UpsellScreen
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.VehicleSheet
import com.calvalio.droid.shared.screen.BasicViewModuleBottomSheet
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.RiderCardBinding
import javax.inject.Inject
import app.touch.ViewUtils
import app.route.VehicleSheetViewModel

class VehicleBottomSheet :
    BasicViewModuleBottomSheet<VehicleSheetViewModel>(
        R.layout.vehicle_bottom_sheet,
        true,
        VehicleSheetViewModel::class.java
    ) {
    private lateinit var binding: RiderCardBinding
    /**
     * One adapter serves the whole sheet: it is attached in onViewCreated and refilled on each
     * sheet update.
     */
    private val riderAdapter: AvatarAdapter = AvatarAdapter()

    /**
     * Filled by the component injection in onAttach, before it is used for leaderboard navigation.
     */
    @Inject
    lateinit var navigator: ScreenNavigator

    override fun setUpViews() {
        // The keys must match those written in newInstance. A sheet built without those arguments
        // fails here, since a null result cannot be cast to the non-null types.
        val vehicleLocation = arguments?.getSerializable("com.calvalio.droid.routedetails.VehicleBottomSheet.vehicle") as VehicleLocation
        val nearbyRoute = arguments?.getSerializable("com.calvalio.droid.routedetails.VehicleBottomSheet.route") as NearbyRoute
        viewModel.showRouteForVehicle(vehicleLocation, nearbyRoute)
    }

    override fun onViewModelLoaded() {
        // Each emitted VehicleSheet redraws the whole sheet; each navigation event leads to
        // another screen.
        disposables.add(viewModel.observeVehicleSheet().subscribe { vehicleSheet: VehicleSheet -> this.updateView(vehicleSheet) })
        disposables.add(viewModel.observeNavigation().subscribe { navigationEvent: NavigationEvent -> this.handleNavigationEvent(navigationEvent) })
    }

    private fun updateView(vehicleSheet: VehicleSheet) {
        // Starting from a clone of the current layout, each optional part is shown or hidden by
        // whether its data is present, and all changes are applied together at the end.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.rootLayout)
        binding.serviceNameView.updateServiceName(vehicleSheet.serviceName)
        if (!vehicleSheet.occupancyTitle.isNullOrEmpty()) {
            SmartStringFormatter.setSmartText(vehicleSheet.occupancyTitle, binding.occupancyTitle)
            constraintSet.setVisibility(binding.occupancyTitle.id, View.VISIBLE)
        } else {
            constraintSet.setVisibility(binding.occupancyTitle.id, View.GONE)
        }
        if (!vehicleSheet.occupancySubtitle.isNullOrEmpty()) {
            SmartStringFormatter.setSmartText(vehicleSheet.occupancySubtitle, binding.occupancySubtitle)
            constraintSet.setVisibility(binding.occupancySubtitle.id, View.VISIBLE)
            // The header separator follows the subtitle, so it only shows when there is subtitle
            // text.
            constraintSet.setVisibility(binding.headerSeparator.id, View.VISIBLE)
        } else {
            constraintSet.setVisibility(binding.occupancySubtitle.id, View.GONE)
            constraintSet.setVisibility(binding.headerSeparator.id, View.GONE)
        }
        val occupancyStatus = vehicleSheet.occupancyStatus
        if (occupancyStatus == null) {
            constraintSet.setVisibility(binding.occupancyBubble.id, View.GONE)
        } else {
            binding.occupancyBubble.setOccupancy(occupancyStatus)
            constraintSet.setVisibility(binding.occupancyBubble.id, View.VISIBLE)
        }

        binding.title.text = vehicleSheet.title
        SmartStringFormatter.setSmartText(vehicleSheet.locationSubtitle, binding.locationSubtitle)

        // Without a tap action, the button loses its listener and is made non-clickable. With one,
        // a throttled click sends the action to the view model as a Long selection.
        if (vehicleSheet.tapAction == null) {
            binding.actionButton.setOnClickListener(null)
            binding.actionButton.isClickable = false
        } else {
            ViewClickUtils.setThrottledClickListener(binding.actionButton) { _ ->
                vehicleSheet.tapAction?.let { tapAction -> this.viewModel.updateSelection(tapAction.toLong()) }
            }
        }

        if (vehicleSheet.ridersTapAction != null) {
            // The touch listener only dims and restores the list and turns releases inside it into
            // clicks. The throttled click listener is what forwards ridersTapAction to the view
            // model.
            binding.ridersRecyclerView.setOnTouchListener { view: View, motionEvent: MotionEvent -> VehicleBottomSheet.onRidersTouch(binding, view, motionEvent) }
            ViewClickUtils.setThrottledClickListener(binding.ridersRecyclerView) { _ ->
                vehicleSheet.ridersTapAction?.let { ridersTapAction -> this.viewModel.updateSelection(ridersTapAction.toLong()) }
            }
        } else {
            binding.ridersRecyclerView.setOnTouchListener(null)
            binding.ridersRecyclerView.setOnClickListener(null)
            binding.ridersRecyclerView.isClickable = false
        }
        if (vehicleSheet.riders.isNotEmpty()) {
            // The riders are copied into a mutable list, and the service name view's current width
            // is passed along for the adapter's placeholder filling.
            riderAdapter.fillWithPlaceholders(vehicleSheet.riders.toMutableList(), context, binding.serviceNameView.width)
            constraintSet.setVisibility(binding.ridersRecyclerView.id, View.VISIBLE)
        } else {
            constraintSet.setVisibility(binding.ridersRecyclerView.id, View.GONE)
        }
        // The avatar with crown and rays only appears alongside an action description; without
        // one, crown and rays are hidden.
        if (!vehicleSheet.actionDescription.isNullOrEmpty()) {
            binding.actionTextView.text = vehicleSheet.actionDescription
            constraintSet.setVisibility(binding.actionTextView.id, View.VISIBLE)
            updateAvatar(constraintSet, vehicleSheet)
        } else {
            constraintSet.setVisibility(binding.actionTextView.id, View.GONE)
            constraintSet.setVisibility(binding.crownImage.id, View.GONE)
            constraintSet.setVisibility(binding.raysView.id, View.GONE)
        }
        constraintSet.applyTo(binding.rootLayout)
    }

    private fun updateAvatar(constraintSet: ConstraintSet, vehicleSheet: VehicleSheet) {
        // With button text, the button shows and the crown gets the bottom margin meant for a
        // layout with a button. Otherwise the button is hidden and the no-button margin is used.
        if (!vehicleSheet.actionButtonText.isNullOrEmpty()) {
            binding.actionButton.text = vehicleSheet.actionButtonText
            constraintSet.setVisibility(binding.actionButton.id, View.VISIBLE)
            constraintSet.setMargin(binding.crownImage.id, ConstraintSet.BOTTOM, this.resources.getDimensionPixelSize(R.dimen.vehicle_bottom_sheet_avatar_with_button_margin_bottom))
        } else {
            constraintSet.setVisibility(binding.actionButton.id, View.GONE)
            constraintSet.setMargin(binding.crownImage.id, ConstraintSet.BOTTOM, this.resources.getDimensionPixelSize(R.dimen.vehicle_bottom_sheet_avatar_no_button_margin_bottom))
        }
        constraintSet.setVisibility(binding.crownImage.id, View.VISIBLE)
        val raysColor = vehicleSheet.raysColor
        constraintSet.setVisibility(
            binding.raysView.id,
            View.VISIBLE
        )
        // The rays are tinted with the sheet's color resolved in this view's context. They start
        // spinning only if not already spinning and are clipped to the view's outline.
        binding.raysView.apply {
            setColorBlend(raysColor.get(context))
            this.startSpinningIfIdle()
            clipToOutline = true
        }
    }

    /**
     * Only the two type strings below are handled, and any other type throws. For both,
     * navigationEvent.timestamp is passed on as the value identifying the target screen.
     */
    private fun handleNavigationEvent(navigationEvent: NavigationEvent) {
        val type = navigationEvent.type
        if (type == "ShowUpsell") {
            val context = this.activity
            // Without an attached activity, the upsell event is dropped.
            if (context != null) {
                context.startActivity(UpsellScreen.newIntent(context, navigationEvent.timestamp))
            }
        } else if (type == "ShowLeaderboard") {
            navigator.showLeaderboardById(navigationEvent.timestamp)
            this.dismiss()
        } else {
            throw RuntimeException("Unknown navigation event " + navigationEvent.type)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection happens on attach, so navigator is set before any navigation event can reach
        // handleNavigationEvent.
        TransitApp.getComponent().inject(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // binding is assigned before super.onViewCreated, so any use of it reached from that call
        // finds the lateinit property initialized instead of throwing.
        binding = RiderCardBinding.bind(view)
        super.onViewCreated(view, bundle)
        binding.ridersRecyclerView.setAdapter(riderAdapter)
        // outlineSpotShadowColor exists only from API 28, so older devices keep the default shadow
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            binding.actionButton.outlineSpotShadowColor = ColorUtils.withAlpha(20, ContextCompat.getColor(view.context, R.color.raw_transitGreen))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(vehicleLocation: VehicleLocation, route: NearbyRoute): VehicleBottomSheet {
            val bundle = Bundle()
            bundle.putSerializable("com.calvalio.droid.routedetails.VehicleBottomSheet.vehicle", vehicleLocation)
            bundle.putSerializable("com.calvalio.droid.routedetails.VehicleBottomSheet.route", route)
            val vehicleBottomSheet = VehicleBottomSheet()
            vehicleBottomSheet.setArguments(bundle)
            return vehicleBottomSheet
        }

        // Dims the riders list while pressed; a release inside the view counts as a click.
        private fun onRidersTouch(binding: RiderCardBinding, view: View, motionEvent: MotionEvent): Boolean {
            // Every action other than ACTION_UP and ACTION_DOWN, including each move, also
            // restores the full fade.
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                ViewAnimations.fadeInFrom(binding.ridersRecyclerView, 300L, 0.6f)
                // A release outside the view's bounds restores the fade without clicking.
                if (with(ViewUtils) { view.isTouchInside(motionEvent) }) {
                    view.performClick()
                }
            } else if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                ViewAnimations.startFade(binding.ridersRecyclerView, 150L, 1.0f, 0.6f)
            } else {
                ViewAnimations.fadeInFrom(binding.ridersRecyclerView, 300L, 0.6f)
            }
            // Returning false leaves the event unconsumed, so the view goes on to handle it as
            // well.
            return false
        }
    }
}
