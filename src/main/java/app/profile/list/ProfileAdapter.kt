/*
 * Feeds the profile screen's RecyclerView from a mixed list of section models that ListAdapter
 * diffs. getItemViewType maps each model class to an integer, onCreateViewHolder turns that
 * integer into a holder, and onBindViewHolder binds by checking the item's class and the holder's
 * class together. setPlacemark uses the same integers, so renumbering one place means changing all
 * of them. Listeners and the placemark are kept in fields and only applied at bind time.
 */
package app.profile.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.profile.ProfileTicketItem
import app.profile.TransitLinesEmptyState
import com.calvalio.droid.profile.BalanceSectionItemViewHolder
import com.calvalio.droid.profile.ProfileRoyaleViewHolder
import com.calvalio.droid.profile.ProfileScreen
import com.calvalio.droid.profile.ProfileSectionItemViewHolder
import com.calvalio.droid.profile.ProfileShowLinesViewHolder
import com.calvalio.droid.profile.ProfileTitleViewHolder
import com.calvalio.droid.profile.RewardsViewHolder
import com.calvalio.droid.profile.SpacerViewHolder
import com.calvalio.droid.profile.StatisticsViewHolder
import com.calvalio.droid.profile.TicketingViewHolder
import com.calvalio.droid.profile.viewmodel.UserProfileSectionTitleModel
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.TransitAccountSectionItem
import com.calvalio.droid.shared.model.cpp.UserProfileSectionBalance
import com.calvalio.droid.shared.model.cpp.UserProfileSectionHelpedRiders
import com.calvalio.droid.shared.model.cpp.UserProfileSectionItem
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRewardsStats
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRoyale
import com.calvalio.droid.shared.model.cpp.UserProfileShowMoreItem

class ProfileAdapter(private val screen: ProfileScreen) : ListAdapter<Any, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<Any>() {
        /**
         * Items of different classes never have equal contents. Otherwise equals decides, so a
         * class without value equality reports a change for each new instance and its row is
         * rebound.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem::class != newItem::class) {
                return false
            }

            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem::class != newItem::class) {
                return false
            }

            // Section items showing a route are matched by the route's global id
            val oldRoute = (oldItem as? UserProfileSectionItem)?.route
            val newRoute = (newItem as? UserProfileSectionItem)?.route

            return when {
                oldRoute != null && newRoute != null ->
                    oldRoute.globalRouteID == newRoute.globalRouteID
                // Any old and new instance of one of these classes counts as the same row, so that
                // row updates in place instead of being removed and reinserted. Other classes fall
                // back to comparing hash codes.
                oldItem is UserProfileSectionRewardsStats ||
                  oldItem is UserProfileSectionHelpedRiders ||
                  oldItem is TransitLinesEmptyState ||
                  oldItem is TransitAccountSectionItem ||
                  oldItem is UserProfileShowMoreItem ||
                  oldItem is UserProfileSectionBalance ||
                  oldItem is UserProfileSectionRoyale -> {
                    true
                }
                else -> oldItem.hashCode() == newItem.hashCode()
            }
        }
    }
) {
    // Both listeners are copied into holders only at bind time, so replacing one affects only rows
    // bound afterwards.
    private var statisticsListener: StatisticsViewHolder.StatsClickListener? = null
    private var royaleListener: ProfileRoyaleViewHolder.OnButtonClickListener? = null
    // Passed to section-item rows (view type 3) when they bind; null is passed through as is.
    private var placemark: Placemark? = null

    // Stores the placemark and asks for a rebind of every row whose view type is 3, the
    // UserProfileSectionItem rows that receive it. For example, with five rows where positions 1
    // and 3 are section items, only those two are notified.
    fun setPlacemark(placemark: Placemark?) {
        this.placemark = placemark
        if (itemCount <= 0) {
            return
        }

        for (i in 0 until itemCount) {
            if (getItemViewType(i) == 3) {
                notifyItemChanged(i)
            }
        }
    }

    init {
        // With stable ids off, RecyclerView matches rows by position and diff results, not by
        // getItemId.
        setHasStableIds(false)
    }

    fun setRoyaleListener(listener: ProfileRoyaleViewHolder.OnButtonClickListener?) {
        royaleListener = listener
    }

    // Position 0 always reports id 0. Any other position reports the item's hashCode widened to
    // Long, so equal items share an id.
    override fun getItemId(position: Int): Long {
        return if (position == 0) 0 else getItem(position).hashCode().toLong()
    }

    // Numbering must match onCreateViewHolder. Unrecognised classes get -1, which creates a title
    // holder that onBindViewHolder then leaves unbound.
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is UserProfileSectionHelpedRiders -> 0
            is UserProfileSectionTitleModel -> 1
            is TransitLinesEmptyState -> 2
            is UserProfileSectionItem -> 3
            is ProfileTicketItem -> 4
            is UserProfileSectionRewardsStats -> 5
            is UserProfileSectionBalance -> 6
            is UserProfileSectionRoyale -> 7
            is UserProfileShowMoreItem -> 8
            else -> -1
        }
    }

    fun setStatisticsListener(listener: StatisticsViewHolder.StatsClickListener?) {
        statisticsListener = listener
    }

    // Each branch binds only when the holder has the expected class, and most also need the
    // screen's activity to be a TransitActivity; otherwise the holder keeps what it last showed.
    // TransitLinesEmptyState has no branch, so its spacer row is never bound.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activity = screen.activity

        when (val item = getItem(position)) {
            is UserProfileSectionHelpedRiders -> {
                if (holder is StatisticsViewHolder && activity is TransitActivity) {
                    holder.bind(item, activity)
                    holder.setListener(statisticsListener)
                }
            }
            is UserProfileSectionRewardsStats -> {
                if (holder is RewardsViewHolder) {
                    holder.bind(item)
                }
            }
            is UserProfileSectionTitleModel -> {
                if (holder is ProfileTitleViewHolder) {
                    holder.bind(item)
                }
            }
            is UserProfileSectionItem -> {
                if (holder is ProfileSectionItemViewHolder && activity is TransitActivity) {
                    holder.bind(item, screen, activity, placemark)
                }
            }
            is ProfileTicketItem -> {
                if (holder is TicketingViewHolder && activity is TransitActivity) {
                    holder.bind(item, activity)
                }
            }
            is UserProfileSectionBalance -> {
                if (holder is BalanceSectionItemViewHolder && activity is TransitActivity) {
                    holder.bind(item, activity)
                }
            }
            is UserProfileSectionRoyale -> {
                if (holder is ProfileRoyaleViewHolder && activity is TransitActivity) {
                    holder.bind(item)
                    // Assigned after bind, so a recycled holder ends up with the adapter's current
                    // listener, even when that is null.
                    holder.listener = royaleListener
                }
            }
            is UserProfileShowMoreItem -> {
                if (holder is ProfileShowLinesViewHolder) {
                    holder.bind(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any unknown type, such as -1, falls back to a title holder.
        return when (viewType) {
            0 -> StatisticsViewHolder.create(parent)
            1 -> ProfileTitleViewHolder.create(parent, screen)
            2 -> SpacerViewHolder.create(parent)
            3 -> ProfileSectionItemViewHolder.create(parent)
            4 -> TicketingViewHolder.create(parent)
            5 -> RewardsViewHolder.create(parent)
            6 -> BalanceSectionItemViewHolder.create(parent)
            7 -> ProfileRoyaleViewHolder.create(parent, screen)
            8 -> ProfileShowLinesViewHolder.create(parent, screen)
            else -> ProfileTitleViewHolder.create(parent, screen)
        }
    }
}
