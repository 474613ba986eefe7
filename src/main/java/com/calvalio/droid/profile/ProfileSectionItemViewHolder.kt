/*
 * Binds one profile list row in a shared route cell, either as a sharing-service row built from a
 * feed or as a route row built from a profile section item. The instance bind uses the level-2
 * background color and passes no separate feed. The companion bind can also be called directly
 * with a feed and no item. Colors start from the given background and white text, and only light
 * mode swaps in the feed's or route's own colors. create inflates the binding without attaching it
 * to the parent, so the RecyclerView can attach it later.
 */
package com.calvalio.droid.profile

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calvalio.CAL.R
import com.calvalio.droid.profile.viewmodel.SectionMode
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.SharingSystemFeed
import com.calvalio.droid.shared.model.cpp.UserProfileSectionItem
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ThemeHelper

import app.ui.binding.RouteCellBinding

import extensions.clicks

import androidx.core.content.ContextCompat

class ProfileSectionItemViewHolder(private val binding: RouteCellBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(
        item: UserProfileSectionItem,
        screen: ProfileScreen,
        activity: TransitActivity,
        placemark: Placemark?,
    ) {
        val background = ContextCompat.getColor(itemView.context, R.color.background_level_2)
        Companion.bind(binding, item, null, screen, activity, background, placemark)
    }

    companion object {
        fun bind(
            binding: RouteCellBinding,
            item: UserProfileSectionItem?,
            sharingFeed: SharingSystemFeed?,
            screen: ProfileScreen,
            activity: TransitActivity,
            background: Int,
            placemark: Placemark?,
        ) {
            // An item always supplies its own feed, even when that feed is absent
            val feed = if (item != null) item.sharingFeed else sharingFeed
            val context = binding.root.context
            var backgroundColor = background
            var foregroundColor = ContextCompat.getColor(context, R.color.white)
            // A row is drawn as a service only when there is no route. If both item and feed are
            // null, neither branch runs and the cell keeps whatever an earlier bind left on it.
            if (item?.route == null && feed != null) {
                // Sharing service row
                if (!ThemeHelper.isDarkMode) {
                    backgroundColor = feed.color.get(context)
                    foregroundColor = feed.textColor.get(context)
                }
                val cell = binding.cell
                cell.setColor(backgroundColor)
                cell.setTint(foregroundColor)
                cell.setServiceName(feed.logo, feed.name, feed.color.get(context), 28)
                cell.bind(activity, feed, placemark)
                cell.setListener(screen)
                // Badge, alert subscription, icon and rank are reset here because the cell may be
                // recycled from a route row that set them.
                cell.setBadgeCount(0)
                cell.setAlertSubscription(NearbyRoute.AlertSubscriptionType.NEVER)
                cell.setIconVisible(false)
                cell.updateContentDescription()
                cell.hideRank()
            } else if (item != null) {
                val cell = binding.cell
                cell.setBadgeCount(item.position)
                cell.setAlertSubscription(item.alertSubscription)
                cell.setIconVisible(item.favorite)
                cell.bind(activity, null, placemark)
                item.route?.let { route ->
                    if (!ThemeHelper.isDarkMode) {
                        backgroundColor = route.color.get(activity)
                        // Opaque ARGB colors have the top bit set and so are negative as an Int;
                        // for example, 0xFF000000 is -16777216. A text color of zero or above
                        // leaves the default white.
                        if (route.getTextColor(activity) < 0) foregroundColor = route.getTextColor(activity)
                    }
                    cell.setColor(backgroundColor)
                    cell.setTint(foregroundColor)
                    cell.setRoute(route)
                    cell.updateContentDescription()
                }
                val stats = item.routeStats
                // Show the rank only for the selected period and only if the user helped someone
                when {
                    // This branch matches only when a rank was actually set. If the helped check
                    // fails, evaluation falls through to the later branches, which end by clearing
                    // the rank with -1.
                    stats != null && item.mode == SectionMode.LIFETIME && stats.periodStats.didHelpUsers().also { didHelp ->
                        if (didHelp) {
                            binding.cell.setRank(stats.periodStats.rank)
                        }
                        didHelp
                    } -> Unit
                    stats != null && item.mode == SectionMode.MONTHLY && stats.overallStats.didHelpUsers() -> binding.cell.setRank(stats.overallStats.rank)
                    else -> binding.cell.setRank(-1)
                }
                // The click passes item.route unchanged, including null when the item has no
                // route. This listener is installed only on item rows; service rows rely on
                // setListener(screen).
                binding.cell.clicks {
                    AnalyticUtility.getInstance(it.context).trackNearbyService(R.string.stats_profile, R.string.stats_profile_tap_service, item.route)
                    TransitApp.getComponent().screenNavigator().showRouteProfile(item.route, item.routeStats, item.mode)
                }
            }
        }

        fun create(parent: ViewGroup): ProfileSectionItemViewHolder {
            val binding = RouteCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ProfileSectionItemViewHolder(binding)
        }
    }
}
