/*
 * Shows one route's details as a fixed list of four rows: summary at position 0, crowdsource
 * statistics at 1, favorite toggle at 2 and alerts at 3. Each position maps to a view type, and
 * the view type picks which holder is created and how it is bound. For the middle two rows the
 * view type numbers differ from the positions, so the two sets of constants must not be mixed. The
 * route and statistics are kept in fields that every bind reads.
 */
package app.profile.list

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.droid.profile.adapter.cell.AlertViewHolder
import com.calvalio.droid.profile.adapter.cell.FavoriteViewHolder
import com.calvalio.droid.profile.adapter.cell.RouteStatsViewHolder
import com.calvalio.droid.profile.adapter.cell.RouteViewHolder
import com.calvalio.droid.profile.viewmodel.SectionMode
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats
import androidx.core.graphics.ColorUtils
import kotlin.math.max

class RouteDetailAdapter(
  private var nearbyRoute: NearbyRoute,
  private var crowdsourceStats: CrowdsourceRouteStats?,
  private val crowdSourceMode: SectionMode,
  private val onFavoriteToggleListener: FavoriteViewHolder.FavoriteToggleListener,
  private val onAlertClickedListener: AlertViewHolder.AlertClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Uses the alerts view type as a position, which works only because alerts is both type 3 and
     * position 3.
     */
    fun refreshAlertItem() {
        notifyItemChanged(LIST_ITEM_ALERTS)
    }

    private val itemCount = 4

    /**
     * Replaces the route for later binds without notifying, so visible rows keep the old route
     * until they are rebound.
     */
    fun setRoute(route: NearbyRoute) {
        this.nearbyRoute = route
    }


    override fun getItemCount(): Int {
        return itemCount
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            LIST_ITEM_ROUTE_SUMMARY -> (holder as RouteViewHolder).bind(nearbyRoute)
            LIST_ITEM_FAVORITES -> (holder as FavoriteViewHolder).bindRoute(nearbyRoute)
            LIST_ITEM_CROWDSOURCE -> (holder as RouteStatsViewHolder).bind(nearbyRoute, crowdsourceStats, crowdSourceMode)
            LIST_ITEM_ALERTS -> (holder as AlertViewHolder).bindRoute(nearbyRoute)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            LIST_ITEM_ROUTE_SUMMARY -> RouteViewHolder.create(parent)
            LIST_ITEM_FAVORITES -> FavoriteViewHolder.create(parent, onFavoriteToggleListener)
            LIST_ITEM_CROWDSOURCE -> RouteStatsViewHolder.create(parent)
            LIST_ITEM_ALERTS -> AlertViewHolder.create(parent, onAlertClickedListener)
            else -> RouteViewHolder.create(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            POSITION_ROUTE_SUMMARY -> LIST_ITEM_ROUTE_SUMMARY
            POSITION_CROWDSOURCE -> LIST_ITEM_CROWDSOURCE
            POSITION_FAVORITES -> LIST_ITEM_FAVORITES
            else -> LIST_ITEM_ALERTS
        }
    }

    /**
     * Base holder that paints its row with the rounded button drawable, tinted slightly darker
     * than the route's light background color. SRC_IN keeps the drawable's shape and replaces its
     * color.
     */
    open class RouteBackgroundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bindRoute(route: NearbyRoute) {
            itemView.setBackgroundResource(com.calvalio.CAL.R.drawable.rounded_action_button)
            itemView.background.setColorFilter(darkenBackground(route), PorterDuff.Mode.SRC_IN)
        }

        /**
         * The array receives hue, saturation and lightness. Lightness drops by 0.06 and is clamped
         * at zero, so 0.50 becomes 0.44 and 0.03 becomes 0.
         */
        protected fun darkenBackground(route: NearbyRoute): Int {
            val hsv = FloatArray(3)

            ColorUtils.colorToHSL(route.backgroundColor.light, hsv)
            hsv[2] = max(hsv[2] - 6 / 100f, 0f)
            return ColorUtils.HSLToColor(hsv)
        }
    }

    companion object {
        private const val LIST_ITEM_ROUTE_SUMMARY = 0
        private const val LIST_ITEM_CROWDSOURCE = 2
        private const val LIST_ITEM_FAVORITES = 1
        private const val LIST_ITEM_ALERTS = 3

        private const val POSITION_ROUTE_SUMMARY = 0

        private const val POSITION_CROWDSOURCE = 1
        private const val POSITION_FAVORITES = 2
    }
}
