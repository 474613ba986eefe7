/*
 * Turns an array of schedule sections into one flat list of rows and reports events in those rows
 * through Rx streams. setSections rebuilds the rows. getItemViewType picks a view type from each
 * row's class, and for departures also from the list's size. onCreateViewHolder builds the
 * matching holder and onBindViewHolder fills it. Departure taps go out through itemSubject and
 * paywall actions through actionSubject; binding the paywall row or the end row emits on the two
 * flag subjects. expandedSubject is handed to every departures holder.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ScheduleHourCellHolderBinding
import app.ui.binding.ScheduleProgressCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.nearby.adapter.cell.RoyalePaywallCellHolder
import com.calvalio.droid.schedule.adapter.cells.ScrollListener
import com.calvalio.droid.schedule.adapter.cells.TripPlannerHelper
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.RoyalePaywall
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleItemSection
import com.calvalio.droid.shared.model.cpp.schedule.ScheduleViewItem
import com.calvalio.droid.shared.ui.SectionTitle
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The timetable of one schedule page: per section its date title, its Royale paywall cell and one cell
 * with all its departures, then a loading row at the end (view type 2) whose appearance asks for
 * more departures.
 */
class ScheduleAdapter(private val textColor: Colors) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds four kinds of entry, in the order setSections adds them per section: a
     * ScheduleItemSection for a title, a RoyalePaywall, a List of ScheduleViewItem for the
     * departures, and EndOfPage once after all sections.
     */
    private val rows = ArrayList<Any>()
    private val itemSubject = PublishSubject.create<ScheduleViewItem>()
    private val actionSubject = PublishSubject.create<Long>()
    private val paywallShownSubject = PublishSubject.create<Boolean>()
    private val endReachedSubject = PublishSubject.create<Boolean>()
    /**
     * A BehaviorSubject keeps its latest value, false at first, and gives it to each new
     * subscriber, so a holder subscribing after setExpanded still gets the current state.
     */
    private val expandedSubject = BehaviorSubject.createDefault(false)

    /**
     * Marks the last row; onBindViewHolder compares against it by identity, since only this one
     * instance exists.
     */
    private object EndOfPage

    fun itemClicks(): Observable<ScheduleViewItem> = itemSubject

    fun userActions(): Observable<Long> = actionSubject

    fun flagChanges(): Observable<Boolean> = paywallShownSubject

    /**
     * Emits true every time the end row is bound, including rebinds after setSections, so the same
     * page end can be reported more than once.
     */
    fun delayedScrolls(): Observable<Boolean> = endReachedSubject

    // Shows or hides the scheduled time beside each real-time departure.
    fun setExpanded(expanded: Boolean) {
        expandedSubject.onNext(expanded)
    }

    /**
     * Example: two dated sections with no paywall and 3 and 5 departures give five rows: title,
     * list of 3, title, list of 5, EndOfPage.
     */
    fun setSections(sections: Array<ScheduleItemSection>) {
        rows.clear()
        for (section in sections) {
            // An empty header date adds no title row; likewise a null paywall and an empty
            // departure array add nothing.
            if (section.headerDate.isNotEmpty()) rows.add(section)
            section.royalePaywall?.let { rows.add(it) }
            // toList copies the array into a new list, and that list's size later sets the row's
            // view type.
            if (section.scheduleItems.isNotEmpty()) rows.add(section.scheduleItems.toList())
        }
        // No sections, or only empty ones, leave the list empty with no end row, so no request for
        // more departures is emitted.
        if (rows.isNotEmpty()) rows.add(EndOfPage)
        // Any row may have changed kind, so the whole list is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    // A departures cell's type carries its row count, so a recycled cell always has enough rows.
    override fun getItemViewType(position: Int): Int = when (val row = rows[position]) {
        is ScheduleItemSection -> 0
        is RoyalePaywall -> 3
        EndOfPage -> 2
        else -> DEPARTURES + (row as List<*>).size
    }

    /**
     * A view type of 1005 comes from a row of five departures and builds a TripPlannerHelper sized
     * for five (1005 − 1000).
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> object : RecyclerView.ViewHolder(SectionTitle(parent.context)) {}
            2 -> ScrollListener(ScheduleProgressCellBinding.inflate(inflater, parent, false))
            // The paywall holder gets actionSubject, which userActions exposes to the screen.
            3 -> RoyalePaywallCellHolder(inflater.inflate(R.layout.cell_royale_paywall, parent, false), actionSubject)
            else -> TripPlannerHelper(
                ScheduleHourCellHolderBinding.inflate(inflater, parent, false),
                itemSubject,
                expandedSubject,
                viewType - DEPARTURES
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        when {
            row is ScheduleItemSection -> (holder.itemView as SectionTitle).setTitle(row)
            row is RoyalePaywall -> {
                // Its button hands the paywall's action to the screen (userActions).
                (holder as RoyalePaywallCellHolder).bind(row, true)
                // Emits on each bind, so scrolling the paywall back into view reports it again.
                paywallShownSubject.onNext(true)
            }
            row === EndOfPage -> {
                val context = holder.itemView.context
                (holder as ScrollListener).setColors(0, textColor.get(context))
                endReachedSubject.onNext(true)
            }
            else -> {
                // Only departure lists reach this branch, because setSections adds no other kind
                // of row.
                @Suppress("UNCHECKED_CAST")
                (holder as TripPlannerHelper).bindItems(row as List<ScheduleViewItem>)
            }
        }
    }

    private companion object {
        /**
         * Offset added to a departure count to form its view type. Because setSections never adds
         * an empty list, these types are always above 1000 and cannot collide with 0, 2 or 3.
         */
        const val DEPARTURES = 1000
    }
}
