/*
 * Shows a paywall cell in a nearby or schedule list. The init block binds the views with
 * ButterKnife and injects the screen navigator before bind can run. bind colours the spinning
 * rays, text and button from the paywall model. In schedule mode the container is made
 * transparent, shifted up 6dp and made unclickable; otherwise the cell gets a CellBackground and a
 * clickable container. Clicks go to the companion handlers, which either emit the paywall's action
 * on the subject or open the upsell screen.
 */
package com.calvalio.droid.nearby.adapter.cell

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.calvalio.CAL.R
import com.calvalio.droid.royale.UpsellScreen
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.model.cpp.NearbyRoyalePaywall
import com.calvalio.droid.shared.ui.RaysView
import com.calvalio.droid.shared.ui.drawable.CellBackground
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import io.reactivex.subjects.Subject
import javax.inject.Inject

/**
 * actionSubject is optional; when it is null, a click whose paywall carries an action emits
 * nothing.
 */
class RoyalePaywallCellHolder(itemView: View, val actionSubject: Subject<Long>? = null) :
    RecyclerView.ViewHolder(itemView) {
    @BindView(R.id.raysView)
    lateinit var raysView: RaysView
    
    @BindView(R.id.paywallDescription)
    lateinit var paywallDescription: TextView
    
    @BindView(R.id.paywallButton)
    lateinit var paywallButton: TextView
    
    @BindView(R.id.paywallCrown)
    lateinit var paywallCrown: AppCompatImageView
    
    @BindView(R.id.paywallRoyaleContainer)
    lateinit var paywallRoyaleContainer: ConstraintLayout
    
    @Inject
    lateinit var navigator: ScreenNavigator

    /**
     * ButterKnife must fill the lateinit views and the component must inject navigator before bind
     * or any click handler touches them.
     */
    init {
        ButterKnife.bind(this, itemView)
        TransitApp.getComponent().inject(this)
    }

    fun bind(paywall: NearbyRoyalePaywall, isSchedule: Boolean) {
        // The analytic source passed to the upsell screen depends on whether the cell is in a
        // schedule or a nearby list.
        val analyticSource = if (isSchedule) UpsellScreen.AnalyticSource.SCHEDULE_PAYWALL
        else UpsellScreen.AnalyticSource.NEARBY_PAYWALL
        val context = raysView.context
        raysView.setColorBlend(paywall.spinningRaysColor[context])
        raysView.startSpinning()
        if (isSchedule) {
            ImageLoader.tintDrawable(
                paywallRoyaleContainer.background,
                ContextCompat.getColor(context, R.color.transparent)
            )
            paywallRoyaleContainer.translationY = DimensionUtils.dpToPixels(-6f, context)
            paywallRoyaleContainer.isClickable = false
        } else {
            val buttonBackground: CellBackground
            // The CellBackground already on a recycled view is reused; a new one is created only
            // when the view has none.
            if (itemView.background !is CellBackground) {
                buttonBackground = CellBackground(itemView.context)
                ViewCompat.setBackground(itemView, buttonBackground)
            } else {
                buttonBackground = itemView.background as CellBackground
            }
            // The bottom gloss colour is passed for both of the last two colour arguments.
            buttonBackground.setColors(
                paywall.getBackgroundColor(itemView.context),
                paywall.getBottomGlossColor(context),
                paywall.getBottomGlossColor(context)
            )
            val dayBackgroundColor = paywall.paywallBackgroundColor[context]
            ImageLoader.tintDrawable(paywallRoyaleContainer.background, dayBackgroundColor)
            // The click handlers get the paywall and source from this bind, so rebinding replaces
            // them with the current paywall's values.
            paywallRoyaleContainer.setOnClickListener { view: View? ->
                onContainerClick(paywall, this, analyticSource, view)
            }
            paywallRoyaleContainer.isClickable = true
        }
        ImageLoader.tintDrawable(paywallButton.background, paywall.buttonBackgroundColor[context])
        paywallButton.text = paywall.buttonTitle
        paywallButton.setTextColor(paywall.buttonTextColor[context])
        paywallDescription.text = paywall.slogan
        paywallDescription.setTextColor(paywall.paywallForegroundColor[context])
        // The button listener is set in both modes, so the button stays clickable even when the
        // schedule container is not.
        paywallButton.setOnClickListener { view: View? ->
            onButtonClick(paywall, this, analyticSource, view)
        }
    }

    /**
     * The handlers are static and take the holder as a parameter to reach its subject and
     * navigator.
     */
    companion object {
        private fun onContainerClick(
            paywall: NearbyRoyalePaywall,
            holder: RoyalePaywallCellHolder,
            analyticSource: UpsellScreen.AnalyticSource,
            view: View?
        ) {
            // An action of -1 means there is nothing to emit, so the upsell screen is shown instead
            if (paywall.paywallAction != -1L) {
                if (holder.actionSubject != null) {
                    holder.actionSubject.onNext(paywall.paywallAction)
                }
            } else {
                // With no action to emit, the navigator opens the upsell screen with the paywall's
                // button title and slogan.
                holder.navigator.showUpsellWithStrings(
                    analyticSource,
                    paywall.buttonTitle,
                    paywall.slogan
                )
            }
        }

        /**
         * Follows the same rule as onContainerClick: a paywall action other than -1 goes to the
         * subject if one exists; otherwise the upsell screen is shown.
         */
        private fun onButtonClick(
            paywall: NearbyRoyalePaywall,
            holder: RoyalePaywallCellHolder,
            analyticSource: UpsellScreen.AnalyticSource,
            view: View?
        ) {
            if (paywall.paywallAction != -1L) {
                if (holder.actionSubject != null) {
                    holder.actionSubject.onNext(paywall.paywallAction)
                }
            } else {
                holder.navigator.showUpsellWithStrings(
                    analyticSource,
                    paywall.buttonTitle,
                    paywall.slogan
                )
            }
        }
    }
}
