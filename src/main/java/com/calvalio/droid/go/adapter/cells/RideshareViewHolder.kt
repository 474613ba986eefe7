/*
 * A RecyclerView row for picking a rideshare product within a trip leg. create inflates the
 * binding, and bind stores the leg view model, binds the stops-and-time view and the service
 * picker, and sets up the request-ride button. Choosing a product, changing category, tapping the
 * destination action or tapping request ride each become a CustomRidingModeAction. That action is
 * passed to customRidingListener with setItem and then onClick, in that order. Other leg actions
 * go unchanged to actionClickListener, and touches on the leg view are forwarded to the pager
 * inside the service picker.
 */
package com.calvalio.droid.go.adapter.cells

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.servicealert.ActionCallback
import com.calvalio.CAL.R
import com.calvalio.droid.go.RidingModeScreen
import com.calvalio.droid.shared.model.CustomRidingModeAction
import com.calvalio.droid.shared.model.cpp.RideshareProduct
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel
import com.calvalio.droid.shared.model.cpp.riding.LegInfoViewModel
import com.calvalio.droid.shared.model.cpp.riding.RideshareSelectionLegViewModel
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.SmartStringFormatter
import app.ui.binding.CellLegRideshareBinding
import io.reactivex.subjects.BehaviorSubject
import java.util.HashMap

class RideshareViewHolder private constructor(
    private val binding: CellLegRideshareBinding,
    private val customRidingListener: ActionCallback<CustomRidingModeAction>,
    private val actionClickListener: ActionCallback<ActionViewModel>
) :
    RecyclerView.ViewHolder(binding.root),
    View.OnClickListener {
    /**
     * Replaced on every bind and read at click time. Before the first bind it is null, and actions
     * then carry a null leg.
     */
    private var legViewModel: RideshareSelectionLegViewModel? = null

    /**
     * Destination actions become a ChangeDestination action carrying the whole leg view model.
     * Every other type is passed on with its own item.
     */
    private val legActionListener: ActionCallback<ActionViewModel> =
        object : ActionCallback<ActionViewModel>() {
            override fun onClick(view: View) {
                when (getItem().type) {
                    ActionViewModel.Type.Destination -> {
                        customRidingListener.setItem(
                            CustomRidingModeAction(
                                CustomRidingModeAction.Type.ChangeDestination,
                                legViewModel
                            )
                        )
                        customRidingListener.onClick(view)
                    }
                    else -> {
                        actionClickListener.setItem(getItem())
                        actionClickListener.onClick(view)
                    }
                }
            }
        }

    init {
        // Registered once per holder with an empty map. legActionListener reads legViewModel when
        // clicked, so it follows whichever row is bound at that moment.
        binding.stopsAndTimeLegView.setCallbacks(HashMap(), legActionListener)
    }

    private fun onChooseTripProduct(product: RideshareProduct) {
        dispatchAction(product, CustomRidingModeAction.Type.ChooseRideshareTrip)
    }

    private fun onChangeCategoryProduct(product: RideshareProduct) {
        dispatchAction(product, CustomRidingModeAction.Type.ChangeCategory)
    }

    // Touches on the leg view are handed on to the rideshare pager.
    @SuppressLint("ClickableViewAccessibility")
    private fun forwardTouch(view: View?, motion: MotionEvent): Boolean {
        // The pager is looked up on each event. Returning true consumes the event, so the leg
        // view's own touch handling does not run.
        val pager: View = binding.servicePickerView
            .findViewById(R.id.rideshareViewPager)
        pager.onTouchEvent(motion)
        return true
    }

    /**
     * The chosen product is written into the picker's trip, if there is one, before the action is
     * sent. y is the row's bottom edge on screen: a row whose top is at 400 px with height 250 px
     * gives 650.
     */
    private fun dispatchAction(product: RideshareProduct, type: CustomRidingModeAction.Type) {
        val trip = legViewModel?.productPicker?.trip
        trip?.product = product
        val pos = IntArray(2)
        itemView.getLocationOnScreen(pos)
        val y = pos[1] + itemView.getHeight()
        customRidingListener.setItem(CustomRidingModeAction(type, legViewModel, y))
        customRidingListener.onClick(itemView)
    }

    /**
     * A bold end title trims 3 dp from the standard bottom padding. Both branches set the value
     * explicitly because a recycled row may carry padding from an earlier bind.
     */
    private fun setBottomPadding(isBoldTitle: Boolean) {
        val bottomPadding =
            itemView.context.resources.getDimensionPixelSize(R.dimen.cell_content_padding)
        if (isBoldTitle) {
            val adjustedPadding = bottomPadding - DimensionUtils.dpToPixelsInt(
                3,
                itemView.context
            )
            itemView.setPadding(
                itemView.getPaddingLeft(),
                itemView.getPaddingTop(),
                itemView.getPaddingRight(),
                adjustedPadding
            )
        } else {
            itemView.setPadding(
                itemView.getPaddingLeft(),
                itemView.getPaddingTop(),
                itemView.getPaddingRight(),
                bottomPadding
            )
        }
    }

    fun bind(
        viewModel: RideshareSelectionLegViewModel,
        helpClickListener: RidingModeScreen.ServiceIdCallback
    ) {
        legViewModel = viewModel
        itemView.contentDescription =
            SmartStringFormatter.getContentDescription(
                viewModel.accessibilityLabel,
                itemView.context
            )
        val legModel = viewModel.legViewModel
        binding.stopsAndTimeLegView.bind(
            legModel.legId,
            legModel.startInfo,
            legModel.endInfo,
            legModel.path,
            null
        )
        binding.stopsAndTimeLegView.setupCollapsibleList(legModel)
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.constraintLayout)
        val legInfoVM: LegInfoViewModel? = legModel.endInfo
        // Only called when the end info has a non-empty title.
        if (legInfoVM != null && legInfoVM.title.length > 0) {
            setBottomPadding(legInfoVM.boldTitle)
        }
        constraintSet.applyTo(binding.constraintLayout)
        // New subjects are made on each bind, and their subscriptions route every product or
        // category emitted by the picker to dispatchAction with the matching action type.
        val productSubject = BehaviorSubject.create<RideshareProduct>()
        productSubject.subscribe { product: RideshareProduct -> onChooseTripProduct(product) }
        val categorySubject = BehaviorSubject.create<RideshareProduct>()
        categorySubject.subscribe { cat: RideshareProduct -> onChangeCategoryProduct(cat) }
        binding.servicePickerView.bind(
            viewModel.productPicker,
            productSubject,
            categorySubject,
            helpClickListener
        )
        // Without a button view model, the text, button and external link are all hidden.
        val actionVM = viewModel.button
        if (actionVM != null) {
            binding.requestRideText.setVisibility(View.VISIBLE)
            binding.requestRideButton.setVisibility(View.VISIBLE)
            binding.requestRideText.setTextColor(actionVM.textColor[binding.requestRideText.context])
            binding.requestRideText.setText(actionVM.text)
            // The external link follows actionVM.visible and is tinted with the same text color as
            // the label.
            binding.externalLink.setVisibility(if (actionVM.visible) View.VISIBLE else View.GONE)
            binding.externalLink.setColorFilter(
                actionVM.textColor[binding.externalLink.context],
                PorterDuff.Mode.SRC_ATOP
            )
            binding.requestRideButton.background.setColorFilter(
                PorterDuffColorFilter(
                    actionVM.backgroundColor[binding.requestRideButton.context],
                    PorterDuff.Mode.SRC_ATOP
                )
            )
            // A disabled button loses its listener and clickability and is drawn at half alpha,
            // 127 of 255. Enabled restores 255 because the drawable may be reused across binds.
            if (actionVM.enabled) {
                binding.requestRideButton.setOnClickListener(this)
                binding.requestRideButton.isClickable = true
                binding.requestRideButton.background.alpha = 255
            } else {
                binding.requestRideButton.setOnClickListener(null)
                binding.requestRideButton.isClickable = false
                binding.requestRideButton.background.alpha = 127
            }
        } else {
            binding.requestRideButton.setVisibility(View.GONE)
            binding.requestRideText.setVisibility(View.GONE)
            binding.externalLink.setVisibility(View.GONE)
        }
        binding.servicePickerView.refreshContent()
        // Set on every bind, which replaces the previous touch listener.
        binding.stopsAndTimeLegView.setOnTouchListener(View.OnTouchListener(fun(
            t: View?,
            m: MotionEvent
        ): Boolean {
            return forwardTouch(t, m)
        }))
    }

    /**
     * Only the request-ride button registers this holder as its listener. Unlike dispatchAction,
     * it passes the row height rather than a screen position.
     */
    override fun onClick(view: View) {
        if (view.getId() == binding.requestRideButton.getId()) {
            customRidingListener.setItem(
                CustomRidingModeAction(
                    CustomRidingModeAction.Type.RequestRide, legViewModel, itemView.getHeight()
                )
            )
            customRidingListener.onClick(view)
        }
    }

    companion object {
        /**
         * attachToParent is false because RecyclerView attaches rows to the parent itself.
         */
        @JvmStatic
        fun create(
            parent: ViewGroup,
            actionCustomRidingListener: ActionCallback<CustomRidingModeAction>,
            actionClickListener: ActionCallback<ActionViewModel>
        ): RideshareViewHolder {
            return RideshareViewHolder(
                CellLegRideshareBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ),
                actionCustomRidingListener, actionClickListener
            )
        }
    }
}
