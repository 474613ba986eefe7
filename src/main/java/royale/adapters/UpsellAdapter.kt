/*
 * Renders an upsell screen from a mixed list of visual items in a RecyclerView. getItemViewType
 * maps each item class to a number, and onCreateViewHolder builds a matching holder from a layout
 * or from a plain FrameLayout or LinearLayout. onBindViewHolder checks the item's class again
 * before binding. Button, button-row, switch, subscription-product and feature cells pass user
 * actions to the one LongValueListener held in clickListener, and all but the subscription cell
 * copy it when they bind.
 */
package royale.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.UpsellFeatureCellBinding
import com.calvalio.CAL.R
import com.calvalio.droid.royale.adapter.cells.visual_items.BannerVisualItemCellHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.BlankViewHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.ButtonRowVisualItemCellHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.ButtonVisualItemCellHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.FeatureVisualItemCellHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.LongValueListener
import com.calvalio.droid.royale.adapter.cells.visual_items.RoyaleHeaderViewHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.SpinnerViewHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.SubscriptionProductsViewHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.SwitchVisualItemCellHolder
import com.calvalio.droid.royale.adapter.cells.visual_items.TextImageViewHolder
import com.calvalio.droid.shared.model.cpp.royale.BannerVisualItem
import com.calvalio.droid.shared.model.cpp.royale.ButtonRowVisualItem
import com.calvalio.droid.shared.model.cpp.royale.ButtonVisualItem
import com.calvalio.droid.shared.model.cpp.royale.FeatureSectionVisualItem
import com.calvalio.droid.shared.model.cpp.royale.ImageVisualItem
import com.calvalio.droid.shared.model.cpp.royale.RoyaleHeaderVisualItem
import com.calvalio.droid.shared.model.cpp.royale.SeparatorVisualItem
import com.calvalio.droid.shared.model.cpp.royale.SpinnerVisualItem
import com.calvalio.droid.shared.model.cpp.royale.SubscriptionProduct
import com.calvalio.droid.shared.model.cpp.royale.SubscriptionProductsVisualItem
import com.calvalio.droid.shared.model.cpp.royale.SwitchVisualItem
import com.calvalio.droid.shared.model.cpp.royale.TextVisualItem
import com.calvalio.droid.shared.model.cpp.royale.VisualItem
import com.calvalio.droid.shared.ui.SubscriptionProductButton

private class UpsellAdapterDiffUtil : DiffUtil.ItemCallback<Any>() {
	/**
	 * Two items count as the same whenever their classes match; equals then decides whether the
	 * row rebinds.
	 */
	override fun areItemsTheSame(
		old: Any,
		new: Any
	) = old::class == new::class

	override fun areContentsTheSame(
		old: Any,
		new: Any
	) = old == new
}

class UpsellAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(UpsellAdapterDiffUtil()) {
	private var clickListener: LongValueListener? = null

	init {
		setHasStableIds(true)
	}

	/**
	 * Returns a full-width, content-height LinearLayout with the given orientation;
	 * onCreateViewHolder uses it horizontally for button rows.
	 */
	private fun createLinearLayout(
		parent: View,
		orientation: Int
	): View {
		return LinearLayout(parent.context).apply {
			layoutParams =
				RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT
				)
			setOrientation(orientation)
		}
	}

	/**
	 * Full-width, content-height FrameLayout used as the bare root for text/image, button and
	 * banner cells.
	 */
	private fun createFrameLayout(parent: View): FrameLayout {
		return FrameLayout(parent.context).apply {
			layoutParams =
				RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT
				)
		}
	}

	override fun getItemId(position: Int): Long {
		// Mixes the item's hash with its position so equal items in different rows get different
		// ids; an item hashing to 100 at position 2 gets 100 + 62 = 162.
		return getItem(position).hashCode() + position * 31L
	}

	override fun getItemViewType(position: Int): Int {
		val item = getItem(position)

		// Text and image items share type 0, and values 3 and 7 to 9 are unused. Every other item,
		// FeatureSectionVisualItem included, falls to 13, which onCreateViewHolder sends to the
		// feature cell.
		var type =
			when {
				item is TextVisualItem || item is ImageVisualItem -> 0
				item is ButtonVisualItem -> 1
				item is ButtonRowVisualItem -> 2
				item is RoyaleHeaderVisualItem -> 4
				item is SubscriptionProductsVisualItem -> 5
				item is SpinnerVisualItem -> 6
				item is BannerVisualItem -> 10
				item is SeparatorVisualItem -> 11
				item is SwitchVisualItem -> 12
				else -> 13
			}

		return type
	}

	fun getClickListener() = clickListener

	fun setClickListener(clickListener: LongValueListener?) {
		this.clickListener = clickListener
	}

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): RecyclerView.ViewHolder {
		val inflater = LayoutInflater.from(parent.context)

		// These numbers must match getItemViewType; any unmatched type also lands on the feature
		// cell.
		return when (viewType) {
			0 -> TextImageViewHolder(createFrameLayout(parent))
			1 -> ButtonVisualItemCellHolder(createFrameLayout(parent))
			2 -> ButtonRowVisualItemCellHolder(createLinearLayout(parent, LinearLayout.HORIZONTAL))
			4 -> RoyaleHeaderViewHolder(inflater.inflate(R.layout.cell_upsell_royale_header, parent, false))
			5 -> SubscriptionProductsViewHolder(inflater.inflate(R.layout.cell_upsell_subscription_product, parent, false))
			6 -> SpinnerViewHolder(inflater.inflate(R.layout.cell_upsell_spinner, parent, false))
			10 -> BannerVisualItemCellHolder(createFrameLayout(parent))
			11 -> BlankViewHolder(inflater.inflate(R.layout.cell_upsell_separator, parent, false))
			12 -> SwitchVisualItemCellHolder(inflater.inflate(R.layout.cell_upsell_switch, parent, false))
			else -> FeatureVisualItemCellHolder(UpsellFeatureCellBinding.inflate(inflater, parent, false).root)
		}
	}

	override fun onBindViewHolder(
		holder: RecyclerView.ViewHolder,
		position: Int
	) {
		// Each branch checks the item's class again, so an item that does not fit its holder
		// leaves that holder showing what it last held.
		when (holder) {
			is TextImageViewHolder -> getItem(position).let { if (it is VisualItem) holder.bind(it) }
			is ButtonVisualItemCellHolder -> getItem(position).let {
				if (it is ButtonVisualItem) {
					holder.bind(it)
					// The listener is copied into the holder at bind time, so a later
					// setClickListener reaches this cell only after it rebinds.
					holder.clickListener = getClickListener()
				}
			}
			is ButtonRowVisualItemCellHolder -> getItem(position).let {
				if (it is ButtonRowVisualItem) {
					holder.bindButtons(it)
					holder.listener = getClickListener()
				}
			}
			is SpinnerViewHolder -> getItem(position).let { if (it is SpinnerVisualItem) holder.bind(it) }
			is BannerVisualItemCellHolder -> getItem(position).let { if (it is BannerVisualItem) holder.bindBanner(it) }
			is BlankViewHolder -> getItem(position).let { if (it is SeparatorVisualItem) holder.bind(it) }
			is SwitchVisualItemCellHolder ->
				getItem(position).let {
					if (it is SwitchVisualItem) {
						holder.bindSwitch(it)
						holder.listener = getClickListener()
					}
				}
			is SubscriptionProductsViewHolder ->
				getItem(position).let {
					if (it is SubscriptionProductsVisualItem) {
						holder.bind(
							it,
							object : SubscriptionProductButton.OnProductClickListener {
								override fun onProductClick(product: SubscriptionProduct) {
									product.storeId?.toLong()?.let { getClickListener()?.onValue(it) }
								}
							}
						)
					}
				}
			is FeatureVisualItemCellHolder ->
				getItem(position).let {
					if (it is FeatureSectionVisualItem) {
						holder.bind(it)
						holder.setListener(getClickListener())
					}
				}
			is RoyaleHeaderViewHolder -> getItem(position).let { if (it is RoyaleHeaderVisualItem) holder.bind(it) }
		}
	}
}
