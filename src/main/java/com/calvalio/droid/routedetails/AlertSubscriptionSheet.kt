/*
 * Shows a bottom sheet for choosing when to get service alerts for a service: at all times, during
 * commute hours only, or never. onViewCreated relabels the inherited layout's buttons and tints
 * them with the service's colors. It also picks the optional views to show through one
 * ConstraintSet applied at the end. onClick maps the tapped button to a subscription type and
 * passes it to the inherited subscribe. It records an analytics event for a real choice, then
 * dismisses the sheet.
 */
package com.calvalio.droid.routedetails

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import com.calvalio.CAL.R
import com.calvalio.droid.alert.service.ServiceAlertsBusinessService
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.util.AnalyticUtility

class AlertSubscriptionSheet : ServiceAlertsSubscriptionBottomSheet() {
    companion object {
        fun newInstance(): AlertSubscriptionSheet {
            return AlertSubscriptionSheet()
        }
    }

    /**
     * Nothing is subscribed or tracked unless both service and subscriptionListener are set, but
     * the sheet is dismissed after every click either way. The when yields a string resource id as
     * the analytics event, with -1 meaning no event, as for the dismiss button or an unknown view
     * id.
     */
    override fun onClick(view: View) {
        this.service?.let { service ->
            this.subscriptionListener?.let { subscriptionListener ->
                val statsEvent: Int = when (view.id) {
                    R.id.allTimesButton -> {
                        subscribe(NearbyRoute.AlertSubscriptionType.ALL_TIME, service, subscriptionListener)
                        R.string.stats_alert_subscribe_all_time
                    }
                    R.id.commuteOnlyButton -> {
                        subscribe(NearbyRoute.AlertSubscriptionType.COMMUTE_HOURS, service, subscriptionListener)
                        R.string.stats_alert_subscribe_commute_hours_only
                    }
                    R.id.dismissButton -> {
                        this.dismiss()
                        -1
                    }
                    R.id.neverButton -> {
                        subscribe(NearbyRoute.AlertSubscriptionType.NEVER, service, subscriptionListener)
                        R.string.stats_alert_subscribe_never
                    }
                    else -> -1
                }
                if (statsEvent != -1) {
                    // When analyticsValue is present it is sent as an Int through
                    // trackAlertSubscribe. When it is null the event falls back to
                    // analyticsSource, and with neither set nothing is tracked.
                    this.analyticsValue?.let {
                        AnalyticUtility.getInstance(view.context).trackAlertSubscribe(service, statsEvent, it.toInt())
                    } ?: analyticsSource?.let {
                        AnalyticUtility.getInstance(view.context).trackAlertSubscription(service, statsEvent, it)
                    }
                }
            }
        }
        dismiss()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)
        constraintSet.constrainWidth(binding.bottomSheetTitle.id, 0)
        constraintSet.setVisibility(binding.bottomSheetImage.id, View.GONE)
        binding.bottomSheetTitle.setText(R.string.service_alerts)
        binding.commuteOnlyButton.setText(R.string.commute_hours_only)
        binding.allTimesButton.setText(R.string.at_all_times)
        binding.dismissButton.setText(R.string.cancel)

        this.service?.let { service ->
            val color = service.color.get(view.context)
            val textColor = service.getTextColor(view.context)
            // SRC_ATOP keeps each button background's shape and paints the service color over it.
            binding.commuteOnlyButton.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
            binding.commuteOnlyButton.setTextColor(textColor)
            binding.allTimesButton.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
            binding.allTimesButton.setTextColor(textColor)
            binding.neverButton.background.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP))
            binding.neverButton.setTextColor(textColor)
            if (service is NearbyRoute) {
                // The never button is only made visible for a route whose current subscription is
                // not NEVER. Otherwise it keeps the visibility it had in the cloned layout.
                if (ServiceAlertsBusinessService.getAlertSubscriptionType(service) != NearbyRoute.AlertSubscriptionType.NEVER) {
                    constraintSet.setVisibility(binding.neverButton.id, View.VISIBLE)
                }
                // Only the first comma-separated network is named, so "A,B" becomes "A"; a string
                // with no comma is used whole.
                val networks = service.networks.split(",")[0]
                binding.bottomSheetInstructionFirstTime.text = context?.getString(R.string.receive_notifications_for_agency_reports, networks)
                constraintSet.setVisibility(binding.bottomSheetInstructionFirstTime.id, View.VISIBLE)
            }
        }
        // Width and visibility changes above are only recorded in constraintSet and take effect
        // here; texts and colors were set on the views directly.
        constraintSet.applyTo(binding.root)
    }
}
