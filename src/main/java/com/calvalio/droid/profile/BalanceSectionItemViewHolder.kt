/*
 * Fills one RecyclerView row that shows a sharing system's balance. bind switches between the
 * balance text and a no-balance indicator, shows an optional subtitle, loads the feed logo, and
 * colours the row and its contents from the feed. Tapping the row builds a map layer from the same
 * feed and passes the item's first action to the overlay handler found by that layer's identifier.
 * create inflates the binding without attaching it to the parent, which RecyclerView requires.
 */
package com.calvalio.droid.profile

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.model.cpp.MapLayer
import com.calvalio.droid.shared.model.cpp.UserProfileSectionBalance
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.ImageType
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.BalanceCellBinding
import extensions.setOnClick

class BalanceSectionItemViewHolder(private val binding: BalanceCellBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: UserProfileSectionBalance, activity: TransitActivity) {
        // An empty balance string shows the no-balance view instead. The balance view becomes
        // INVISIBLE rather than GONE, so it still keeps its space in the layout.
        if (item.balance.isEmpty()) {
            binding.noBalance.visibility = View.VISIBLE
            binding.balance.visibility = View.INVISIBLE
        } else {
            // Both branches set both views because a recycled holder may still carry the
            // visibility from its previous item.
            binding.noBalance.visibility = View.GONE
            binding.balance.visibility = View.VISIBLE
            binding.balance.text = item.balance
        }
        if (!TextUtils.isEmpty(item.subtitle)) {
            SmartStringFormatter.setSmartText(item.subtitle, binding.updatedAt)
            binding.updatedAt.visibility = View.VISIBLE
        } else {
            binding.updatedAt.visibility = View.GONE
        }
        binding.logo.visibility = View.GONE
        // The logo is set up as a 21 dp monochrome image before loadIntoViews is called.
        val icon = IconRepository.of(item.sharingSystemFeed.logo)
        icon.setImageType(ImageType.MONO)
        icon.setSizeDp(21)
        icon.enableVisibilityToggle()
        icon.loadIntoViews(binding.logo)
        val color = item.sharingSystemFeed.color[activity]
        val textColor = item.sharingSystemFeed.textColor[activity]
        // The feed colour tints the row background. The feed text colour goes to every text and
        // icon view drawn on it.
        binding.root.background.setTint(color)
        binding.noBalance.setColorFilter(textColor)
        binding.balance.setTextColor(textColor)
        binding.updatedAt.setTextColor(textColor)
        binding.logo.setColorFilter(textColor)
        binding.root.setOnClick {
            // The layer and handler are built only when the row is tapped. The action runs with
            // the stats_profile string resource and two null arguments.
            val layer = MapLayer(item.sharingSystemFeed)
            val action = item.actions[0]
            val handler = MapBusinessService.getIdentifierOverlay(layer.identifier,
                    activity)
            handler.executeAction(action, layer, null, null, R.string.stats_profile)
        }
    }

    companion object {
        fun create(parent: ViewGroup): BalanceSectionItemViewHolder {
            val binding = BalanceCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BalanceSectionItemViewHolder(binding)
        }
    }
}
