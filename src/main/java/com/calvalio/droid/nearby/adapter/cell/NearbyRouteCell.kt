/*
 * Binds one direction of a nearby transit route into a cell: headsign, branch label or direction
 * arrow, stop name, wheelchair icons and the next departure time with its unit. bind stores the
 * route, direction and accessibility flag into fields and fills the header views. It then calls
 * bindTime, which picks one of three layouts: an alert icon, a no-time icon, or the minutes with a
 * real-time symbol and unit text. Each bind ends with applyPaywallAlpha, which dims the cell's
 * views by the route's paywall alpha when the route has one. Views are looked up by id on each use
 * rather than kept in fields.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.graphics.PorterDuff
import android.text.SpannableString
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.RouteDirection
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.ui.RealTimeSymbol
import com.calvalio.droid.shared.ui.RoundedTextView
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.NumberFormatUtility
import com.calvalio.droid.shared.util.RoundedBackgroundUtils

class NearbyRouteCell(view: View, route: NearbyRoute) : RouteDirectionCellHolder(view, route) {

    init {
        // The constructor's route sets the minimum height and the first paywall alpha before any
        // bind happens.
        view.minimumHeight = route.getCellHeight(view.context)
        applyPaywallAlpha(route)
    }

    /**
     * Texts passed through here take the route's foreground detail colour; only the time and
     * branch ids also switch to the bold typeface.
     */
    private fun bindText(view: TextView, text: CharSequence, route: NearbyService) {
        view.setTextColor(route.getForegroundDetailColor(view.context))
        view.text = text
        if (R.id.routeTime == view.id || R.id.route_branch == view.id) {
            view.typeface = FontUtility.getBoldTypeface(view.context)
        }
    }

    private fun bindWheelchairIcon(icon: ImageView, type: WheelchairAccessibilityType) {
        // The wheelchair icon appears only while accessibility info is shown. Otherwise it is GONE
        // and takes no space.
        if (showsAccessibilityInfo) {
            icon.visibility = View.VISIBLE
            icon.setImageResource(type.imageRes)
            icon.setColorFilter(route.getForegroundDetailColor(icon.context), PorterDuff.Mode.SRC_ATOP)
        } else {
            icon.visibility = View.GONE
        }
    }

    private fun bindTime() {
        // In the alert case the whole minutes layout is hidden, so none of the time handling below
        // runs.
        if (direction.isShowsAlertInsteadOfETA) {
            val alertIcon = itemView.findViewById<ImageView>(R.id.routeAlertIcon)
            alertIcon.setColorFilter(route.getForegroundDetailColor(alertIcon.context))
            alertIcon.visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.routeMinutesLayout).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.routeAlertIcon).visibility = View.GONE
            itemView.findViewById<View>(R.id.routeMinutesLayout).visibility = View.VISIBLE
            // A dash means there is no time to show, so an icon replaces the minutes
            if ("-" == direction.minutes) {
                val minutesIcon = itemView.findViewById<ImageView>(R.id.routeNoTimeIcon)
                minutesIcon.setColorFilter(route.getForegroundDetailColor(minutesIcon.context))
                minutesIcon.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.routeTime).visibility = View.GONE
                itemView.findViewById<RealTimeSymbol>(R.id.routeRealTimeSymbol).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.routeMinutes).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.scheduleItineraryWheelchairIcon).visibility = View.GONE
                (itemView.findViewById<View>(R.id.routeMinutesLayout).layoutParams as FrameLayout.LayoutParams).width = itemView.findViewById<View>(R.id.routeMinutesLayout).context.resources.getDimensionPixelSize(R.dimen.cell_nearby_minutes_width)
            } else {
                itemView.findViewById<ImageView>(R.id.routeNoTimeIcon).visibility = View.GONE
                val routeTime = itemView.findViewById<TextView>(R.id.routeTime)
                routeTime.visibility = View.VISIBLE
                // Real-time minutes stay fully opaque; scheduled minutes are dimmed to 0.6 when
                // the route uses white text and to 0.4 otherwise.
                var minuteAlpha = 1.0f
                if (direction.isRealTime(0)) {
                    val realTimeSymbol = itemView.findViewById<RealTimeSymbol>(R.id.routeRealTimeSymbol)
                    realTimeSymbol.visibility = View.VISIBLE
                    realTimeSymbol.setColor(route.getForegroundDetailColor(realTimeSymbol.context))
                } else {
                    itemView.findViewById<RealTimeSymbol>(R.id.routeRealTimeSymbol).visibility = View.GONE
                    minuteAlpha = if (route.shouldUseWhiteAsTextColor()) .6f else .4f
                }
                // For paywalled routes the route's paywall alpha replaces the alpha chosen above,
                // on both the time and the unit.
                if (route.getPaywallLimitType() != NearbyRoute.PaywallLimitType.PAYWALLED) {
                    itemView.findViewById<TextView>(R.id.routeTime).alpha = minuteAlpha
                    itemView.findViewById<TextView>(R.id.routeMinutes).alpha = minuteAlpha
                } else {
                    itemView.findViewById<TextView>(R.id.routeTime).alpha = route.paywallAlpha.toFloat()
                    itemView.findViewById<TextView>(R.id.routeMinutes).alpha = route.paywallAlpha.toFloat()
                }
                val minutesString = SpannableString(direction.minutes)
                // An unparseable string keeps 0; "1.7" floors to 1 and "12" stays 12. Only the
                // unit choice uses this number, while the shown text is the raw string.
                var minutes = 0
                try {
                    minutes = Math.floor(direction.minutes.toDouble()).toInt()
                } catch (ignore: NumberFormatException) { }
                // Only the first schedule itinerary is used, for its wheelchair icon and its
                // branch or trip short name label.
                if (direction.scheduleItineraries.isNotEmpty() && direction.scheduleItineraries[0] != null) {
                    val itinerary = direction.scheduleItineraries[0]
                    val wheelchairIcon = itemView.findViewById<ImageView>(R.id.scheduleItineraryWheelchairIcon)
                    bindWheelchairIcon(wheelchairIcon, itinerary.wheelchairAccessibilityType)
                    // The label shows when either the branch or the trip short name is non-empty;
                    // buildStyledPair gets the trip short name with the bold face and the branch
                    // with the regular one.
                    if (itinerary.branch.isNotEmpty() || itinerary.tripShortName.isNotEmpty()) {
                        val routeBranch = itemView.findViewById<RoundedTextView>(R.id.routeBranchLabel)
                        routeBranch.visibility = View.VISIBLE
                        routeBranch.setBackgroundColor(route.getForegroundDetailColor(routeBranch.context))
                        routeBranch.setTextColor(route.getBackgroundColor(itemView.context))
                        val branch = NumberFormatUtility.buildStyledPair(
                                itinerary.tripShortName,
                                itinerary.branch,
                                FontUtility.getBoldTypeface(routeBranch.context),
                                FontUtility.getRegularTypeface(routeBranch.context))
                        routeBranch.text = branch
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.scheduleItineraryWheelchairIcon).visibility = View.GONE
                }
                bindText(itemView.findViewById(R.id.routeTime), minutesString, route)
                // The unit follows the floored count: 1 picks one_minute, 2 or more
                // multiple_minute, and 0, negatives or unparseable strings zero_minute; for
                // example "1.7" gives one_minute.
                val minutesStringFormat = when {
                    minutes == 1 -> R.string.one_minute
                    minutes > 1 -> R.string.multiple_minute
                    else -> R.string.zero_minute
                }
                val minutesStringRes = itemView.context.getString(minutesStringFormat)
                // For the last departure the unit is replaced by the "last" text on a rounded
                // background tinted with the detail colour.
                if (direction.isLast) {
                    bindText(itemView.findViewById(R.id.routeMinutes), itemView.context.getString(R.string.last), route)
                    RoundedBackgroundUtils.tintRoundedBackground(itemView.findViewById<TextView>(R.id.routeMinutes), route.getForegroundDetailColor(itemView.findViewById<ImageView>(R.id.scheduleItineraryWheelchairIcon).context))
                } else {
                    bindText(itemView.findViewById(R.id.routeMinutes), minutesStringRes, route)
                    // Background and padding are cleared so a rounded background left by an
                    // earlier last-departure bind of this cell does not remain.
                    itemView.findViewById<TextView>(R.id.routeMinutes).setBackgroundResource(0)
                    itemView.findViewById<TextView>(R.id.routeMinutes).setPadding(0, 0, 0, 0)
                }
                applyMinutesWidth()
            }
        }
    }

    /**
     * routeMinutes is made visible again because the dash path hides it. While accessibility info
     * is shown, the cell uses the accessibility width dimension instead of the regular one.
     */
    private fun applyMinutesWidth() {
        val minutesLayoutParams = itemView.findViewById<View>(R.id.routeMinutesLayout).layoutParams as FrameLayout.LayoutParams
        itemView.findViewById<TextView>(R.id.routeMinutes).visibility = View.VISIBLE
        if (showsAccessibilityInfo) {
            minutesLayoutParams.width = itemView.context.resources.getDimensionPixelSize(R.dimen.cell_nearby_minutes_width_accessibility)
        } else {
            minutesLayoutParams.width = itemView.context.resources.getDimensionPixelSize(R.dimen.cell_nearby_minutes_width)
        }
    }

    /**
     * Store route, direction and showsAccessibilityInfo first, because bindWheelchairIcon, bindTime
     * and applyMinutesWidth read these fields rather than parameters.
     */
    override fun bind(direction: RouteDirection, route: NearbyRoute, showAccessibilityInfo: Boolean) {
        this.route = route
        this.direction = direction
        this.showsAccessibilityInfo = showAccessibilityInfo
        // The arrow is tinted on every bind, whether or not it ends up visible.
        itemView.findViewById<ImageView>(R.id.routeDirectionArrow).setColorFilter(route.getForegroundDetailColor(itemView.findViewById<ImageView>(R.id.routeDirectionArrow).context))
        bindText(itemView.findViewById(R.id.routeName), direction.stopMergedHeadsign, route)
        // A branch code or trip short name replaces the arrow with a rounded label in swapped
        // colours: the detail colour behind it and the background colour as text.
        if (!direction.branchCode.isEmpty() || direction.hasTripShortName()) {
            itemView.findViewById<ImageView>(R.id.routeDirectionArrow).visibility = View.GONE
            val rounded = itemView.findViewById<RoundedTextView>(R.id.routeBranchLabel)
            rounded.visibility = View.VISIBLE
            rounded.setBackgroundColor(route.getForegroundDetailColor(rounded.context))
            rounded.setTextColor(route.getBackgroundColor(rounded.context))
            rounded.text = NumberFormatUtility.buildStyledPair(
                    direction.tripShortName,
                    direction.branchCode,
                    FontUtility.getBoldTypeface(rounded.context),
                    FontUtility.getRegularTypeface(rounded.context))
        } else {
            itemView.findViewById<RoundedTextView>(R.id.routeBranchLabel).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.routeDirectionArrow).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.routeDirectionArrow).setImageResource(R.drawable.direction_arrow_full)
        }
        val stop = direction.stop
        // Without a stop, both the stop name and the stop's wheelchair icon are hidden.
        if (stop == null) {
            itemView.findViewById<TextView>(R.id.routeStopName).visibility = View.GONE
        } else {
            val stopNameText = itemView.context.getString(R.string.stop_name, stop.name)
            bindText(itemView.findViewById(R.id.routeStopName), stopNameText, route)
            itemView.findViewById<TextView>(R.id.routeStopName).visibility = View.VISIBLE
        }

        if (stop != null) bindWheelchairIcon(itemView.findViewById(R.id.routeWheelchairIcon), stop.wheelchairAccessibilityType) else itemView.findViewById<ImageView>(R.id.routeWheelchairIcon).visibility = View.GONE
        bindTime()
        // Applied again for the route just bound, since init only used the constructor's route.
        applyPaywallAlpha(route)
    }

    /**
     * Returns without change when the route or its paywall alpha is null, leaving earlier alphas
     * in place; otherwise the same alpha goes on the header, stop, wheelchair, time and alert
     * views before a redraw.
     */
    fun applyPaywallAlpha(route: NearbyRoute?) {
        if (route == null) return
        val paywallAlpha = route.paywallAlpha?.toFloat() ?: return
        itemView.findViewById<ImageView>(R.id.routeDirectionArrow).alpha = paywallAlpha
        itemView.findViewById<RoundedTextView>(R.id.routeBranchLabel).alpha = paywallAlpha
        itemView.findViewById<TextView>(R.id.routeName).alpha = paywallAlpha
        itemView.findViewById<TextView>(R.id.routeStopName).alpha = paywallAlpha
        itemView.findViewById<ImageView>(R.id.routeWheelchairIcon).alpha = paywallAlpha
        itemView.findViewById<FrameLayout>(R.id.routeTimeLayout).alpha = paywallAlpha
        itemView.findViewById<ImageView>(R.id.routeAlertIcon).alpha = paywallAlpha
        itemView.invalidate()
    }
}
