/*
 * Route cell for adding or removing a favorite. bindRoute copies the route's favorite flag into
 * isFavorite; each tap flips that local flag, updates the label, then reports the new value to the
 * FavoriteToggleListener. The route object is not changed here, so a later rebind shows whatever
 * route.isFavorite() returns at that time.
 */
package com.calvalio.droid.profile.adapter.cell

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FavoriteViewCellBinding
import clicklisteners.setThrottledClickListener
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import app.profile.list.RouteDetailAdapter

class FavoriteViewHolder(
    private val binding: FavoriteViewCellBinding,
    private val listener: FavoriteToggleListener,
) : RouteDetailAdapter.RouteBackgroundViewHolder(binding.getRoot()) {
    /**
     * Local copy of the favorite state, changed only by bindRoute and by taps.
     */
    private var isFavorite = false

    override fun bindRoute(route: NearbyRoute) {
        super.bindRoute(route)

        this.isFavorite = route.isFavorite()

        binding.getRoot().setThrottledClickListener { v ->
            this@FavoriteViewHolder.isFavorite = !this@FavoriteViewHolder.isFavorite
            updateLabel()
            // Runs after updateLabel, so the label already shows the new state when the listener
            // is called.
            listener.onFavoriteToggled(v, this@FavoriteViewHolder.isFavorite)
        }
        binding.title.setTextColor(route.getTextColor(binding.title.getContext()))
        binding.imageView.setColorFilter(
            route.getTextColor(binding.imageView.getContext()),
            PorterDuff.Mode.SRC_ATOP,
        )

        // Sets the label from the bound state once at bind time; after that only taps change it.
        this.updateLabel()
    }

    private fun updateLabel() {
        binding.title.setText(
            if (this.isFavorite) R.string.remove_from_favorites else R.string.add_to_favorites,
        )
    }

    companion object Factory {
        fun create(
            parent: ViewGroup,
            onFavoriteToggleListener: FavoriteToggleListener,
        ): FavoriteViewHolder {
            val binding =
                FavoriteViewCellBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                )
            return FavoriteViewHolder(binding, onFavoriteToggleListener)
        }
    }

    interface FavoriteToggleListener {
        fun onFavoriteToggled(
            v: View,
            checked: Boolean,
        )
    }
}
