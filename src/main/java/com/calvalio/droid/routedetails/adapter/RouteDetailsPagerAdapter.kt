package com.calvalio.droid.routedetails.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.calvalio.droid.routedetails.RouteDetailsPageView
import com.calvalio.droid.shared.model.cpp.RouteDetailsPage
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import io.reactivex.subjects.PublishSubject

/**
 * Pages of the route details header, one per direction. A tapped departure goes to
 * scheduleSubject and a tapped error banner's action to clickSubject.
 */
class RouteDetailsPagerAdapter(
    private val context: Context,
    pages: Array<RouteDetailsPage>,
    textColor: Int
) : PagerAdapter() {
    val scheduleSubject: PublishSubject<ScheduleViewItem> = PublishSubject.create()
    val clickSubject: PublishSubject<Long> = PublishSubject.create()
    private val views = ArrayList<RouteDetailsPageView>()

    init {
        updatePages(pages, textColor)
    }

    // Views are kept and rebound, so a page already in the pager shows the new data in place.
    fun updatePages(pages: Array<RouteDetailsPage>, textColor: Int) {
        val changed = views.size != pages.size
        while (views.size < pages.size) views.add(RouteDetailsPageView(context))
        while (views.size > pages.size) views.removeAt(views.size - 1)
        pages.forEachIndexed { i, page -> views[i].bind(page, textColor, scheduleSubject, clickSubject) }
        if (changed) notifyDataSetChanged()
    }

    fun getItemView(position: Int): View = views[position]

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, any: Any): Boolean = view === any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    override fun getItemPosition(any: Any): Int {
        val index = views.indexOf(any)
        return if (index == -1) POSITION_NONE else index
    }
}
