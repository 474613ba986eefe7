package com.calvalio.droid.routedetails

import android.content.Context
import android.widget.FrameLayout
import com.calvalio.droid.shared.model.cpp.RouteDetailsPage
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import io.reactivex.subjects.Subject

/**
 * One direction of the route details header pager: the direction's headsign, stop, error banner
 * and departures, drawn by a RouteDetailsView.
 */
class RouteDetailsPageView(context: Context) : FrameLayout(context) {
    private val routeDetailsView = RouteDetailsView(context)

    init {
        addView(routeDetailsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The height this page needs at its current width; the header grows or shrinks the pager
     * toward it while a swipe is in progress.
     */
    val pageHeight: Int
        get() {
            measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            return measuredHeight
        }

    fun bind(
        page: RouteDetailsPage,
        textColor: Int,
        scheduleSubject: Subject<ScheduleViewItem>,
        bannerSubject: Subject<Long>
    ) {
        routeDetailsView.bindRouteDetails(page, textColor, textColor, scheduleSubject, bannerSubject)
    }
}
