/*
 * Builds a vertical route-detail page by clearing the layout and rebuilding it from a
 * RouteDetailsPage on each bind call. The page holds an optional service error banner, a reused
 * direction header, and inflated schedule cells grouped under optional date titles. Banner clicks
 * and schedule-cell events go into RxJava subjects supplied by the caller rather than being
 * handled here. getPageHeight measures whatever content the last bind produced, so callers can
 * size a container to it.
 */
package com.calvalio.droid.routedetails

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.ScheduleCellHolderBinding
import com.calvalio.CAL.R
import com.calvalio.droid.schedule.adapter.cells.ScheduleCellHolder
import com.calvalio.droid.shared.ui.RouteDirectionView
import com.calvalio.droid.shared.ui.SectionTitle
import androidx.core.content.ContextCompat

class RouteDetailsView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        orientation = VERTICAL
    }

    /**
     * Created once and added again on every bind. This works only because removeAllViews first
     * detaches it, since addView rejects a child that already has a parent.
     */
    private val routeDirectionView = RouteDirectionView(context)

    fun bindRouteDetails(
        route: com.calvalio.droid.shared.model.cpp.RouteDetailsPage,
        routeNumberTextColor: Int,
        routeNumberBgColor: Int,
        scheduleItemSubject: io.reactivex.subjects.Subject<com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem>,
        userPerformActionBannerSubject: io.reactivex.subjects.Subject<Long>
    ) {
        // Clearing first lets a bind be repeated without stacking duplicate rows.
        this.removeAllViews()

        val errorBanner = route.serviceErrorBanner
        val padding = resources.getDimensionPixelSize(R.dimen.five_o_padding)
        if (errorBanner != null) {
            val serviceErrorBanner = com.calvalio.droid.shared.ui.ServiceErrorBannerView(this.context)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(
                padding,
                resources.getDimensionPixelSize(R.dimen.route_direction_alert_margin_top),
                padding,
                resources.getDimensionPixelSize(R.dimen.route_direction_alert_margin_bottom),
            )
            serviceErrorBanner.layoutParams = layoutParams

            // Emits only when the banner carries a timestamp; the clicked view is ignored.
            serviceErrorBanner.setModel(errorBanner, { v ->
                if (errorBanner.timestamp != null) {
                    userPerformActionBannerSubject.onNext(errorBanner.timestamp!!)
                }
            })
            serviceErrorBanner.visibility = View.VISIBLE
            this.addView(serviceErrorBanner as View)
        }

        routeDirectionView.setDirection(
            route.headsign,
            "",
            route.stopName,
            routeNumberTextColor,
            routeNumberBgColor,
            route.accessibilityIcon
        )
        this.addView(routeDirectionView)

        // The header was built without layout params, so it gets LinearLayout's defaults on
        // addView. That is why the cast is only valid after the add.
        with(routeDirectionView.layoutParams as LinearLayout.LayoutParams) {
            topMargin = this@RouteDetailsView.context.resources.getDimensionPixelSize(R.dimen.route_direction_padding_top)
            leftMargin = this@RouteDetailsView.context.resources.getDimensionPixelSize(R.dimen.five_o_margin)
            rightMargin = this@RouteDetailsView.context.resources.getDimensionPixelSize(R.dimen.five_o_margin)
        }

        // With no sections, bottom padding and a closing separator end the page under the header.
        // Otherwise bottom padding is reset to 0, because a reused view may keep padding from an
        // earlier bind.
        if (route.scheduleItemSections.isEmpty()) {
            this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, padding)
            this.addView(createSeparator())
        } else {
            this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, 0)
        }

        if (route.scheduleItemSections.isNotEmpty()) {
            val firstHeaderDate = route.scheduleItemSections[0].headerDate
            // An untitled first section gets a separator above its cells. A titled one gets its
            // SectionTitle instead.
            if (firstHeaderDate.isEmpty()) {
                this.addView(createSeparator())
            }

            for (i in 0..route.scheduleItemSections.size - 1) {
                val section = route.scheduleItemSections[i]

                if (section.headerDate.isNotEmpty()) {
                    val sectionTitle = SectionTitle(this.context)
                    sectionTitle.setTitle(section)
                    this.addView(sectionTitle)
                }

                for (j in 0..section.scheduleItems.size - 1) {
                    val item = section.scheduleItems[j]

                    val inflater = LayoutInflater.from(this.context)
                    // Inflated with attachToRoot false so the cell receives this layout's params.
                    // It is added explicitly after its separator has been decided.
                    val binding = ScheduleCellHolderBinding.inflate(inflater, this, false)
                    val holder = ScheduleCellHolder(binding, scheduleItemSubject)
                    holder.bindItem(item)

                    // The last item before a titled section is marked
                    if (j == section.scheduleItems.size - 1 && i < route.scheduleItemSections.size - 1) {
                        // Example: with sections A (untitled, 3 items) and B ("Tomorrow", 2
                        // items), A's item at j=2, i=0 hides its separator because B's title
                        // follows. B's last item keeps its separator because B is the final
                        // section.
                        val nextHeaderDate = route.scheduleItemSections[i + 1].headerDate
                        if (nextHeaderDate.isNotEmpty()) {
                            holder.hideSeparator()
                        }
                    }
                    this.addView(binding.root)
                }
            }
        }

        // Set after all children are added, so it covers the whole rebuilt page.
        this.contentDescription = com.calvalio.droid.shared.util.SmartStringFormatter.getContentDescription(route.accessibilityLabel, this.context)
    }

    /**
     * Same as bindRouteDetails but takes the route-number text color from the text color resource.
     */
    fun bindRouteDetailsWithDefaultColor(
        route: com.calvalio.droid.shared.model.cpp.RouteDetailsPage,
        routeNumberBgColor: Int,
        scheduleItemSubject: io.reactivex.subjects.Subject<com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem>,
        userPerformActionBannerSubject: io.reactivex.subjects.Subject<Long>
    ) {
        bindRouteDetails(
            route,
            ContextCompat.getColor(this.context, R.color.text),
            routeNumberBgColor,
            scheduleItemSubject,
            userPerformActionBannerSubject
        )
    }

    fun getPageHeight(): Int {
        // Before layout the width is 0, so the screen width stands in. An exact width with an
        // unspecified height yields the full content height, not one clipped by the parent.
        val availableWidth = if (this.width > 0) this.width else resources.displayMetrics.widthPixels
        this.measure(
            View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return this.measuredHeight
    }

    private fun createSeparator(): View {
        val context = this.context
        val margin = context.resources.getDimensionPixelSize(R.dimen.five_o_margin)
        // A one-pixel hairline that spans the width, inset by the margin on both sides.
        val linearLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
        linearLayoutParams.setMargins(margin, 0, margin, 0)
        val view = View(context)
        view.layoutParams = linearLayoutParams
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.separator))
        return view
    }
}
