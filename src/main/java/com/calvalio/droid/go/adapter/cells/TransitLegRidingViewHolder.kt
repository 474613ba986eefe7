/*
 * Shows one transit leg of a trip the user is riding as a RecyclerView row, and sends taps on its
 * service error banner to a callback. The constructor looks up the child views once and copies the
 * inflated layout's constraints into a baseline ConstraintSet. Each bind copies that baseline,
 * sets the banner's visibility on the copy and applies it, so a recycled row never inherits
 * visibility from an earlier leg. Stops, times and the collapsible stop list are handed to
 * StopsAndTimeLegView. The toggle map and action listener are given to that view once, at
 * construction.
 */
package com.calvalio.droid.go.adapter.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.servicealert.ActionCallback
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.CustomRidingModeAction
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel
import com.calvalio.droid.shared.model.cpp.riding.TransitLegViewModel
import com.calvalio.droid.shared.ui.ServiceErrorBannerView
import com.calvalio.droid.shared.ui.ServiceNameView
import com.calvalio.droid.shared.ui.StopsAndTimeLegView
import com.calvalio.droid.shared.ui.TransitImageView
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.SmartStringFormatter

class TransitLegRidingViewHolder(
    itemView: View,
    collapsibleListIsToggleMap: HashMap<String, Boolean>,
    private val customRidingModeActionListener: ActionCallback<CustomRidingModeAction>,
    actionClickListener: ActionCallback<ActionViewModel>,
) : RecyclerView.ViewHolder(itemView) {
    companion object {
        /**
         * JvmStatic lets Java callers use create without going through Companion; it only forwards
         * to createViewHolder.
         */
        @JvmStatic
        fun create(
            group: ViewGroup,
            map: HashMap<String, Boolean>,
            customRidingModeAction: ActionCallback<CustomRidingModeAction>,
            actionClickListener: ActionCallback<ActionViewModel>,
        ): TransitLegRidingViewHolder {
            return createViewHolder(group, map, customRidingModeAction, actionClickListener)
        }

        fun createViewHolder(
            parent: ViewGroup,
            collapsibleListIsToggleMap: HashMap<String, Boolean>,
            customRidingModeAction: ActionCallback<CustomRidingModeAction>,
            actionClickListener: ActionCallback<ActionViewModel>,
        ): TransitLegRidingViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself; the layout's
            // root must be a ConstraintLayout, since init and bind cast itemView to one.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_transit_leg_riding, parent, false)
            return TransitLegRidingViewHolder(view, collapsibleListIsToggleMap, customRidingModeAction, actionClickListener)
        }
    }

    /**
     * Baseline constraints as inflated; bind only reads it through a copy, so it stays unchanged
     * for the life of the holder.
     */
    private val constraintSet = ConstraintSet()
    private val errorBannerView: ServiceErrorBannerView = itemView.findViewById(R.id.serviceErrorBannerView)
    private val vehicleImage: TransitImageView = itemView.findViewById(R.id.vehicleImage)
    private val constraintLayout = itemView.findViewById<ConstraintLayout>(R.id.constraintLayout)
    private val serviceNameView = itemView.findViewById<ServiceNameView>(R.id.serviceNameView)
    private val stopsAndTimeLegView = itemView.findViewById<StopsAndTimeLegView>(R.id.stopsAndTimeLegView)
    /**
     * Assigned at the start of bind and read by onClick; the banner's click handler is only
     * attached inside bind, after this assignment.
     */
    private lateinit var transitLegViewModel: TransitLegViewModel

    init {
        (itemView as ConstraintLayout).let { constraintSet.clone(it) }
        // Done once per holder rather than on every bind, so every leg bound here shares the same
        // map and listener.
        stopsAndTimeLegView.setCallbacks(collapsibleListIsToggleMap, actionClickListener)
    }

    /**
     * A bold end title takes 3 dp off the bottom padding. For example, with cell_content_padding
     * at 48 px and 3 dp converting to 6 px, the bottom padding is 42 px; otherwise it is the full
     * 48 px.
     */
    private fun applyBottomPadding(boldTitle: Boolean) {
        val dimensionPixelSize =
            itemView.context.resources.getDimensionPixelSize(R.dimen.cell_content_padding)
        if (boldTitle) {
            constraintLayout.setPadding(
                constraintLayout.paddingLeft,
                constraintLayout.paddingTop,
                constraintLayout.paddingRight,
                dimensionPixelSize - DimensionUtils.dpToPixelsInt(
                    3,
                    itemView.context
                )
            )
        } else {
            constraintLayout.setPadding(
                constraintLayout.paddingLeft,
                constraintLayout.paddingTop,
                constraintLayout.paddingRight,
                dimensionPixelSize
            )
        }
    }

    /**
     * Only the error banner's id is handled; a click from any other view does nothing.
     */
    private fun onClick(view: View) {
        when (view.id) {
            R.id.serviceErrorBannerView -> {
                // When the banner or its timestamp is null, no action is sent and the listener is
                // not called.
                transitLegViewModel.errorBanner?.timestamp?.let { time ->
                    customRidingModeActionListener.setItem(
                        CustomRidingModeAction(
                            CustomRidingModeAction.Type.UserPerformAction,
                            time.toLong()
                        )
                    )
                    // The listener's item is set just before, so this click carries the
                    // UserPerformAction with this banner's timestamp.
                    customRidingModeActionListener.onClick(view)
                }
            }
        }
    }

    fun bind(transitLegViewModel: TransitLegViewModel) {
        this.transitLegViewModel = transitLegViewModel

        // A fresh copy per bind keeps the baseline intact; changes made here take effect only when
        // applyTo runs below.
        val updatedSet = ConstraintSet().apply {
            clone(this@TransitLegRidingViewHolder.constraintSet)
        }

        itemView.contentDescription = SmartStringFormatter.getContentDescription(transitLegViewModel.accessibilityLabel, itemView.context)

        // A null banner hides the view. Otherwise the banner gets the new model and a click
        // handler that routes through onClick.
        when (val banner = transitLegViewModel.errorBanner) {
            null -> updatedSet.setVisibility(errorBannerView.id, View.GONE)
            else -> {
                updatedSet.setVisibility(errorBannerView.id, View.VISIBLE)
                errorBannerView.setModel(banner) { onClick(it) }
            }
        }

        stopsAndTimeLegView.bind(
            transitLegViewModel.legId,
            transitLegViewModel.startInfo,
            transitLegViewModel.endInfo,
            transitLegViewModel.legImage,
            transitLegViewModel.collapsibleListItineraryItems.stopPath,
        )
        // Called after bind, so the collapsible list is set up once the leg's id, endpoints and
        // stop path are in place.
        stopsAndTimeLegView.setupCollapsibleList(transitLegViewModel)

        // Padding changes only when endInfo exists and has a non-empty title; otherwise it is left
        // as it was.
        transitLegViewModel.endInfo?.takeIf { it.title.isNotEmpty() }?.also {
            applyBottomPadding(it.boldTitle)
        }

        // Applies the banner visibility chosen above; it must come after every setVisibility on
        // updatedSet.
        updatedSet.applyTo(itemView as ConstraintLayout)

        serviceNameView.setServiceName(transitLegViewModel.serviceName)
        vehicleImage.setImageModel(transitLegViewModel.vehicleImage)
    }
}
