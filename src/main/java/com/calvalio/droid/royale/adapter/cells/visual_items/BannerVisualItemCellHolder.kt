/*
 * Puts a RoyaleBanner inside a recycler cell. The banner is created once per holder, centered with
 * 16dp side margins and attached to the item view in init. Each bindBanner call then only rebinds
 * its data.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.calvalio.droid.shared.model.cpp.royale.BannerVisualItem
import com.calvalio.droid.shared.ui.RoyaleBanner
import com.calvalio.droid.shared.util.dpToPixelsInt

class BannerVisualItemCellHolder(itemView: View) : BaseVisualItemViewHolder(itemView) {
    private val banner: RoyaleBanner = RoyaleBanner(itemView.context)

    init {
        val layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    gravity = Gravity.CENTER
                    // The dp margins are converted with the item's context, so the inset keeps the
                    // same physical size on any screen density.
                    rightMargin = 16.dpToPixelsInt(itemView.context)
                    leftMargin = 16.dpToPixelsInt(itemView.context)
                }
        // The banner is attached only when itemView is a FrameLayout; otherwise it is built but
        // never added to the cell.
        banner.layoutParams = layoutParams
        (itemView as? FrameLayout)?.addView(banner)
    }

    fun bindBanner(bannerVisualItem: BannerVisualItem) {
        super.bind(bannerVisualItem)
        banner.bindBanner(bannerVisualItem.banner)
    }
}
