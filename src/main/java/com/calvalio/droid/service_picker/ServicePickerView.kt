/*
 * A FrameLayout that lets the user page through rideshare categories in a ViewPager, resizing the
 * pager to each page's height and reporting the chosen product through two Rx subjects. bind must
 * run before refreshContent or populateCategories, because those read the lateinit fields it sets.
 * refreshContent chooses between the category pager and an error banner, then hands off to
 * populateCategories. That method builds the pager adapter on its first call and refreshes the
 * same adapter on later calls. Page changes flow into animateToPosition, which animates the height
 * and then emits the product of the new page.
 */
package com.calvalio.droid.service_picker

import android.animation.Animator
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import app.ui.binding.ServicePickerBinding
import com.calvalio.CAL.R
import com.calvalio.droid.go.RidingModeScreen
import com.calvalio.droid.shared.model.cpp.RideshareCategory
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.riding.ProductPicker
import com.calvalio.droid.shared.util.ViewAnimations
import io.reactivex.subjects.Subject
import rideshare.picker.RideshareCategoryPagerAdapter
import androidx.core.content.ContextCompat
import java.util.Objects

class ServicePickerView : FrameLayout, RideshareCategoryPagerAdapter.RideRequestListener {
    /**
     * Index of the page whose height the pager currently uses; animateToPosition compares against
     * it to skip a reselection of the same page.
     */
    private var selectedPosition = 0
    private lateinit var resultSubject: Subject<RideshareProduct>
    private lateinit var selectedCategorySubject: Subject<RideshareProduct>
    /**
     * Kept across populateCategories calls so the first adapter setup can start on this category;
     * it is only assigned when a trip product matches.
     */
    private var selectedCategory: RideshareCategory? = null
    private lateinit var requestRideAdapter: RideshareCategoryPagerAdapter
    private lateinit var productPicker: ProductPicker
    private lateinit var helpClickListener: RidingModeScreen.ServiceIdCallback
    /**
     * Inflated and attached to this view during property initialization, which runs before the
     * constructor body, so the constructor can already tint the help button.
     */
    private val binding: ServicePickerBinding = ServicePickerBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    constructor(context: Context, attrs: AttributeSet?) : super(
        context, attrs
    ) {
        // With clipping off, children may draw outside this view's bounds and padding.
        clipChildren = false
        clipToPadding = false
        isFocusable = true
        isClickable = true
        binding.helpButton.setColorFilter(
            ContextCompat.getColor(
                context, R.color.background_level_2
            )
        )
        // SRC_ATOP colors only the background's existing opaque pixels, keeping its shape while
        // replacing its color.
        binding.helpButton.background
            .setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        context, R.color.faded_text
                    ), PorterDuff.Mode.SRC_ATOP
                )
            )
    }

    /**
     * Null products are dropped; each non-null one goes to resultSubject, whether the adapter
     * reports it or the end of a page animation passes it in.
     */
    override fun onRequestRide(rideshareProduct: RideshareProduct?) {
        rideshareProduct?.let { resultSubject.onNext(it) }
    }

    /**
     * Example: page 0 measures 300 and the user swipes to page 2, which measures 420; the pager
     * height animates from 300 to 420 with a duration argument of 210, then page 2's product is
     * emitted.
     */
    private fun animateToPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        val w = (Objects.requireNonNull(
            binding.rideshareViewPager.adapter,
            "null cannot be cast to non-null type com.calvalio.droid.service_picker.adapter.ServicePickerViewPagerAdapter"
        ) as RideshareCategoryPagerAdapter).getPageHeightAt(position)
        val w1 = (Objects.requireNonNull(
            binding.rideshareViewPager.adapter,
            "null cannot be cast to non-null type com.calvalio.droid.service_picker.adapter.ServicePickerViewPagerAdapter"
        ) as RideshareCategoryPagerAdapter).getPageHeightAt(
            selectedPosition
        )
        // A target height of zero or less skips everything, including the update of
        // selectedPosition, so the pager keeps the height of the previous page.
        if (w > 0) {
            binding.ridesharePagerImage.setSelectedView(position)
            // Updated before the animation starts, so a quick second swipe measures its start
            // height from this page.
            selectedPosition = position
            ViewAnimations.animateHeight(
                binding.rideshareViewPager,
                w1, w, 210,
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    // Both end and cancel look up the product by the category's identifier and
                    // publish it to the selection subject and the result subject.
                    override fun onAnimationEnd(animation: Animator) {
                        val product = requestRideAdapter.getProduct(
                            productPicker.categories[position].identifier
                        )
                        if (product != null) {
                            selectedCategorySubject.onNext(product)
                            onRequestRide(product)
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        val product = requestRideAdapter.getProduct(
                            productPicker.categories[position].identifier
                        )
                        if (product != null) {
                            selectedCategorySubject.onNext(product)
                            onRequestRide(product)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
        }
    }

    /**
     * If categories is empty and there is no errorBanner, nothing changes and the views keep their
     * earlier visibility.
     */
    fun refreshContent() {
        if (productPicker.categories.isNotEmpty()) {
            binding.categoriesContainer.visibility = VISIBLE
            binding.serviceErrorBannerView.visibility = GONE
            binding.rideshareViewPager.visibility = VISIBLE
            binding.ridesharePagerImage.setCategories(
                productPicker.categories, binding.rideshareViewPager
            )
            populateCategories()
        } else if (productPicker.errorBanner != null) {
            binding.categoriesContainer.visibility = GONE
            binding.serviceErrorBannerView.visibility = VISIBLE
            val model = productPicker.errorBanner
            if (model != null) {
                binding.serviceErrorBannerView.setModel(
                    model
                ) { view: View -> onErrorBannerClicked(view) }
            }
            binding.rideshareViewPager.visibility = GONE
        }
    }

    /**
     * Only stores references and touches no views; the caller must invoke refreshContent or
     * populateCategories afterwards.
     */
    fun bind(
        productPicker: ProductPicker,
        resultSubject: Subject<RideshareProduct>,
        selectedRideshareProduct: Subject<RideshareProduct>,
        helpClickListener: RidingModeScreen.ServiceIdCallback
    ) {
        this.productPicker = productPicker
        this.resultSubject = resultSubject
        selectedCategorySubject = selectedRideshareProduct
        this.helpClickListener = helpClickListener
    }

    fun populateCategories() {
        val categories = productPicker.categories

        val trip = productPicker.trip
        val product = trip?.product
        // The listener captures the trip's product as it is at this call, so a later call replaces
        // the listener to pick up a new trip.
        binding.helpButton.setOnClickListener { view: View -> onHelpClicked(product, view) }
        binding.ridesharePagerImage.setCategories(categories, binding.rideshareViewPager)
        // A null adapter means this is the first population, so the starting page is chosen here.
        if (binding.rideshareViewPager.adapter == null) {
            selectedPosition = 0
            // Start on the previously selected category, or on the one holding the trip's product
            if (categories.isNotEmpty()) {
                // A name match ends the whole search, but a product match only stops scanning that
                // category, so a later category that also holds the product can still take the
                // position.
                for (i in categories.indices) {
                    if (categories[i].name == selectedCategory?.name) {
                        selectedPosition = i
                        break
                    }
                    for (rideshareProduct in categories[i].products) {
                        if (rideshareProduct.getProductId() == product?.getProductId()) {
                            selectedPosition = i
                            selectedCategory = categories[i]
                            break
                        }
                    }
                }
            }
            requestRideAdapter = RideshareCategoryPagerAdapter(
                context, productPicker, this
            )
            binding.rideshareViewPager.adapter = requestRideAdapter
            // The current item is set before the page listener is attached, so this initial
            // placement does not run animateToPosition or emit anything.
            binding.rideshareViewPager.currentItem = selectedPosition
            binding.rideshareViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    animateToPosition(position)
                }
            })
        } else {
            // The existing adapter is reused and given the new picker data, which keeps the pager
            // and its page listener in place.
            requestRideAdapter = Objects.requireNonNull(
                binding.rideshareViewPager.adapter,
                "null cannot be cast to non-null type com.calvalio.droid.service_picker.adapter.ServicePickerViewPagerAdapter"
            ) as RideshareCategoryPagerAdapter
            requestRideAdapter.updateCategories(productPicker)
            val adapter = Objects.requireNonNull(
                binding.rideshareViewPager.adapter,
                "null cannot be cast to non-null type com.calvalio.droid.service_picker.adapter.ServicePickerViewPagerAdapter"
            ) as RideshareCategoryPagerAdapter
            adapter.notifyDataSetChanged()
        }
        // Posted to the pager's message queue, so the height is applied after the adapter setup or
        // data refresh above has been handled.
        binding.rideshareViewPager.post { updateViewPagerHeight() }
    }

    private fun onHelpClicked(product: RideshareProduct?, view: View) {
        // The help callback receives the serviceId only when both the product and its
        // SystemIdentifier are non-null; otherwise it receives null.
        helpClickListener.onServiceId(if (product != null && product.SystemIdentifier != null) product.SystemIdentifier!!.serviceId else null)
    }

    private fun onErrorBannerClicked(view: View) {
    }

    /**
     * Applies the adapter's height for selectedPosition at once, without animation and without the
     * positive-height check used in animateToPosition.
     */
    private fun updateViewPagerHeight() {
        val adapter = requestRideAdapter
        val h = adapter.getPageHeightAt(selectedPosition)
        val params = binding.rideshareViewPager.layoutParams
        params.height = h
        binding.rideshareViewPager.layoutParams = params
    }
}
