/*
 * Shows one category's products as a vertical stack of product rows and reuses the row views
 * across binds. bindCategory first adds or removes children until their count matches the product
 * list. It then records the boxed product in the caller's map and binds each row through a new
 * RideshareProductViewHolder. pageHeight measures the whole stack so that a caller can size a page
 * to it.
 */
package com.calvalio.droid.service_picker.adapter.cell

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.binding.RideshareProductBinding
import com.calvalio.droid.shared.model.cpp.RideshareCategory
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.util.SmartStringFormatter
import extensions.setOnDebouncedClickListener
import rideshare.picker.RideshareCategoryPagerAdapter

class RideshareCategoryView(
    context: Context,
    attrs: AttributeSet? = null
) :
    LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }

    private fun createProductView(context: Context, parent: ViewGroup, id: Int): View {
        val binding = RideshareProductBinding.inflate(LayoutInflater.from(context), parent, false)
        binding.getRoot().setId(id)
        return binding.getRoot()
    }

    fun bindCategory(
        category: RideshareCategory,
        requestRideListener: RideshareCategoryPagerAdapter.RideRequestListener,
        convert: Boolean,
        selectedServices: HashMap<String, RideshareProduct>
    ) {
        // Rows keep the ids 0 to childCount-1. New rows continue from the current count and
        // removal always takes the last child, so the ids stay contiguous. For example, 2 children
        // and 4 products add rows with ids 2 and 3.
        val existingProducts: Int = childCount

        if (existingProducts != category.products.size) {
            val needed: Int = category.products.size - existingProducts
            if (needed > 0) {
                for (i in 0..<needed) {
                    addView(createProductView(getContext(), this, existingProducts + i))
                }
            } else {
                // Here needed is negative and the range runs -needed times: 5 children and 3
                // products give needed = -2, so the last two rows are removed.
                for (i in needed..<0) {
                    removeViewAt(childCount - 1)
                }
            }
        }

        // The entry for this category is only ever written, never cleared. With several boxed
        // products the last one wins, and with none the map keeps any earlier entry.
        for (product in category.products) {
            val servicePickerProduct = product.servicePickerProductViewModel
            if (servicePickerProduct != null) {
                if (servicePickerProduct.isBoxed) {
                    selectedServices[category.identifier] = product
                }
            }
        }

        for (i in category.products.indices) {
            val product: RideshareProduct = category.products[i]
            // Product views use their position as view id
            val productView: View = findViewById(i)
            productView.setOnDebouncedClickListener { requestRideListener.onRequestRide(product) }
            // The description joins footer and footerDetail with a space and treats a missing
            // value as empty text.
            productView.setContentDescription(
                SmartStringFormatter.getContentDescription(
                    (product.servicePickerProductViewModel?.footer ?: "") + " "
                            + (product.servicePickerProductViewModel?.footerDetail ?: ""),
                    getContext()
                )
            )
            val binding = RideshareProductBinding.bind(productView)
            val productViewHolder = RideshareProductViewHolder(binding)
            productViewHolder.bindProduct(product, convert)
        }
    }

    val pageHeight: Int
        get() {
            // Calling this measures the view itself, which overwrites the size measured in the
            // last layout pass. A view that has no width yet is measured with an unspecified
            // width, and the unspecified height makes the result the full height of all rows.
            val widthSpec = if (width > 0) {
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
            measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            return measuredHeight
        }
}
