/*
 * Binds one nearby-route schedule cell: a stop header, an optional direction headsign, a
 * stop-level wheelchair icon and up to three departure rows. bind stores the direction, route and
 * accessibility flag first, then styles the header through a ConstraintSet cloned from
 * routeScheduleContainer. It then calls bindItinerary once for each of the three fixed row views.
 * Each row clones its own ConstraintSet, which bindHeadsign, bindWheelchairIcon, bindAlertIcon and
 * bindTimes fill before the row applies it. Row changes therefore reach the views only through the
 * set's applyTo call at the end of bindItinerary.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.RouteDirection
import com.calvalio.droid.shared.model.cpp.ScheduleItinerary
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.ui.RealTimeSymbol
import com.calvalio.droid.shared.ui.RoundedTextView
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.DurationFormatter
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.NumberFormatUtility
import com.calvalio.droid.shared.util.ThemeHelper
import java.util.TimeZone

class NearbyRouteScheduleCellHolder(itemView: View, route: NearbyRoute) :
    RouteDirectionCellHolder(itemView, route) {
    /**
     * Formats one itinerary's start time and its minute count into the two spannable text views,
     * using the route's foreground colour for both and the route's background colour for the
     * duration.
     */
    private fun bindTimes(
        departureTimeView: TextView,
        durationView: TextView,
        itinerary: ScheduleItinerary,
        departureTimeSize: Int
    ) {
        val context = itemView.context
        val utcSchedule: Long = itinerary.getStartTime()
        // Shift the start time from the device's time zone into the route's time zone
        val deviceLocalTime: Long = utcSchedule - TimeZone.getDefault().getOffset(utcSchedule)
        val localArrivalTimeSec: Long =
            deviceLocalTime + TimeZone.getTimeZone(route.timeZone).getOffset(deviceLocalTime)
        // The itinerary time is truncated to Int. It is then used both as a number for
        // formatMinutes and, on the next lines, as a string for formatHours.
        val totalMinutes: Int = itinerary.getTime().toInt()

        val textForegroundColor = route.getForegroundColor(context)
        val timeInMin = totalMinutes.toString()
        val formattedDepartureTime = DurationFormatter.formatHours(
            context, textForegroundColor, timeInMin, localArrivalTimeSec, departureTimeSize,
            context.resources.getDimensionPixelSize(R.dimen.small), true
        )
        val formattedDuration =
            DurationFormatter.formatMinutes(
                context, textForegroundColor,
                route.getBackgroundColor(context),
                totalMinutes, localArrivalTimeSec, true,
                context.resources.getDimensionPixelSize(R.dimen.small)
            )
        departureTimeView.setText(formattedDepartureTime, TextView.BufferType.SPANNABLE)
        durationView.setText(formattedDuration, TextView.BufferType.SPANNABLE)
    }

    /**
     * Fills one of the three row layouts from itineraries[index], or hides the row when the list
     * has no entry for that index. The row is left untouched when the view is null or not a
     * ConstraintLayout.
     */
    private fun bindItinerary(view: View?, itineraries: Array<ScheduleItinerary>, index: Int) {
        if (view !is ConstraintLayout) {
            return
        }
        val itineraryConstraintLayout = view
        val constraintSet = ConstraintSet()
        // The set starts from the row's current constraints, and every visibility, alpha, margin
        // and connection change below is written into it. Nothing in the set takes effect until
        // applyTo at the end.
        constraintSet.clone(itineraryConstraintLayout)
        // The row is hidden when the index is past the end. For example, with 2 itineraries, index
        // 2 gives 1 < 2, so the third row is hidden.
        if (itineraries.size - 1 < index) {
            itineraryConstraintLayout.setVisibility(View.GONE)
        } else {
            val itinerary = itineraries[index]
            itineraryConstraintLayout.setVisibility(View.VISIBLE)
            // With neither a branch nor a trip short name there is no label to show, so the tinted
            // direction arrow takes its place. Otherwise the branch label is shown and the arrow
            // is hidden.
            if (TextUtils.isEmpty(itinerary.branch) && TextUtils.isEmpty(itinerary.tripShortName)) {
                constraintSet.setVisibility(R.id.branch, View.GONE)
                constraintSet.setVisibility(R.id.routeDirectionImg, View.VISIBLE)
                val arrow = view.findViewById<ImageView>(R.id.routeDirectionImg)
                if (arrow != null) {
                    arrow.setColorFilter(
                        route.getForegroundDetailColor(arrow.context),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            } else {
                val branch = view.findViewById<RoundedTextView?>(R.id.branch)
                constraintSet.setVisibility(R.id.branch, View.VISIBLE)
                if (branch != null) {
                    branch.setBackgroundColor(route.getForegroundDetailColor(branch.context))
                    // In dark mode the label text uses the route's background colour; otherwise it
                    // uses route.color for this context.
                    if (ThemeHelper.isDarkMode) {
                        branch.setTextColor(route.getBackgroundColor(itemView.context))
                    } else {
                        branch.setTextColor(route.color[branch.context])
                    }
                    // The trip short name is set in the bold typeface and the branch in the
                    // regular one.
                    branch.text = NumberFormatUtility.buildStyledPair(
                        itinerary.tripShortName,
                        itinerary.branch,
                        FontUtility.getBoldTypeface(branch.context),
                        FontUtility.getRegularTypeface(branch.context)
                    )
                }
                constraintSet.setVisibility(R.id.routeDirectionImg, View.GONE)
            }
            val wheelChairIcon =
                view.findViewById<ImageView>(R.id.scheduleItineraryWheelchairIcon)
            val wheelchairAccessibilityType = itinerary.getWheelchairAccessibilityType()
            this.bindWheelchairIcon(wheelChairIcon, wheelchairAccessibilityType, constraintSet)
            val headsign = view.findViewById<TextView>(R.id.headsign)
            this.bindHeadsign(headsign, itinerary.headsign, route, constraintSet)
            val departureTime = view.findViewById<TextView>(R.id.routeTime)
            val departureMinutes = view.findViewById<TextView>(R.id.routeMinutes)
            val realTimeSymbol = view.findViewById<RealTimeSymbol>(R.id.routeRealtimeSymbol)
            // When the direction shows an alert instead of an ETA, the times, the realtime symbol
            // and the row's wheelchair icon are hidden. The alert icon is pinned 2dp from the
            // parent's end, and its start constraint is cleared so it no longer depends on the
            // headsign.
            if (direction.isShowsAlertInsteadOfETA) {
                constraintSet.setVisibility(R.id.routeRealtimeSymbol, View.GONE)
                constraintSet.setVisibility(R.id.routeMinutes, View.GONE)
                constraintSet.setVisibility(R.id.routeTime, View.GONE)
                constraintSet.setVisibility(R.id.scheduleItineraryWheelchairIcon, View.GONE)
                this.bindAlertIcon(view, constraintSet)
                constraintSet.connect(
                    R.id.schedule_itinerary_alert, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END,
                    DimensionUtils.dpToPixelsInt(2, view.context)
                )
                constraintSet.clear(R.id.schedule_itinerary_alert, ConstraintSet.START)
            } else {
                // In the normal layout the alert sits between the headsign's end and the
                // wheelchair icon's start. It is visible only when the itinerary asks for an alert
                // on the headsign.
                constraintSet.connect(
                    R.id.schedule_itinerary_alert,
                    ConstraintSet.END,
                    R.id.scheduleItineraryWheelchairIcon,
                    ConstraintSet.START,
                    view.resources.getDimensionPixelSize(R.dimen.quarter_material_margin)
                )
                constraintSet.connect(R.id.schedule_itinerary_alert, ConstraintSet.START, R.id.headsign, ConstraintSet.END)
                if (itinerary.isShowsAlertOnHeadsign) {
                    this.bindAlertIcon(view, constraintSet)
                } else {
                    constraintSet.setVisibility(R.id.schedule_itinerary_alert, View.GONE)
                }
                constraintSet.setVisibility(R.id.routeRealtimeSymbol, View.VISIBLE)
                constraintSet.setVisibility(R.id.routeMinutes, View.VISIBLE)
                constraintSet.setVisibility(R.id.routeTime, View.VISIBLE)
                // The first row's departure time uses the subtitle dimension and later rows use
                // the large dimension.
                val departureTimeSize = if (index == 0) itemView.context.resources.getDimensionPixelSize(
                    R.dimen.subtitle
                ) else itemView.context.resources.getDimensionPixelSize(R.dimen.large)
                this.bindTimes(departureTime, departureMinutes, itinerary, departureTimeSize)
                // This is the base alpha for times that are not realtime: 0.6 when the route uses
                // white text, otherwise 0.4.
                var alpha: Float
                if (route.shouldUseWhiteAsTextColor()) {
                    alpha = 0.6f
                } else {
                    alpha = 0.4f
                }
                if (itinerary.isRealTime) {
                    // Realtime times are fully opaque unless the route is paywalled, in which case
                    // the route's paywall alpha is used.
                    alpha = if (route.getPaywallLimitType() != NearbyRoute.PaywallLimitType.PAYWALLED) 1.0f
                    else route.getPaywallAlpha().toFloat()
                    if (index != 0) {
                        // Only rows after the first get this margin: 8sp below the realtime symbol
                        // when the time is over 60, otherwise 4sp. For example, a time of 75 gives
                        // 8sp and a time of 12 gives 4sp.
                        if (itinerary.time.toInt() > 60) {
                            constraintSet.setMargin(
                                realTimeSymbol.id, ConstraintSet.BOTTOM,
                                DimensionUtils.spToPixelsInt(8, itemView.context)
                            )
                        } else {
                            constraintSet.setMargin(
                                realTimeSymbol.id, ConstraintSet.BOTTOM,
                                DimensionUtils.spToPixelsInt(4, itemView.context)
                            )
                        }
                    }
                    constraintSet.setVisibility(realTimeSymbol.id, View.VISIBLE)
                    realTimeSymbol.setColor(route.getForegroundDetailColor(realTimeSymbol.context))
                } else {
                    // INVISIBLE rather than GONE keeps the symbol's space in the layout.
                    constraintSet.setVisibility(R.id.routeRealtimeSymbol, View.INVISIBLE)
                }
                // The computed alpha is written only for routes that aren't paywalled. Paywalled
                // rows keep the times' alpha from the cloned set, and bind separately dims the row
                // as a whole.
                if (route.getPaywallLimitType() != NearbyRoute.PaywallLimitType.PAYWALLED) {
                    constraintSet.setAlpha(departureMinutes.id, alpha)
                    constraintSet.setAlpha(departureTime.id, alpha)
                }
            }
        }
        constraintSet.applyTo(view)
    }

    /**
     * Only the headsign's visibility goes into the given set; the text colour and text are set on
     * the view at once. An empty or null text hides the view once the set is applied. The colour
     * comes from the passed service, not from the route field.
     */
    private fun bindHeadsign(
        headsign: TextView, headsignText: CharSequence?, route: NearbyService,
        constraintSet: ConstraintSet
    ) {
        if (headsignText == null || headsignText.length == 0) {
            constraintSet.setVisibility(headsign.id, View.GONE)
        } else {
            constraintSet.setVisibility(headsign.id, View.VISIBLE)
            headsign.setTextColor(route.getForegroundDetailColor(headsign.context))
            headsign.text = headsignText
        }
    }

    private fun bindWheelchairIcon(
        wheelChairIcon: ImageView,
        wheelchairType: WheelchairAccessibilityType,
        constraintSet: ConstraintSet
    ) {
        // showsAccessibilityInfo must already be assigned, which bind does before calling this.
        // When it is false the icon is hidden whatever the accessibility type is.
        if (showsAccessibilityInfo) {
            constraintSet.setVisibility(wheelChairIcon.id, View.VISIBLE)
            wheelChairIcon.setImageResource(wheelchairType.getImageRes())
            wheelChairIcon.setColorFilter(
                route.getForegroundDetailColor(wheelChairIcon.context),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            constraintSet.setVisibility(wheelChairIcon.id, View.GONE)
        }
    }

    /**
     * The view must contain schedule_itinerary_alert, because the result of findViewById is used
     * without a null check. The icon is shown in the set at half alpha and tinted with the route's
     * detail colour.
     */
    private fun bindAlertIcon(view: View, constraintSet: ConstraintSet) {
        constraintSet.setVisibility(R.id.schedule_itinerary_alert, View.VISIBLE)
        val alertIcon = view.findViewById<ImageView>(R.id.schedule_itinerary_alert)
        alertIcon.setColorFilter(route.getForegroundDetailColor(view.context))
        constraintSet.setAlpha(R.id.schedule_itinerary_alert, 0.5f)
    }

    /**
     * direction, showsAccessibilityInfo and route are stored first because the helpers read them:
     * route for tinting, showsAccessibilityInfo in bindWheelchairIcon.
     */
    override fun bind(direction: RouteDirection, route: NearbyRoute, showAccessibilityInfo: Boolean) {
        this.direction = direction
        this.showsAccessibilityInfo = showAccessibilityInfo
        this.route = route
        // This set covers the header views of routeScheduleContainer; each row uses its own set
        // later.
        val constraintSet = ConstraintSet()
        constraintSet.clone(itemView.findViewById<ConstraintLayout>(R.id.routeScheduleContainer))
        // A direction headsign is shown with no top margin on the first row. Without one the
        // headsign is hidden and the first row gets a half material margin on top.
        if (!TextUtils.isEmpty(direction.stationCellStopDirectionHeadsign)) {
            this.bindHeadsign(
                itemView.findViewById(R.id.stopDirectionHeadsign),
                direction.stationCellStopDirectionHeadsign,
                route,
                constraintSet
            )
            constraintSet.setVisibility(
                itemView.findViewById<TextView>(R.id.stopDirectionHeadsign).id,
                itemView.findViewById<TextView>(R.id.stopDirectionHeadsign).getVisibility()
            )
            constraintSet.setAlpha(itemView.findViewById<TextView>(R.id.stopDirectionHeadsign).id, 0.4f)
            // Within one ConstraintSet the last write for an id wins, so this VISIBLE replaces the
            // visibility copied on the line above.
            constraintSet.setVisibility(itemView.findViewById<TextView>(R.id.stopDirectionHeadsign).id, View.VISIBLE)
            constraintSet.setMargin(
                itemView.findViewById<View>(R.id.scheduleItinerary1).id,
                ConstraintSet.TOP, 0
            )
        } else {
            constraintSet.setVisibility(itemView.findViewById<TextView>(R.id.stopDirectionHeadsign).id, View.GONE)
            constraintSet.setMargin(
                itemView.findViewById<View>(R.id.scheduleItinerary1).id,
                ConstraintSet.TOP,
                itemView.findViewById<View>(R.id.scheduleItinerary1)
                    .context.resources.getDimensionPixelSize(R.dimen.half_material_margin)
            )
        }
        val wheelchairIcon = itemView.findViewById<ImageView>(
            R.id.routeWheelchairIcon
        )
        val wheelchairAccessibilityType = direction.stop.getWheelchairAccessibilityType()
        this.bindWheelchairIcon(wheelchairIcon, wheelchairAccessibilityType, constraintSet)

        // These alpha writes replace any alpha set earlier in this set for the same ids, including
        // the 0.4 given to the stop direction headsign above.
        val paywallAlpha: Float = route.getPaywallAlpha()

        constraintSet.setAlpha(
            itemView.findViewById<ConstraintLayout>(
                R.id.routeScheduleContainer
            ).id,
            paywallAlpha
        )
        constraintSet.setAlpha(
            itemView.findViewById<TextView>(
                R.id.stopDirectionHeadsign
            ).id,
            paywallAlpha
        )
        constraintSet.setAlpha(
            itemView.findViewById<TextView>(
                R.id.noUpcomingDepartures
            ).id,
            paywallAlpha
        )
        constraintSet.setAlpha(
            itemView.findViewById<View>(
                R.id.scheduleItinerary1
            ).id,
            paywallAlpha
        )
        constraintSet.setAlpha(
            itemView.findViewById<View>(
                R.id.scheduleItinerary2
            ).id,
            paywallAlpha
        )
        constraintSet.setAlpha(
            itemView.findViewById<View>(
                R.id.scheduleItinerary3
            ).id,
            paywallAlpha
        )
        constraintSet.setAlpha(
            itemView.findViewById<TextView>(
                R.id.stopName
            ).id,
            paywallAlpha
        )
        constraintSet.setAlpha(
            itemView.findViewById<ImageView>(
                R.id.routeWheelchairIcon
            ).id,
            paywallAlpha
        )
        // The header set is applied here, before the stop name and the rows are bound; each row
        // then applies its own set.
        constraintSet.applyTo(itemView.findViewById<ConstraintLayout>(R.id.routeScheduleContainer))
        this.bindHeadsign(
            itemView.findViewById(R.id.stopName),
            direction.stop.name,
            route,
            constraintSet
        )
        val itineraries = direction.scheduleItineraries
        // With no itineraries, the empty-state text is made visible directly on the view and
        // filled through bindHeadsign. The three rows are then all hidden by bindItinerary's index
        // check.
        if (itineraries.size == 0) {
            itemView.findViewById<TextView>(R.id.noUpcomingDepartures)
                .setVisibility(View.VISIBLE)
            this.bindHeadsign(
                itemView.findViewById(R.id.noUpcomingDepartures),
                itemView.context.getString(R.string.no_upcoming_departures),
                route,
                constraintSet
            )
        } else {
            itemView.findViewById<TextView>(R.id.noUpcomingDepartures)
                .setVisibility(View.GONE)
        }
        // There are exactly three row views, bound to indices 0, 1 and 2. Itineraries past the
        // third are not shown.
        val itineraryView1 = itemView.findViewById<View>(
            R.id.scheduleItinerary1
        )
        this.bindItinerary(itineraryView1, itineraries, 0)
        val itineraryView2 = itemView.findViewById<View>(
            R.id.scheduleItinerary2
        )
        this.bindItinerary(itineraryView2, itineraries, 1)
        val itineraryView3 = itemView.findViewById<View>(
            R.id.scheduleItinerary3
        )
        this.bindItinerary(itineraryView3, itineraries, 2)
    }
}
