/*
 * Shows up to three rideshare products of one category as rows inside a single card. bind runs the
 * superclass bind, then passes row slots 0 to 2 to bindItinerary, which hides a slot with no
 * product or wraps it in a binding and hands it to bindProductRow. bindProductRow clones the row's
 * ConstraintSet and stages visibility changes on that copy based on loading state, availability,
 * ETA presence, wheelchair accessibility and promotion. Text, colors and filters are set on the
 * views at once, but staged visibility only takes effect when the set is applied at the end of
 * that method.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet

import com.calvalio.CAL.R
import com.calvalio.droid.nearby.adapter.DetailTextHelper
import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.RideshareCategory
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.DurationFormatter
import app.ui.binding.RideshareItineraryBinding
import app.ui.binding.RouteRideshareMultipleDirectionBinding

/**
 * Member functions read rideshare from the superclass, because the constructor parameter of the
 * same name is not stored as a property here.
 */
class RideshareItinerariesHolder(
    private val binding: RouteRideshareMultipleDirectionBinding,
    rideshare: NearbyRideshare,
) : DirectionRideshareHolder(
    binding.root,
    rideshare
) {
    /**
     * Builds two spannable texts from the same arrival timestamp: an hour-style time sized with
     * the subtitle and small dimensions, and a minutes text drawn in the foreground detail color
     * over the background color.
     */
    private fun bindEtaText(timeView: TextView, minutesView: TextView, product: RideshareProduct) {
        val context = itemView.context
        val nowMs = System.currentTimeMillis()
        // getWait() is multiplied by 1000, so it is taken as seconds: a wait of 300 gives an
        // arrival 300000 ms, or five minutes, after now.
        val etaMs = nowMs + product.getWait() * 1000L
        val eta = product.etaMinutes
        val textBrush = rideshare.getForegroundDetailColor(context)
        val time = DurationFormatter.formatHours(
            context,
            textBrush,
            eta.toString(),
            etaMs,
            context.resources.getDimensionPixelSize(R.dimen.subtitle),
            context.resources.getDimensionPixelSize(R.dimen.small),
            true,
        )
        val minutes = DurationFormatter.formatMinutes(
            context,
            textBrush,
            rideshare.getBackgroundColor(context),
            eta,
            etaMs,
            true,
            context.resources.getDimensionPixelSize(R.dimen.small),
        )
        // BufferType.SPANNABLE stores the text as a Spannable, keeping any styling the formatter
        // attached.
        timeView.setText(time, TextView.BufferType.SPANNABLE)
        minutesView.setText(minutes, TextView.BufferType.SPANNABLE)
    }

    private fun bindProductRow(b: RideshareItineraryBinding, product: RideshareProduct) {
        // bindItinerary sets a row to GONE when it has no product, so a reused row has to be made
        // visible again before it is filled.
        b.root.visibility = View.VISIBLE
        // Cloning copies the row's current constraints, so edits start from its present layout and
        // nothing changes on screen until applyTo.
        val cs = ConstraintSet().apply { clone(b.root) }

        bindProduct(
            b.productName,
            b.surgeIcon,
            b.surgeText,
            b.surgeContainer,
            b.ridesharePromo,
            product,
            cs
        )

        // These visible defaults apply only when no later branch calls setVisibility on the same
        // ids, since the last call for an id wins.
        cs.setVisibility(b.rideshareTime.id, ConstraintSet.VISIBLE)
        cs.setVisibility(b.rideshareMinutes.id, ConstraintSet.VISIBLE)
        cs.setVisibility(
            b.routeRealtimeSymbol.id, ConstraintSet.VISIBLE
        )
        applyRealTimeColor(b.routeRealtimeSymbol)

        bindIcon(b.icon, product, cs)
        // INVISIBLE keeps the timing views' space so the row does not shift when loading ends. The
        // wheelchair icon is left as cloned in this branch.
        if (rideshare.isLoading) {
            cs.setVisibility(b.rideshareTime.id, ConstraintSet.INVISIBLE)
            cs.setVisibility(b.routeRealtimeSymbol.id, ConstraintSet.INVISIBLE)
            cs.setVisibility(b.rideshareMinutes.id, ConstraintSet.INVISIBLE)
            cs.setVisibility(b.noService.id, ConstraintSet.GONE)
            cs.setVisibility(b.message.id, ConstraintSet.GONE)
            cs.setVisibility(b.button.id, ConstraintSet.GONE)
        } else {
            // Error is handled the same way as Available.
            when (product.getAvailability()) {
                RideshareProduct.Availability.Error,
                RideshareProduct.Availability.Available -> {
                    // With no ETA, the timing views give way to a request-ride button, which
                    // DetailTextHelper fills with the request_ride string.
                    if (!product.getHasETA()) {
                        cs.setVisibility(b.rideshareTime.id, ConstraintSet.GONE)
                        cs.setVisibility(b.rideshareMinutes.id, ConstraintSet.GONE)
                        cs.setVisibility(b.routeRealtimeSymbol.id, ConstraintSet.GONE)
                        cs.setVisibility(b.noService.id, ConstraintSet.GONE)
                        cs.setVisibility(b.message.id, ConstraintSet.GONE)
                        // The filter is set even though noService is staged as GONE, so the icon
                        // already has the right tint whenever it is shown.
                        b.noService.setColorFilter(
                            rideshare.getForegroundDetailColor(b.noService.context),
                            PorterDuff.Mode.SRC_ATOP
                        )
                        cs.setVisibility(b.button.id, ConstraintSet.VISIBLE)
                        DetailTextHelper.bind(
                            itemView.context,
                            b.button,
                            itemView.context.getString(R.string.request_ride),
                            rideshare
                        )
                    } else {
                        cs.setVisibility(b.button.id, ConstraintSet.GONE)
                        cs.setVisibility(b.noService.id, ConstraintSet.GONE)
                        cs.setVisibility(b.rideshareTime.id, ConstraintSet.VISIBLE)
                        cs.setVisibility(b.rideshareMinutes.id, ConstraintSet.VISIBLE)
                        cs.setVisibility(b.routeRealtimeSymbol.id, ConstraintSet.VISIBLE)
                        cs.setVisibility(b.message.id, ConstraintSet.GONE)
                    }
                }

                // Blocked and the fallback branch differ only in the message string. Both keep the
                // timing views' space and hide the button.
                RideshareProduct.Availability.Blocked -> {
                    cs.setVisibility(b.message.id, ConstraintSet.VISIBLE)
                    bindText(
                        b.message, itemView.context.getString(R.string.blocked_rideshare), rideshare, cs
                    )
                    cs.setVisibility(b.noService.id, ConstraintSet.GONE)
                    cs.setVisibility(b.rideshareTime.id, ConstraintSet.INVISIBLE)
                    cs.setVisibility(b.routeRealtimeSymbol.id, ConstraintSet.INVISIBLE)
                    cs.setVisibility(b.rideshareMinutes.id, ConstraintSet.INVISIBLE)
                    cs.setVisibility(b.button.id, ConstraintSet.GONE)
                }

                else -> {
                    cs.setVisibility(b.message.id, ConstraintSet.VISIBLE)
                    bindText(
                        b.message, itemView.context.getString(R.string.unavailable_rideshare), rideshare, cs
                    )
                    cs.setVisibility(b.noService.id, ConstraintSet.GONE)
                    cs.setVisibility(b.rideshareTime.id, ConstraintSet.INVISIBLE)
                    cs.setVisibility(b.rideshareMinutes.id, ConstraintSet.INVISIBLE)
                    cs.setVisibility(b.routeRealtimeSymbol.id, ConstraintSet.INVISIBLE)
                    cs.setVisibility(b.button.id, ConstraintSet.GONE)
                }
            }
            // Only the three listed types show the icon. Any other non-null value leaves its
            // visibility as cloned, and a null value hides it.
            product.wheelchairAccessibility?.also {
                when (it) {
                    WheelchairAccessibilityType.Unknown, WheelchairAccessibilityType.Available, WheelchairAccessibilityType.NotWheelchairAccessible -> {
                        cs.setVisibility(
                            b.wheelchairAccessibility.id,
                            ConstraintSet.VISIBLE,
                        )
                        b.wheelchairAccessibility.setImageResource(product.wheelchairAccessibility?.imageRes ?: -1)
                        b.wheelchairAccessibility.setColorFilter(
                            rideshare.getForegroundDetailColor(itemView.context),
                        )
                    }

                    else -> Unit
                }
            } ?: run {
                // No accessibility info: hide the wheelchair icon
                cs.setVisibility(b.wheelchairAccessibility.id, ConstraintSet.GONE)
            }
        }

        if (product.hasNearbyPromotion()) {
            b.ridesharePromo.text = product.getNearbyText()
            b.ridesharePromo.setTextColor(rideshare.getForegroundDetailColor(b.ridesharePromo.context))
            // This replaces the color just set with the same color list at alpha 127 of 255, which
            // is roughly half opacity.
            b.ridesharePromo.setTextColor(b.ridesharePromo.textColors.withAlpha(127))
            b.ridesharePromo.background = ImageLoader.tintDrawable(
                b.ridesharePromo.background,
                rideshare.getForegroundDetailColor(b.ridesharePromo.context)
            )
            cs.setVisibility(b.ridesharePromo.id, ConstraintSet.VISIBLE)
        } else {
            cs.setVisibility(b.ridesharePromo.id, ConstraintSet.GONE)
        }
        // The ETA text is written even when the timing views are staged as hidden or invisible.
        bindEtaText(b.rideshareTime, b.rideshareMinutes, product)
        // Commits every staged visibility change to the row in one step.
        cs.applyTo(b.root)
    }

    // Rows without a matching product are hidden.
    private fun bindItinerary(
        v: View,
        products: Array<RideshareProduct>,
        index: Int,
    ) {
        // The condition is true only when index is a valid position. With two products, index 2
        // gives 1 >= 2, which is false. An empty array gives -1 >= 0, so all three rows are
        // hidden.
        if (products.size - 1 >= index) {
            // bind wraps the view that already exists in the card and does not inflate a new
            // layout.
            val b = RideshareItineraryBinding.bind(v)
            bindProductRow(b, products[index])
        } else {
            v.visibility = View.GONE
        }
    }

    /**
     * Only the first three products have row slots. Any further products in the category are not
     * shown.
     */
    override fun bind(category: RideshareCategory, rideshare: NearbyRideshare) {
        super.bind(category, rideshare)
        val products = category.products

        bindItinerary(
            binding.rideshareItinerary1.root, products, 0
        )
        bindItinerary(
            binding.rideshareItinerary2.root, products, 1
        )
        bindItinerary(
            binding.rideshareItinerary3.root, products, 2
        )
        // Every bind ends with the card fully opaque.
        itemView.alpha = 1f
    }
}
