/*
 * Pages ride-share product categories, one cached view per category, inside a view pager that
 * wraps its content height. updateCategories must run before any paging; the init block does this.
 * It stores the picker, rebinds the cached views in order and creates views for new categories.
 * Every view shares one map from category identifier to the chosen product. That map is seeded
 * when a view is first created, and getProduct reads it.
 */
package rideshare.picker

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.calvalio.droid.service_picker.adapter.cell.RideshareCategoryView
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.riding.ProductPicker
import com.calvalio.droid.shared.ui.WrappingViewPager

class RideshareCategoryPagerAdapter(
    private val context: Context,
    private var productPicker: ProductPicker,
    private val requestRideAdapterInterface: RideRequestListener
) : WrappingViewPager.ItemPagerAdapter() {
    /**
     * The map is keyed by category identifier. The same instance is passed to every view's
     * bindCategory.
     */
    private val productsByIdentifier = HashMap<String, RideshareProduct>()
    /**
     * Views are kept in category order. The list only grows; it is never cleared or trimmed.
     */
    private val categoryViews = ArrayList<RideshareCategoryView>()

    init {
        updateCategories(productPicker)
    }

    override fun destroyItem(
        container: ViewGroup,
        position: Int,
        item: Any
    ) {
        // Only detaches the view; it stays cached for reuse.
        container.removeView(item as View)
    }

    /**
     * Follows the current picker, not categoryViews. After categories shrink, the extra cached
     * views stay in the list but are never paged to.
     */
    // instantiateItem hands back the page view itself as the key.
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun getCount(): Int {
        // Taken from the current picker, so the count is never above categoryViews.size.
        return productPicker.categories.size
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        // Safe because updateCategories makes a view for every category index below getCount.
        val rideshareCategoryView: View = categoryViews[position]
        // The WRAP_CONTENT height lets the page's height come from its content.
        container.addView(rideshareCategoryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return rideshareCategoryView
    }

    override fun getItemView(position: Int): Any? {
        if (position < categoryViews.size) {
            return categoryViews[position]
        }
        return null
    }

    fun getProduct(identifier: String): RideshareProduct? {
        return productsByIdentifier[identifier]
    }

    /**
     * Returns 0 when no view is cached at that position.
     */
    fun getPageHeightAt(position: Int): Int {
        val itemView: Any? = getItemView(position)
        return if (itemView is RideshareCategoryView) {
            itemView.pageHeight
        } else 0
    }

    fun updateCategories(productPicker: ProductPicker) {
        this.productPicker = productPicker
        var index = 0
        // Existing views are rebound; new categories get a view and default to their first product
        for (category in productPicker.categories) {
            // A reused view keeps whatever map entry already exists. No default product is seeded
            // for a category that takes over an existing index.
            if (index < categoryViews.size) {
                categoryViews[index].bindCategory(
                    category,
                    requestRideAdapterInterface,
                    productPicker.enabled,
                    productsByIdentifier
                )
            } else {
                // Throws if the category has no products. It also replaces any earlier choice
                // stored under this identifier.
                productsByIdentifier[category.identifier] = category.products[0]
                val rideshareCategoryView = RideshareCategoryView(context)
                rideshareCategoryView.bindCategory(
                    category,
                    requestRideAdapterInterface,
                    productPicker.enabled,
                    productsByIdentifier
                )
                categoryViews.add(rideshareCategoryView)
            }
            index++
        }
    }

    /**
     * Each category view is given this listener when it is bound.
     */
    interface RideRequestListener {
        fun onRequestRide(rideshareProduct: RideshareProduct?)
    }
}
