/*
 * Holder for a horizontally scrolling row of product buttons. bind reuses the buttons already in
 * the container, position by position, and creates and inserts a new one where none fits. For each
 * trial product it posts a scroll that brings that button into view once layout has run. The
 * divider drawable depends on how many products there are.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.SubscriptionProduct
import com.calvalio.droid.shared.model.cpp.royale.SubscriptionProductsVisualItem
import com.calvalio.droid.shared.ui.SubscriptionProductButton
import androidx.appcompat.content.res.AppCompatResources
import kotlin.jvm.internal.Ref

class SubscriptionProductsViewHolder(itemView: View): BaseVisualItemViewHolder(itemView) {

    /**
     * Works out the horizontal scroll offset for a product position and smooth-scrolls the row to
     * it.
     */
    private fun scrollToProduct(
        index: Int,
        subscriptionVisualItem: SubscriptionProductsVisualItem,
        holder: SubscriptionProductsViewHolder,
        productView: Ref.ObjectRef<SubscriptionProductButton?>
    ) {
        // Position 0 scrolls to the very start. A position equal to the product count scrolls to
        // the far end, which is the container width minus the visible width. Any other position
        // centres the button.
        val scrollX: Int = when (index) {
            0 -> 0
            subscriptionVisualItem.products.size -> {
                val containerWidth = itemView.findViewById<LinearLayout>(R.id.productsContainer).width
                val scrollWidth = itemView.findViewById<HorizontalScrollView>(R.id.productsScroll).width

                containerWidth - scrollWidth
            }
            else -> {
                productView.run {
                    // For example, a button with left 600 and width 200 in a 400-wide scroll view
                    // gives 600 - 200 + 100 = 500, so the button's centre at 700 lines up with the
                    // viewport's centre at 500 + 200.
                    element!!.left - itemView.findViewById<HorizontalScrollView>(R.id.productsScroll).width / 2 + element!!.width / 2
                }
            }
        }
        itemView.findViewById<HorizontalScrollView>(R.id.productsScroll).smoothScrollTo(scrollX, 0)
    }

    fun bind(
        subscriptionVisualItem: SubscriptionProductsVisualItem,
        listener: SubscriptionProductButton.OnProductClickListener
    ) {
        super.bind(subscriptionVisualItem)

        // Exactly two products get the larger divider; any other count gets the standard one.
        itemView.findViewById<LinearLayout>(R.id.productsContainer).dividerDrawable = if (subscriptionVisualItem.products.size == 2) {
            AppCompatResources.getDrawable(itemView.context, R.drawable.divider_larger)
        } else {
            AppCompatResources.getDrawable(itemView.context, R.drawable.divider)
        }

        // Buttons are matched to products by index, so the child at position i is rebound to
        // product i.
        subscriptionVisualItem.products.forEachIndexed { index: Int, product: SubscriptionProduct ->
            val productView = Ref.ObjectRef<SubscriptionProductButton?>().apply {
                // The safe cast yields null when there is no child at this index or the child is
                // not a SubscriptionProductButton, which leads to the creation branch.
                element = (itemView.findViewById<LinearLayout>(R.id.productsContainer).getChildAt(index) as? SubscriptionProductButton)
            }
            productView.element?.apply {
                bind(product, listener)
            } ?: run {
                // A fresh button is bound and then inserted at the same index, so the order of the
                // children follows the order of the products.
                productView.element = SubscriptionProductButton(itemView.context)

                productView.element?.apply {
                    bind(product, listener)
                }?.also { view ->
                    itemView.findViewById<LinearLayout>(R.id.productsContainer).addView(view, index)
                }
            }

            // Each trial product posts its own scroll. With several trial products the posts run
            // in order, so the last one decides where the row ends up.
            if (product.trial) {
                // Posting delays the scroll until after layout, when the button's left and width
                // are measured; before that they can still be zero.
                itemView.post {
                    // The Ref lets the posted lambda reach the button chosen in this iteration,
                    // whether it was reused or newly created.
                    scrollToProduct(index, subscriptionVisualItem, this@SubscriptionProductsViewHolder, productView)
                }
            }
        }
    }
}
