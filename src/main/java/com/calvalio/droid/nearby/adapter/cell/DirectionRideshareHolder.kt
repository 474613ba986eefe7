/*
 * Base view holder for one rideshare row in the nearby list. Subclasses call bind first, which
 * injects dependencies and stores the current rideshare. They then use the protected helpers to
 * fill the row's views. Most visibility changes are written into a ConstraintSet passed in by the
 * caller, so they only take effect once the caller applies that set. Colours come from the stored
 * rideshare, so it must be updated before any helper runs.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.calvalio.CAL.R
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.model.cpp.NearbyRideshare
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.RideshareCategory
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.ui.RealTimeSymbol
import com.calvalio.droid.shared.ui.RideshareMessageDialog
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.NumberFormatUtility
import io.reactivex.disposables.Disposable
import nearby.rideshare.RideshareSource
import views.setThrottledClick

public open class DirectionRideshareHolder(itemView: View, protected var rideshare: NearbyRideshare) : RecyclerView.ViewHolder(itemView) {
    /**
     * Holds the icon load started by bindIcon, so a rebind can cancel the earlier load before
     * starting a new one.
     */
    private var disposable: Disposable? = null

    /**
     * Filled by injection in bind, and used only when the promotion is clicked, so bind must run
     * before the row can be clicked.
     */
    lateinit var rideshareController: RideshareSource

    @SuppressLint("CheckResult")
    protected fun bindProduct(productName: TextView, surgeIcon: ImageView, surgeTextView: TextView, surgeContainer: LinearLayout, promo: TextView, product: RideshareProduct, set: ConstraintSet) {
        bindText(productName, product.getName(), rideshare, set)
        // Surge is shown only for multipliers above 1. A value of exactly 1 hides the surge text,
        // icon and container.
        if (product.getSurge() > 1) {
            surgeContainer.background =
                ImageLoader.tintDrawable(surgeContainer.background, rideshare.getForegroundDetailColor(surgeContainer.context)).apply { alpha = 26 }

            // This writes to the view directly, while the container's visibility goes through the
            // set.
            surgeTextView.visibility = View.VISIBLE
            set.setVisibility(surgeContainer.id, View.VISIBLE)

            set.setVisibility(surgeIcon.id, View.VISIBLE)
            IconRepository.of(product.getSurgeImageName()).apply {
                setSizeDp(11)

                // This callback may run after the caller has applied the set. That is why a failed
                // load hides the icon on the view itself rather than through the set.
                loadBitmaps(itemView.context) { success, bitmaps ->
                    val surgeBitmap = if (success && !bitmaps.isEmpty()) bitmaps[0] else null
                    if (surgeBitmap != null) {
                        surgeIcon.setImageBitmap(surgeBitmap)
                        surgeIcon.setColorFilter(rideshare.getForegroundColor(itemView.context))
                    } else {
                        surgeIcon.visibility = View.GONE
                    }
                    // Redraws the row after the icon change made from the callback.
                    itemView.invalidate()
                }
            }

            // Shows the surge multiplier with one fraction digit, e.g. 1.5.
            bindText(surgeTextView, NumberFormatUtility.formatNumber(product.getSurge(), 1), rideshare, set)
        } else {
            set.setVisibility(surgeTextView.id, View.GONE)
            set.setVisibility(surgeIcon.id, View.GONE)
            set.setVisibility(surgeContainer.id, View.GONE)
        }

        if (product.hasNearbyPromotion()) {
            promo.text = product.getNearbyText()
            promo.setTextColor(rideshare.getForegroundDetailColor(promo.context))

            promo.background =
                ImageLoader.tintDrawable(promo.background, rideshare.getForegroundDetailColor(promo.context)).apply { alpha = 26 }

            set.setVisibility(promo.id, View.VISIBLE)
            // Throttled so fast repeated taps don't open several dialogs.
            promo.setThrottledClick {
                // When the config call returns null, the click does nothing. Errors from the
                // stream go to an empty handler, so no dialog appears.
                rideshareController.getDeepLinkingConfig(product.SystemIdentifier, product, null, null)?.subscribe({ config ->
                    RideshareMessageDialog.ErrorDialogBuilder(promo.context).apply {
                        setResultListener { button, _ ->
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                // The download-app event is tracked only when the user confirms
                                // with the positive button.
                                AnalyticUtility.getInstance(promo.context).trackWithProperties(R.string.stats_nearby_list, R.string.stats_service_action_download_service_app, AnalyticUtility.getInstance(promo.context).buildRideshareProperties(product))
                            }
                        }
                        createDialog(config)
                    }
                }, { })
            }
        } else {
            set.setVisibility(promo.id, View.GONE)
        }

        // With no accessibility value the icon is hidden. Each of the three known types shows the
        // icon with that type's image, tinted in the detail colour.
        when (product.wheelchairAccessibility) {
            null -> itemView.findViewById<ImageView>(R.id.wheelchairAccessibility).id.let { set.setVisibility(it, View.GONE) }
            WheelchairAccessibilityType.Available, WheelchairAccessibilityType.NotWheelchairAccessible, WheelchairAccessibilityType.Unknown ->
                itemView.findViewById<ImageView>(R.id.wheelchairAccessibility).id.let {
                    set.setVisibility(it, View.VISIBLE)
                    itemView.findViewById<ImageView>(R.id.wheelchairAccessibility).setImageResource(product.wheelchairAccessibility?.imageRes ?: -1)
                    itemView.findViewById<ImageView>(R.id.wheelchairAccessibility).setColorFilter(rideshare.getForegroundDetailColor(itemView.context))
                }
            else -> {}
        }
    }

    @SuppressLint("CheckResult")
    protected fun bindIcon(icon: ImageView, product: RideshareProduct, set: ConstraintSet) {
        product.getIconImageName().let {
            icon.setColorFilter(rideshare.getForegroundColor(icon.context))
            set.setVisibility(icon.id, View.VISIBLE)
            // Cancels any load still running from an earlier bind, so a recycled holder doesn't
            // receive an earlier product's icon.
            disposable?.dispose()
            disposable = IconRepository.of(it).run {
                setSizeDp(28)
                loadIntoViews(icon)
            }
        }
    }

    protected fun applyRealTimeColor(realTimeSymbol: RealTimeSymbol) {
        realTimeSymbol.setColor(rideshare.getForegroundDetailColor(itemView.context))
    }

    /**
     * Subclasses must call this before their own binding. The helpers read the rideshare field,
     * and the click handler needs the injected controller.
     */
    open fun bind(category: RideshareCategory, rideshare: NearbyRideshare) {
        TransitApp.getComponent().inject(this)
        this.rideshare = rideshare
    }

    /**
     * Null or empty text hides the view through the set. Otherwise the view is shown, tinted with
     * the route's detail colour and given the text.
     */
    protected fun bindText(textView: TextView, sequence: CharSequence?, route: NearbyService, set: ConstraintSet) {
        if (sequence == null || sequence.isEmpty()) {
            set.setVisibility(textView.id, View.GONE)
        } else {
            set.setVisibility(textView.id, View.VISIBLE)
            textView.setTextColor(route.getForegroundDetailColor(textView.context))
            textView.text = sequence

            when {
                // Only the view with the branch id gets the bold typeface.
                textView.id == R.id.branch -> textView.typeface = FontUtility.getBoldTypeface(textView.context)
            }
        }
    }
}
