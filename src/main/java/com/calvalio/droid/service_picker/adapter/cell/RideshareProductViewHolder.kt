/*
 * Binds one service-picker product row that is held in a ConstraintLayout. bindProduct styles the
 * row background from the product's view model. It then either shows animated skeleton
 * placeholders or fills in the name, icon, accessibility, blocked text, error, price, surge and
 * ETA. Most visibility changes are collected in one ConstraintSet cloned from the layout and
 * applied once at the end, while a few views are shown or hidden directly. Icon loads are
 * asynchronous: the main icon keeps a Disposable, and the surge icon drops stale results by
 * comparing the view's tag with the repository that started the load.
 */
package com.calvalio.droid.service_picker.adapter.cell

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.rideshare.RideshareAuth
import app.ui.binding.RideshareProductBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.ServicePickerErrorViewModel
import com.calvalio.droid.shared.model.cpp.ServicePickerProductViewModel
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.model.stats.InstalledApp
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.SmartStringFormatter
import io.reactivex.disposables.Disposable

class RideshareProductViewHolder(private val binding: RideshareProductBinding) :
    RecyclerView.ViewHolder(
        binding.getRoot()
    ) {
    private val layout: ConstraintLayout
    private var disposable: Disposable? = null

    init {
        // The root of the binding must be a ConstraintLayout, or this cast throws a
        // ClassCastException during construction.
        this.layout = itemView as ConstraintLayout
    }

    private fun bindIcon(product: RideshareProduct) {
        // Cancels this holder's earlier icon load, if one exists, so that an old result cannot
        // land in the image after a rebind.
        if (disposable != null) {
            disposable!!.dispose()
        }
        val repository = IconRepository.of(product.getIconImageName())
        repository.setSizeDp(28)
        // The row is laid out again when the repository reports loading, so it reflects the loaded
        // icon.
        repository.setLoadingListener { itemView.requestLayout() }
        disposable = repository.loadIntoViews(binding.rideshareImage)
    }

    private fun bindPrice(
        product: RideshareProduct,
        productViewModel: ServicePickerProductViewModel,
        constraintSet: ConstraintSet
    ) {
        // Unavailable products show no price box at all. Price texts and colors are left
        // untouched, because the method returns before any other step.
        if (!product.isAvailable()) {
            constraintSet.setVisibility(binding.ridesharePriceBackground.getId(), View.GONE)
            return
        }
        val price: Int = productViewModel.priceForegroundColor.get(itemView.getContext())
        val subtitle: Int =
            productViewModel.priceSubTitleForegroundColor.get(itemView.getContext())
        val color: Int = productViewModel.boxColor.get(itemView.getContext())
        // SRC_IN keeps the drawable's shape and replaces its color with boxColor.
        binding.ridesharePriceBackground.getBackground()
            .setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        constraintSet.setVisibility(binding.ridesharePriceBackground.getId(), View.VISIBLE)
        constraintSet.setVisibility(binding.ridesharePrices.getId(), View.VISIBLE)
        // Text is chosen in this order. Metered products show a fixed metered label. A signed-in
        // provider account or an installed provider app shows the plain price and ignores any
        // promo. Otherwise a non-empty price shows the promo price, with the original price struck
        // through beneath it, or just the price when there is no promo. An empty price falls back
        // to promoText.
        if (product.isMetered()) {
            binding.ridesharePrices.setText(itemView.getContext().getString(R.string.rideshare_pricing_metered))
            binding.ridesharePriceSubtitle.setVisibility(View.GONE)
        } else {
            if (RideshareAuth.getInstance(itemView.getContext())
                    .isSignedIn(product.SystemIdentifier)
                || InstalledApp.isInstalled(itemView.getContext(), product.getPackageName())
            ) {
                binding.ridesharePrices.setText(SpannableString(product.price))
                binding.ridesharePriceSubtitle.setVisibility(View.GONE)
            } else {
                if (product.price.length > 0) {
                    if (product.promoPrice == null) {
                        binding.ridesharePrices.setText(product.price)
                        binding.ridesharePriceSubtitle.setVisibility(View.GONE)
                    } else {
                        binding.ridesharePrices.setText(product.promoPrice)
                        val spannable: Spannable = SpannableString(product.price)
                        // Both spans cover the whole original price, from 0 to its length, so a
                        // 6-character price is struck through and tinted with the subtitle color
                        // across all 6 characters.
                        spannable.setSpan(
                            StrikethroughSpan(),
                            0,
                            product.price.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannable.setSpan(
                            ForegroundColorSpan(subtitle),
                            0,
                            product.price.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        binding.ridesharePriceSubtitle.setText(spannable)
                        binding.ridesharePriceSubtitle.setVisibility(View.VISIBLE)
                    }
                } else {
                    binding.ridesharePrices.setText(product.promoText)
                    binding.ridesharePriceSubtitle.setVisibility(View.GONE)
                }
            }
        }
        // Every text path above reaches this point, so the text color and content description
        // always follow the chosen text.
        binding.ridesharePrices.setTextColor(price)
        binding.ridesharePrices.setContentDescription(
            binding.ridesharePrices.getText()
        )
        // An empty chosen text, such as an empty promoText, hides the price box that was made
        // visible above.
        if (binding.ridesharePrices.getText()!!.isEmpty()) {
            constraintSet.setVisibility(binding.ridesharePriceBackground.getId(), View.GONE)
        }
    }

    private fun bindDetails(product: RideshareProduct, constraintSet: ConstraintSet) {
        val productViewModel = product.servicePickerProductViewModel
        // bindProduct already returns before calling this when there is no view model.
        if (productViewModel == null) return

        val color: Int = productViewModel.foregroundColor.get(itemView.getContext())
        val boxColor: Int = productViewModel.boxColor.get(itemView.getContext())
        binding.rideshareSkeletonImage.stopAnimation()
        binding.rideshareSkeletonName.stopAnimation()
        binding.rideshareSkeletonTime.stopAnimation()

        // The skeletons started by hideDetails are stopped and hidden, and the real image and name
        // take their place.
        constraintSet.setVisibility(binding.rideshareSkeletonImage.getId(), View.GONE)
        constraintSet.setVisibility(binding.rideshareSkeletonName.getId(), View.GONE)
        constraintSet.setVisibility(binding.rideshareSkeletonTime.getId(), View.GONE)
        constraintSet.setVisibility(binding.rideshareImage.getId(), View.VISIBLE)
        constraintSet.setVisibility(binding.rideshareName.getId(), View.VISIBLE)

        binding.rideshareName.setTextColor(color)
        binding.rideshareName.setText(product.getName())
        binding.rideshareImage.setColorFilter(color)

        val accessibility: WheelchairAccessibilityType? = product.wheelchairAccessibility

        // A null value hides the accessibility icon. The three listed types each show their own
        // image tinted with the text color. Any other value leaves the icon's visibility as it was
        // when the layout was cloned.
        when (accessibility) {
            null -> constraintSet.setVisibility(binding.wheelchairAccessibility.getId(), View.GONE)
            WheelchairAccessibilityType.Unknown, WheelchairAccessibilityType.Available, WheelchairAccessibilityType.NotWheelchairAccessible -> {
                constraintSet.setVisibility(binding.wheelchairAccessibility.getId(), View.VISIBLE)
                binding.wheelchairAccessibility.setImageResource(accessibility.getImageRes())
                binding.wheelchairAccessibility.setColorFilter(color)
            }

            else -> {}
        }

        bindIcon(product)

        val blockedText: String? = productViewModel.subtitle
        // A non-null subtitle appears as blocked text on a background tinted with boxColor through
        // SRC_ATOP.
        if (blockedText == null) {
            constraintSet.setVisibility(binding.blockedText.getId(), View.GONE)
        } else {
            binding.blockedText.setText(blockedText)
            binding.blockedText.setTextColor(color)
            binding.blockedText.getBackground()
                .setColorFilter(PorterDuffColorFilter(boxColor, PorterDuff.Mode.SRC_ATOP))
            constraintSet.setVisibility(binding.blockedText.getId(), View.VISIBLE)
        }

        val errorViewModel: ServicePickerErrorViewModel? = productViewModel.errorViewModel
        // The error message, its alert icon and the icon's outline are shown or hidden together.
        if (errorViewModel == null) {
            constraintSet.setVisibility(binding.errorMessage.getId(), View.GONE)
            constraintSet.setVisibility(binding.rideshareAlert.getId(), View.GONE)
            constraintSet.setVisibility(binding.rideshareAlertOutline.getId(), View.GONE)
        } else {
            binding.errorMessage.setText(errorViewModel.text)
            binding.errorMessage.setTextColor(errorViewModel.textColors.get(itemView.getContext()))
            binding.rideshareAlert.setImageModel(errorViewModel.iconImage)
            binding.rideshareAlertOutline.setImageModel(errorViewModel.iconOutlineImage)

            constraintSet.setVisibility(binding.rideshareAlert.getId(), View.VISIBLE)
            constraintSet.setVisibility(binding.rideshareAlertOutline.getId(), View.VISIBLE)
            constraintSet.setVisibility(binding.errorMessage.getId(), View.VISIBLE)
        }

        // Only highlighted products get the price box.
        if (productViewModel.isHighlighted) {
            bindPrice(product, productViewModel, constraintSet)
        } else {
            constraintSet.setVisibility(binding.ridesharePriceBackground.getId(), View.GONE)
        }

        val price: CharSequence? = productViewModel.price
        // A non-empty price shows the surge row, with that text in the price subtitle color.
        // priceSubtitle names the optional surge icon.
        if (!price.isNullOrEmpty()) {
            val priceSubtitleColor: Int =
                productViewModel.priceSubTitleForegroundColor.get(itemView.getContext())
            binding.surgeContainer.setVisibility(View.VISIBLE)
            binding.rideshareSurge.setVisibility(View.VISIBLE)
            binding.rideshareSurge.setText(productViewModel.price)
            binding.rideshareSurge.setTextColor(priceSubtitleColor)

            val surgeIcon: String? = productViewModel.priceSubtitle
            // Without an icon name there is no repository, so images below is null and the icon is
            // hidden.
            val repository = surgeIcon?.let { IconRepository.of(it) }
            repository?.setSizeDp(11)
            // The pending load is recorded on the reused view: RideshareCategoryView builds a new
            // holder for every bind, so a holder field would not see the next bind.
            binding.surgeIcon.tag = repository
            val images = repository?.loadBitmaps(itemView.getContext()) { success, images ->
                if (binding.surgeIcon.tag !== repository) return@loadBitmaps
                // Only the first bitmap of a successful, non-empty result is shown, tinted with
                // the subtitle color. Any other result hides the icon.
                val svgIcon = if (success && !images.isEmpty()) images[0] else null
                if (svgIcon != null) {
                    binding.surgeIcon.setVisibility(View.VISIBLE)
                    binding.surgeIcon.setImageBitmap(svgIcon)
                    binding.surgeIcon.requestLayout()
                    binding.surgeIcon.setColorFilter(priceSubtitleColor)
                } else {
                    binding.surgeIcon.setVisibility(View.GONE)
                }
            }

            // The icon is also hidden here when loadBitmaps itself returns null.
            if (images == null) {
                binding.surgeIcon.setVisibility(View.GONE)
            }
        } else {
            binding.surgeContainer.setVisibility(View.GONE)
        }

        // Dashed products show the no-service overlay, tinted with dashColor.
        if (productViewModel.isDashed) {
            binding.noService.setColorFilter(
                productViewModel.dashColor.get(itemView.getContext()),
                PorterDuff.Mode.SRC_ATOP
            )
            constraintSet.setVisibility(binding.noService.getId(), View.VISIBLE)
        } else {
            constraintSet.setVisibility(binding.noService.getId(), View.GONE)
        }

        val title: CharSequence? = productViewModel.title
        // The ETA is hidden when the title is null or empty; otherwise SmartStringFormatter sets
        // its text.
        if (!title.isNullOrEmpty()) {
            constraintSet.setVisibility(binding.rideshareETA.getId(), View.VISIBLE)
            SmartStringFormatter.setSmartText(productViewModel.title, binding.rideshareETA)
            binding.rideshareETA.setTextColor(color)
        } else {
            constraintSet.setVisibility(binding.rideshareETA.getId(), View.GONE)
        }
    }

    /**
     * Sets the loading state: skeletons are shown and animated. Content views are made INVISIBLE,
     * so they still reserve their layout space, while the ETA and error views are made GONE and
     * take no space.
     */
    private fun hideDetails(constraintSet: ConstraintSet) {
        constraintSet.setVisibility(binding.rideshareSkeletonImage.getId(), View.VISIBLE)
        constraintSet.setVisibility(binding.rideshareSkeletonName.getId(), View.VISIBLE)
        constraintSet.setVisibility(binding.rideshareSkeletonTime.getId(), View.VISIBLE)

        binding.rideshareSkeletonImage.startAnimation()
        binding.rideshareSkeletonName.startAnimation()
        binding.rideshareSkeletonTime.startAnimation()

        constraintSet.setVisibility(binding.ridesharePrices.getId(), View.INVISIBLE)
        constraintSet.setVisibility(binding.rideshareImage.getId(), View.INVISIBLE)
        constraintSet.setVisibility(binding.rideshareName.getId(), View.INVISIBLE)
        constraintSet.setVisibility(binding.ridesharePriceBackground.getId(), View.INVISIBLE)
        constraintSet.setVisibility(binding.rideshareETA.getId(), View.GONE)
        constraintSet.setVisibility(binding.errorMessage.getId(), View.GONE)
        constraintSet.setVisibility(binding.rideshareAlert.getId(), View.GONE)
        constraintSet.setVisibility(binding.rideshareAlertOutline.getId(), View.GONE)
    }

    fun bindProduct(product: RideshareProduct, convert: Boolean) {
        // The clone captures each child's current constraints and visibility. The helpers edit
        // only this copy, and nothing they set through it changes on screen until applyTo at the
        // end.
        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)
        // With no view model the method returns before applyTo, so the row keeps its previous
        // styling and content.
        val productViewModel = product.servicePickerProductViewModel ?: return
        // Boxed rows are raised and filled with the view model's background color. Other rows get
        // zero elevation and an outline background, which is tinted only when priceBackgroundColor
        // is set.
        if (productViewModel.isBoxed) {
            itemView.setElevation(
                itemView.getContext().getResources().getDimension(R.dimen.elevation_list_over_card)
            )
            itemView.setBackgroundResource(R.drawable.rounded_action_button)
            itemView.getBackground().setColorFilter(
                PorterDuffColorFilter(
                    productViewModel.backgroundColor.get(itemView.getContext()),
                    PorterDuff.Mode.SRC_ATOP
                )
            )
        } else {
            itemView.setElevation(0f)
            itemView.setBackgroundResource(R.drawable.rounded_empty_button_one_px)
            val colors: Colors? = productViewModel.priceBackgroundColor
            if (colors != null) {
                itemView.getBackground().setColorFilter(
                    PorterDuffColorFilter(
                        colors.get(itemView.getContext()),
                        PorterDuff.Mode.SRC_ATOP
                    )
                )
            }
        }

        // Clearing the tag before either branch makes any surge icon load from an earlier bind
        // fail the tag check in its callback, including when convert skips bindDetails.
        binding.surgeIcon.tag = null
        if (convert) {
            hideDetails(constraintSet)
        } else {
            bindDetails(product, constraintSet)
        }

        constraintSet.applyTo(layout)
    }
}
