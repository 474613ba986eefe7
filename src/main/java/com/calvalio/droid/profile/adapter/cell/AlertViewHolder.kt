/*
 * Binds a route's service-alert cell: it reads the route's alert subscription type, colors the
 * text and icons with the route's text color, and picks a title and caption string for that type.
 * For commute-hours subscriptions the text includes the selected hour ranges built by
 * getHourRange. A tap forwards the view and the stored type to the AlertClickListener given at
 * construction.
 */
package com.calvalio.droid.profile.adapter.cell

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.AlertCellBinding
import clicklisteners.setThrottledClickListener
import com.calvalio.CAL.R
import com.calvalio.droid.alert.service.ServiceAlertsBusinessService
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import app.profile.list.RouteDetailAdapter
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

class AlertViewHolder(
    private val binding: AlertCellBinding,
    private val listener: AlertClickListener,
) : RouteDetailAdapter.RouteBackgroundViewHolder(binding.getRoot()) {
    /**
     * Receives taps on the cell together with the subscription type found at the most recent bind.
     */
    interface AlertClickListener {
        fun onAlertClicked(
            v: View,
            subscriptionType: NearbyRoute.AlertSubscriptionType,
        )
    }

    /**
     * Set on each bindRoute; the click lambda reads it when the tap happens, so it always reflects
     * the latest bind.
     */
    lateinit var type: NearbyRoute.AlertSubscriptionType

    /**
     * Turns getSelectedHours(), a "|"-separated list of "start,stop" minutes after midnight, into
     * readable ranges. For example, "420,540|960,1080" gives "7:00 - 9:00 AM, 4:00 - 6:00 PM" in a
     * 12-hour locale when the device is in the route's time zone. An empty or non-numeric string
     * gives an empty result.
     */
    private fun getHourRange(
        context: Context,
        route: NearbyRoute,
    ): String {
        val formatter: DateFormat = android.text.format.DateFormat.getTimeFormat(context)
        val hour = ServiceAlertsBusinessService.Companion.getSelectedHours()
        val sb = StringBuilder()

        val now = Date().getTime()
        // Rounds down to a multiple of 86,400,000 ms, which is midnight UTC of the current day,
        // not local midnight.
        val currentDate = now - now % 86400000 // set to start of day
        val tz = TimeZone.getTimeZone(route.timeZone)
        // Offset of the route's time zone at this moment in milliseconds, including daylight time
        // if active; for example -18,000,000 for a zone five hours behind UTC.
        val tzOffset = tz.getOffset(now)

        for (interval in hour.split("|")) {
            try {
                // extract start and stop minutes from string
                val pieces = interval.split(",")
                val startMinutes = pieces[0].toLong()
                val stopMinutes = pieces[1].toLong()

                // convert minutes to milliseconds and adjust to utc
                val startTime = currentDate + startMinutes * 60000 - tzOffset
                // Example with offset -18,000,000: start 420 gives midnight UTC + 25,200,000 +
                // 18,000,000 ms, which is 12:00 UTC, that is 7:00 in the route's zone. The
                // formatter then prints that instant in the device's own zone.
                val stopTime = currentDate + stopMinutes * 60000 - tzOffset

                // format and append to string builder object
                if (sb.length > 0) sb.append(", ")
                sb
                    .append(
                        formatter
                            .format(Date(startTime))
                            .replace("(?i) ?(am|pm)$".toRegex(), ""),
                    ).append(" - ")
                    .append(formatter.format(Date(stopTime)))
            } catch (nfe: NumberFormatException) {
                // An interval whose numbers fail to parse, such as the lone empty piece produced
                // by an empty string, is dropped, and the remaining intervals are still formatted.
                continue
            }
        }
        return sb.toString()
    }

    override fun bindRoute(route: NearbyRoute) {
        super.bindRoute(route)

        this.type = ServiceAlertsBusinessService.Companion.getAlertSubscriptionType(route)
        binding.getRoot().setThrottledClickListener { v -> listener.onAlertClicked(v, this.type) }

        val context = binding.getRoot().getContext()
        binding.subtitle.setTextColor(route.getTextColor(context))
        binding.title.setTextColor(route.getTextColor(context))
        // SRC_ATOP paints the text color over the images only where they are opaque.
        binding.action.setColorFilter(route.getTextColor(context), PorterDuff.Mode.SRC_ATOP)
        binding.icon.setColorFilter(route.getTextColor(context), PorterDuff.Mode.SRC_ATOP)

        val title: String?
        val caption: String?
        when (this.type) {
            NearbyRoute.AlertSubscriptionType.ALL_TIME -> {
                title = context.getString(R.string.receiving_notifications_all_times)
                caption = context.getString(R.string.service_alerts_title_on)
            }

            NearbyRoute.AlertSubscriptionType.COMMUTE_HOURS -> {
                title = context.getString(R.string.receiving_notifications, this.getHourRange(context, route))
                caption = context.getString(R.string.service_alerts_title_on)
            }

            // NEVER and every other type share the off caption and the networks text.
            NearbyRoute.AlertSubscriptionType.NEVER -> {
                title = context.getString(R.string.notification_button_title, route.getNetworks())
                caption = context.getString(R.string.service_alerts_title_off)
            }

            else -> {
                title = context.getString(R.string.notification_button_title, route.getNetworks())
                caption = context.getString(R.string.service_alerts_title_off)
            }
        }

        // The caption string fills the title view and the descriptive string fills the subtitle
        // view.
        binding.title.setText(caption)
        binding.subtitle.setText(title)
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            onAlertClickedListener: AlertClickListener,
        ): AlertViewHolder {
            val binding = AlertCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return AlertViewHolder(binding, onAlertClickedListener)
        }
    }
}
