/*
 * Feeds a RecyclerView with nearby services laid out as active services, then a single null slot
 * shown as the inactive row, then inactive services. setData replaces the list at once. swap
 * builds the same layout on a background coroutine, diffs it against the current list and applies
 * it on the main thread. updateItem replaces one entry matched by idRef. Binding picks a cell by
 * the item's runtime type and hands most cells the shared actionSubject, so their actions reach
 * actionObservable, while the inactive row reports toggles through toggleObservable. While
 * attached, the adapter listens on EventBus and keeps the attached holders, so hidden-status
 * events can refresh visible cells.
 */
package com.calvalio.droid.nearby.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RideshareCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.nearby.adapter.cell.InactiveCellHolder
import com.calvalio.droid.nearby.adapter.cell.NearbyRideshareCell
import com.calvalio.droid.nearby.adapter.cell.NearbyServiceCellHolder
import com.calvalio.droid.nearby.adapter.cell.RouteCellHolder
import com.calvalio.droid.nearby.adapter.cell.RoyalePaywallCellHolder
import com.calvalio.droid.nearby.adapter.cell.SharingSystemCellHolder
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyRoyalePaywall
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems
import com.calvalio.droid.shared.util.DimensionUtils
import events.HiddenStatusEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import preferences.AppPreferences

class RouteRecyclerAdapter(showAccessibilityInfo: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * True whenever the latest data carried an inactive array, even an empty one. It is passed to
     * the inactive row.
     */
    private var hasInactive = false
    /**
     * Applied only to the last row. The setter rebinds every row, but only when the value changes.
     */
    var bottomPadding = 0
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }
    /**
     * Holders currently on screen, kept in step by onViewAttachedToWindow and
     * onViewDetachedFromWindow.
     */
    val attachedHolders: MutableList<RecyclerView.ViewHolder> = ArrayList()
    /**
     * Stays -1 until a route with more than one direction is bound. It is then fixed to that
     * position and never reset by this class.
     */
    private var swipeTutorialPosition = -1
    /**
     * Writes lock this list because swap diffs against it off the main thread.
     */
    private val items: MutableList<NearbyService?> = ArrayList()
    /**
     * Highest route position bound in this adapter's lifetime. It lets recordMaxNearby skip
     * preference reads for rows already seen.
     */
    private var maxSeenIndex = -1

    // Shared with every route cell
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Given to the sharing-system, rideshare and route cells on bind. Callers see it only as
     * actionObservable.
     */
    private val actionSubject = PublishSubject.create<Pair<NearbyService, Int>>()
    /**
     * Given to each inactive row when it is created.
     */
    private val toggleSubject = PublishSubject.create<Boolean>()

    val actionObservable: Observable<Pair<NearbyService, Int>>
        get() = actionSubject

    val toggleObservable: Observable<Boolean>
        get() = toggleSubject

    /**
     * Starts as an active, empty Job, so the first swap's cancel has nothing to stop.
     */
    private var swapJob: Job = Job()
    val scope = CoroutineScope(Dispatchers.Default)

    var showAccessibilityInfo: Boolean = showAccessibilityInfo
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    init {
        TransitApp.getComponent().inject(this)
        // In the pool handed to route cells, view type 0 keeps at most 15 recycled views.
        viewPool.setMaxRecycledViews(0, 15)
    }

    /**
     * Only attached holders that are NearbyServiceCellHolder are touched. Off-screen cells are
     * left alone.
     */
    private fun refreshCells() {
        for (holder in attachedHolders) {
            if (holder is NearbyServiceCellHolder<*>) {
                holder.fadeOutPagination()
            }
        }
    }

    /**
     * Example: maxSeenIndex 3 and a bind at position 5 with stored index 4 and stored distance 800
     * for a route of distance 600. Index 5 is saved, but the distance is not. The two maxima are
     * tracked apart, so they may come from different rows.
     */
    private fun recordMaxNearby(route: NearbyRoute, position: Int, context: Context) {
        if (position <= maxSeenIndex) return
        maxSeenIndex = position

        val preferences = AppPreferences.preferences(context)
        val maxSeenPosition = preferences.getInt("max_nearby_index", 0)
        val maxSeenDistance = preferences.getInt("max_nearby_distance", 0)

        if (position > maxSeenPosition) {
            preferences.edit().putInt("max_nearby_index", position).apply()
        }

        if (route.distance > maxSeenDistance) {
            preferences.edit().putInt("max_nearby_distance", route.distance).apply()
        }
    }

    /**
     * Example: 3 routes and null inactive give 4 items with the separator last, and hasInactive
     * becomes false. The list always ends up with at least the separator.
     */
    fun setData(routes: Array<NearbyService>?, inactiveRoutes: Array<NearbyService>?) {
        hasInactive = inactiveRoutes != null
        synchronized(items) {
            items.clear()
            routes?.let { items.addAll(it) }
            // The null entry is the separator that getItemViewType maps to INACTIVE_TYPE.
            items.add(null)
            inactiveRoutes?.let { items.addAll(it) }
        }
        notifyDataSetChanged()
    }

    fun getItem(i: Int): NearbyService? = items[i]

    override fun getItemCount(): Int = items.size

    /**
     * The null separator hashes to 0.
     */
    override fun getItemId(i: Int): Long = items[i].hashCode().toLong()

    override fun getItemViewType(i: Int): Int {
        // The when takes the first branch that matches, so the order of the is-checks decides the
        // type of any item that fits more than one.
        return when (val item = items[i]) {
            null -> INACTIVE_TYPE
            is NearbySimpleItems -> SIMPLE_TYPE
            is NearbyRideshare -> NEARBY_RIDESHARE_TYPE
            is NearbyRoyalePaywall -> NEARBY_ROYALE_PAYWALL
            is NearbyRoute -> NEARBY_TYPE
            else -> throw UnsupportedOperationException("type not supported : $item")
        }
    }

    /**
     * This leaves no separator, so the next swap takes its empty-list path through setData.
     */
    fun clear() {
        synchronized(items) {
            items.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the first entry whose idRef matches. An unknown idRef is ignored, and an equal item
     * causes no rebind.
     */
    fun updateItem(service: NearbyService?) {
        service ?: return
        synchronized(items) {
            val ids = items.map { item -> item?.idRef ?: 0L }
            val position = ids.indexOf(service.idRef)
            if (position != -1 && items[position] != service) {
                items[position] = service
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Builds the same active, null, inactive layout as setData. When the current list is empty, it
     * falls back to setData on the main thread without a diff.
     */
    fun swap(routes: Array<NearbyService>?, inactiveRoutes: Array<NearbyService>?) {
        // Cancelling stops an earlier swap that hasn't finished. Its main-thread update is a child
        // of swapJob and is cancelled with it unless it has already started.
        swapJob.cancel()
        swapJob = scope.launch {
            val items = mutableListOf<NearbyService?>()
            routes?.let { items.addAll(routes) }
            items.add(null)
            inactiveRoutes?.let { items.addAll(inactiveRoutes) }

            // Holding the lock during calculateDiff stops updateItem or clear from changing the
            // old list while it is being compared.
            synchronized(this@RouteRecyclerAdapter.items) {
                if (this@RouteRecyclerAdapter.items.isEmpty()) {
                    launch(Dispatchers.Main) {
                        setData(routes, inactiveRoutes)
                    }
                } else {
                    val diffCallback = NearbyServiceDiffCallback(this@RouteRecyclerAdapter.items, items)
                    val diffUtilResult = DiffUtil.calculateDiff(diffCallback)

                    launch(Dispatchers.Main) {
                        hasInactive = inactiveRoutes != null
                        // The list swap and dispatchUpdatesTo run together under the lock, so the
                        // notifications match the contents RecyclerView reads next.
                        synchronized(this@RouteRecyclerAdapter.items) {
                            this@RouteRecyclerAdapter.items.clear()
                            this@RouteRecyclerAdapter.items.addAll(items)
                            diffUtilResult.dispatchUpdatesTo(this@RouteRecyclerAdapter)
                        }
                    }
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // EventBus throws if a subscriber registers twice, so attaching to a second RecyclerView
        // must skip this step.
        EventBus.getDefault().apply {
            if (!isRegistered(this@RouteRecyclerAdapter)) {
                register(this@RouteRecyclerAdapter)
            }
        }
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only the first row gets 4dp of top padding. Every other row has its padding reset to 0,
        // because holders are reused.
        val padding = if (position == 0) {
            DimensionUtils.dpToPixelsInt(4, holder.itemView.context)
                .also { holder.itemView.clipToOutline = false }
        } else 0

        holder.itemView.setPadding(0, padding, 0, 0)

        val nearbyService = items[position]
        // nextNearbyService is null both after the last row and when the next item is the
        // separator.
        val hasNext = itemCount > position + 1
        val nextNearbyService = if (hasNext) items[position + 1] else null

        // setPadding sets all four sides, so a row that is both first and last keeps only this
        // bottom padding.
        if (position == itemCount - 1 && bottomPadding > 0) {
            holder.itemView.setPadding(0, 0, 0, bottomPadding)
            holder.itemView.clipToOutline = false
        }

        // The count includes the separator. For example, position 0 of 5 items gives 1 and 5.
        val accessibilityLabel = holder.itemView.context.getString(
            R.string.android_nearby_accessibility_count,
            position + 1,
            items.size
        )

        if (holder is InactiveCellHolder) {
            holder.bind(
                if (position > 1) items[position - 1] else null,
                nextNearbyService,
                hasInactive
            )
        } else if (holder is SharingSystemCellHolder) {
            holder.bind(
                nearbyService as NearbySimpleItems?,
                nextNearbyService,
                actionSubject,
                accessibilityLabel,
                TransitLib.shouldShowNearbyCellSwipeIndicator()
            )
        } else if (holder is NearbyRideshareCell) {
            holder.bind(
                nearbyService as NearbyRideshare,
                nextNearbyService,
                actionSubject,
                accessibilityLabel,
                TransitLib.shouldShowNearbyCellSwipeIndicator()
            )
        } else if (holder is RoyalePaywallCellHolder) {
            holder.bind(nearbyService as NearbyRoyalePaywall, false)
        } else if (holder is RouteCellHolder) {
            // The tutorial row is chosen by bind order, so it is the first multi-direction route
            // bound, not always the lowest index.
            if (swipeTutorialPosition == -1) {
                if ((nearbyService as NearbyRoute).directions.size > 1) {
                    swipeTutorialPosition = position
                }
            }

            val showSwipeTutorial =
                swipeTutorialPosition == position && TransitLib.shouldShowNearbyCellSwipeTutorial()
            holder.bind(
                nearbyService as NearbyRoute,
                nextNearbyService,
                actionSubject,
                showSwipeTutorial,
                TransitLib.shouldShowNearbyCellSwipeIndicator(),
                showAccessibilityInfo,
                accessibilityLabel
            )
            // Only route rows feed the seen-position and seen-distance records.
            recordMaxNearby(nearbyService, position, holder.itemView.context)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeHiddenStatus(event: HiddenStatusEvent) {
        // Once the swipe indicator is no longer shown, visible cells fade out their pagination.
        if (!TransitLib.shouldShowNearbyCellSwipeIndicator()) {
            refreshCells()
        }

        if (TransitLib.shouldShowNearbyCellSwipeTutorial()) {
            // This rebinds the tutorial row so it picks up the current tutorial flag.
            notifyItemChanged(swipeTutorialPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            INACTIVE_TYPE -> InactiveCellHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.route_inactive, parent, false
                ), toggleSubject
            )

            SIMPLE_TYPE -> SharingSystemCellHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.cell_sharing_system, parent, false)
            )

            NEARBY_RIDESHARE_TYPE -> NearbyRideshareCell(
                RideshareCellBinding.inflate(
                    LayoutInflater.from(context), parent, false
                )
            )
            NEARBY_ROYALE_PAYWALL -> RoyalePaywallCellHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.cell_royale_paywall, parent, false)
            )
            else -> RouteCellHolder(
                LayoutInflater.from(context).inflate(R.layout.cell_nearby, parent, false),
                viewPool
            )
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Pairs with the registration in onAttachedToRecyclerView.
        EventBus.getDefault().unregister(this)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // This feeds attachedHolders for refreshCells.
        attachedHolders.add(holder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        attachedHolders.remove(holder)
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * The view type ids returned by getItemViewType and read back in onCreateViewHolder.
     */
    private companion object {
        const val INACTIVE_TYPE = 0
        const val SIMPLE_TYPE = 3
        const val NEARBY_TYPE = 4
        const val NEARBY_RIDESHARE_TYPE = 8
        const val NEARBY_ROYALE_PAYWALL = 9
    }
}
