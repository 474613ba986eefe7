/*
 * Binds the rewards summary row: counts for bike rides, people helped and car rides, a total
 * points figure, and a redeem link. While the section is flagged as loading, the content is hidden
 * behind a spinner, and the first bind after loading fades the row in. When rewards are enabled,
 * each tile opens a map layer action for its feed, but only if the device is online at the moment
 * of the tap. When rewards are disabled, the tiles show placeholders and an offline message.
 */
package com.calvalio.droid.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.model.cpp.ActionType
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.MapLayerAction
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRewardsStats
import com.calvalio.droid.shared.util.TransitConnectivityManager
import com.calvalio.droid.shared.util.ViewAnimations

import java.text.NumberFormat

import app.touch.ViewUtils.startLoading

import app.ui.binding.RewardsViewBinding

import extensions.clicks

class RewardsViewHolder(private val binding: RewardsViewBinding) : RecyclerView.ViewHolder(binding.rootLayout) {
    private fun showMapLayer(type: ActionType, stats: UserProfileSectionRewardsStats) {
        // The host context must be a TransitActivity, because the cast below fails for any other
        // context.
        val feed = stats.feed
        MapBusinessService
            .getIdentifierOverlay(feed.identifier, binding.rootLayout.context as TransitActivity)
            .executeAction(MapLayerAction(type), MapLayer(feed), null, null, R.string.stats_profile)
    }

    // Clicks are ignored while the device is offline
    private fun setOnlineClickListener(view: View, type: ActionType, stats: UserProfileSectionRewardsStats) {
        view.clicks {
            if (TransitConnectivityManager.isConnected(view.context)) showMapLayer(type, stats)
        }
    }

    fun bind(item: UserProfileSectionRewardsStats) {
        val stats = item.stats
        val context = binding.rootLayout.context
        // The section's expanded flag is what marks it as still loading.
        if (item.expanded) {
            binding.rewardsCoinLayout.visibility = View.INVISIBLE
            binding.rewardsBikeItem.visibility = View.INVISIBLE
            binding.rewardsPeopleItem.visibility = View.INVISIBLE
            binding.rewardsCarItem.visibility = View.INVISIBLE
            binding.loadingSpinner.startLoading()
        } else if (binding.rewardsCoinLayout.visibility == View.INVISIBLE) {
            binding.loadingSpinner.visibility = View.GONE
            // rootLayout is the itemView, so hiding it first lets the 200 ms fade start from
            // nothing instead of briefly showing the content.
            binding.rootLayout.visibility = View.INVISIBLE
            binding.rewardsCoinLayout.visibility = View.VISIBLE
            binding.rewardsBikeItem.visibility = View.VISIBLE
            binding.rewardsPeopleItem.visibility = View.VISIBLE
            binding.rewardsCarItem.visibility = View.VISIBLE
            ViewAnimations.fadeIn(itemView, 200L)
        }
        when {
            !item.isEnabled -> {
                binding.rewardsBikeItem.showPlaceholder()
                binding.rewardsBikeItem.isClickable = false
                binding.rewardsPeopleItem.showPlaceholder()
                binding.rewardsPeopleItem.isClickable = false
                binding.rewardsCarItem.showPlaceholder()
                binding.rewardsCarItem.isClickable = false
                // Listeners from an earlier enabled bind are not removed here; only clickability
                // is turned off.
                binding.rewardsCoinLayout.isClickable = false
                binding.transitTotalCoins.text = "-"
                binding.redeemRewardsLink.text = context.getText(R.string.profile_stats_offline)
                binding.rewardsArrow.visibility = View.GONE
            }
            else -> {
                binding.rewardsBikeItem.setRewardsAmount(stats.bikeRidesCount)
                binding.rewardsBikeItem.apply { setOnlineClickListener(this, ActionType.INFO_BIKE_SHARE_RIDE, item) }
                binding.rewardsPeopleItem.setRewardsAmount(stats.peopleHelpedCount)
                binding.rewardsPeopleItem.apply { setOnlineClickListener(this, ActionType.INFO_HELPED_PEOPLE_GO, item) }
                binding.rewardsCarItem.setRewardsAmount(stats.carRidesCount)
                binding.rewardsCarItem.apply { setOnlineClickListener(this, ActionType.INFO_CAR_SHARE_RIDE, item) }
                binding.rewardsCoinLayout.apply { setOnlineClickListener(this, ActionType.REDEEM_REWARDS, item) }
                // NumberFormat follows the default locale, so 12345 shows as 12,345 in an English
                // locale and 12.345 in a German one.
                binding.transitTotalCoins.text = NumberFormat.getInstance().format(stats.totalPoints)
                binding.redeemRewardsLink.text = context.getText(R.string.profile_stats_redeem_button)
                binding.rewardsArrow.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): RewardsViewHolder {
            val binding = RewardsViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return RewardsViewHolder(binding)
        }
    }
}
