/*
 * Binds a rideshare row that shows the first product of a category. It fills in the name, surge,
 * promotion and icon, then picks what appears in the right-hand area. While loading, that area is
 * blank. With an ETA it shows the minutes. Without an ETA it shows a request button. A blocked or
 * unavailable product gets a message instead. All row-level changes go into one ConstraintSet
 * cloned from the root, which is applied once at the end of bind. The minutes block is laid out
 * separately through its own set.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.calvalio.CAL.R
import com.calvalio.droid.nearby.adapter.DetailTextHelper
import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.RideshareCategory
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.ui.RideshareMessageDialog
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.DimensionUtils
import app.ui.binding.RouteRideshareDirectionBinding
import views.setThrottledClick

public class DirectionSimpleRideshareHolder(private val binding: RouteRideshareDirectionBinding, rideshare: NearbyRideshare) : DirectionRideshareHolder(binding.root, rideshare) {
    /**
     * Set once in init so the minute container starts at 52sp wide before the first bind.
     */
    private val minuteLayoutParams: ConstraintLayout.LayoutParams
    private lateinit var product: RideshareProduct

    override fun bind(category: RideshareCategory, rideshare: NearbyRideshare) {
        super.bind(category, rideshare)
        // Only the first product of the category is shown. A category with no products makes this
        // throw.
        product = category.products[0]

        val set = ConstraintSet()

        // Cloning the current layout means each bind starts from the constraints the previous bind
        // applied, so every branch below sets each view's visibility explicitly.
        set.clone(itemView as ConstraintLayout)

        bindProduct(
            binding.productName,
            binding.surgeIcon,
            binding.surgeText,
            binding.surgeContainer,
            binding.ridesharePromo,
            product, set,
        )

        bindIcon(binding.icon, product, set)

        // Default width of the minute column. The blocked and other fallback branches widen it to
        // 60sp.
        set.constrainWidth(binding.minuteContainerLayout.root.id, DimensionUtils.spToPixelsInt(52, itemView.context))

        when {
            rideshare.isLoading -> {
                // INVISIBLE rather than GONE keeps the column's space, so the row doesn't shift
                // when loading ends.
                set.setVisibility(binding.minuteContainerLayout.root.id, View.INVISIBLE)
                set.setVisibility(binding.button.id, View.GONE)
                set.setVisibility(binding.message.id, View.GONE)
            }
            else -> when (product.getAvailability()) {
                // Error is handled like Available, so what shows depends only on whether an ETA
                // exists.
                RideshareProduct.Availability.Error, RideshareProduct.Availability.Available ->
                    if (!product.getHasETA()) {
                        binding.minuteContainerLayout.run {
                            set.setVisibility(noService.id, View.VISIBLE)
                            noService.setColorFilter(rideshare.getForegroundDetailColor(itemView.context), PorterDuff.Mode.SRC_IN)
                            set.setVisibility(routeTime.id, View.INVISIBLE)
                            // The root is made invisible, so the no-service image set visible just
                            // above it isn't seen either.
                            set.setVisibility(root.id, View.INVISIBLE)
                        }

                        set.setVisibility(binding.message.id, View.GONE)
                        set.setVisibility(binding.button.id, View.VISIBLE)
                        // Puts the wheelchair icon just before the request button so the two don't
                        // overlap.
                        set.connect(R.id.wheelchairAccessibility, ConstraintSet.END, R.id.button, ConstraintSet.START)
                        DetailTextHelper.bind(
                            itemView.context, binding.button,
                            itemView.context.resources.getString(R.string.request_ride),
                            rideshare,
                        )
                    } else {
                        binding.minuteContainerLayout.run {
                            set.setVisibility(root.id, View.VISIBLE)
                            set.setVisibility(noService.id, View.GONE)
                        }
                        // Changes the minutes block through its own set, applied at once, apart
                        // from the row set.
                        bindRouteTime(product)
                        set.setVisibility(binding.message.id, View.GONE)
                        set.setVisibility(binding.button.id, View.GONE)
                    }
                RideshareProduct.Availability.Blocked -> {
                    // Unlike the other branches, this one sets the message visible directly before
                    // bindText. bindText would show it anyway because the blocked text isn't
                    // empty.
                    set.constrainWidth(binding.minuteContainerLayout.root.id, DimensionUtils.spToPixelsInt(60, itemView.context))
                    set.setVisibility(binding.message.id, View.VISIBLE)
                    bindText(binding.message, itemView.context.getString(R.string.blocked_rideshare), rideshare, set)
                    set.setVisibility(binding.button.id, View.GONE)
                    binding.minuteContainerLayout.run {
                        set.setVisibility(root.id, View.INVISIBLE)
                        set.setVisibility(noService.id, View.GONE)
                    }
                }
                else -> {
                    set.constrainWidth(binding.minuteContainerLayout.root.id, DimensionUtils.spToPixelsInt(60, itemView.context))
                    set.setVisibility(binding.button.id, View.GONE)
                    bindText(binding.message, itemView.context.getString(R.string.unavailable_rideshare), rideshare, set)
                    binding.minuteContainerLayout.run {
                        set.setVisibility(root.id, View.INVISIBLE)
                        set.setVisibility(noService.id, View.GONE)
                    }
                }
            }
        }

        // With a promotion, the whole row opens the deep-link dialog, the same way the promo label
        // does in bindProduct.
        if (product.hasNearbyPromotion()) {
            itemView.run {
                setThrottledClick {
                    rideshareController.getDeepLinkingConfig(product.SystemIdentifier, product, null, null)?.subscribe({ config ->
                        RideshareMessageDialog.ErrorDialogBuilder(itemView.context).apply {
                            setResultListener { button, _ ->
                                if (button == DialogInterface.BUTTON_POSITIVE) {
                                    AnalyticUtility.getInstance(itemView.context).trackWithProperties(
                                        R.string.stats_nearby_list,
                                        R.string.stats_service_action_download_service_app,
                                        AnalyticUtility.getInstance(itemView.context).buildRideshareProperties(product),
                                    )
                                }
                            }
                            createDialog(config)
                        }
                    }, { })
                }
            }
        } else {
            // Holders are recycled, so a listener left from an earlier promoted product must be
            // removed.
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        }

        // Applies all row changes collected above in one step.
        set.applyTo(itemView as ConstraintLayout)
    }

    /**
     * Fills the ETA number and its unit label, then shows them along with the real-time symbol.
     */
    private fun bindRouteTime(product: RideshareProduct) {
        val set = ConstraintSet()
        set.clone(binding.minuteContainerLayout.root)
        val etaMinutes = product.etaMinutes
        bindText(binding.minuteContainerLayout.routeTime, etaMinutes.toString(), rideshare, set)
        // The plural form follows the ETA, e.g. 1 picks the singular entry and 5 the plural one.
        bindText(binding.minuteContainerLayout.routeMinutes, itemView.context.resources.getQuantityString(R.plurals.plural_minutes, etaMinutes), rideshare, set)
        applyRealTimeColor(binding.minuteContainerLayout.routeRealtimeSymbol)
        set.setVisibility(binding.minuteContainerLayout.routeTime.id, View.VISIBLE)
        set.setVisibility(binding.minuteContainerLayout.routeRealtimeSymbol.id, View.VISIBLE)
        set.setVisibility(binding.minuteContainerLayout.routeMinutes.id, View.VISIBLE)
        set.applyTo(binding.minuteContainerLayout.root)
    }

    init {
        minuteLayoutParams = itemView.findViewById<View>(R.id.minuteContainerLayout).layoutParams as ConstraintLayout.LayoutParams
        minuteLayoutParams.width = DimensionUtils.spToPixelsInt(52, itemView.context)
    }
}
