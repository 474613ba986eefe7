package com.calvalio.droid.shared.ui.dragtodismisslayout

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.calvalio.CAL.R
import com.calvalio.droid.shared.ui.TouchThroughConstraintLayout
import compat.ContextColors
import app.transit.motion.ViewAnimations
import resources.Ids
import resources.Styleable

class DragToDismissOverlay : TouchThroughConstraintLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    /**
     * The caller keeps ownership of typedAttributes; nothing here recycles it.
     */
    constructor(context: Context, typedAttributes: TypedArray) : super(context) {
        initViews(context, null, typedAttributes)
    }

    private fun hideWithConstraints(parent: DragToDismissOverlay) {
        val set = ConstraintSet()
        // If the parent is not a ConstraintLayout, the overlay is left as it is.
        val constraintLayout: ConstraintLayout = (parent.parent as? ConstraintLayout) ?: return
        set.clone(constraintLayout)
        set.setVisibility(parent.id, View.GONE)
        set.applyTo(constraintLayout)
    }

    private fun initViews(context: Context, attrs: AttributeSet? = null, attributes: TypedArray? = null) {
        LayoutInflater.from(context).inflate(R.layout.view_dragtodismiss_overlay, this, true)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, Styleable.DragToDismissOverlay, 0, 0)
            applyAttributes(typedArray)
        }

        // Each attribute is applied only when present, so the inflated layout's values remain
        // otherwise.
        attributes?.let { applyAttributes(it) }
    }


    fun showOverlay() {
        (parent as? ConstraintLayout)?.let {
            val set = ConstraintSet()
            set.clone(it)
            set.setVisibility(id, View.VISIBLE)
            set.applyTo(it)
        } ?: run {
            visibility = View.VISIBLE
        }
        performHapticFeedback(3)
        findViewById<View>(Ids.overlayBackground).animate().alpha(1f).setDuration(70).start()
        // hideOverlay fades the title to 0, so its alpha is restored before popIn runs again.
        findViewById<TextView>(Ids.overlayTitle).alpha = 1f
        ViewAnimations.presets.popIn(findViewById(Ids.overlayTitle))
    }

    fun hideOverlay() {
        findViewById<View>(Ids.overlayBackground).animate().alpha(0f).setDuration(200).start()
        // Stops a running popIn, so the fade starts from the title's current state.
        findViewById<TextView>(Ids.overlayTitle).clearAnimation()
        findViewById<TextView>(Ids.overlayTitle).animate().alpha(0f).setDuration(200)
            .withEndAction { hideWithConstraints(this) }
            .start()
    }

    fun applyAttributes(attributes: TypedArray) {
        if (attributes.hasValue(0)) {
            val alphaColor = attributes.getColor(
                0,
                ContextColors.getColor(context, R.color.text)
            )
            findViewById<View>(Ids.overlayBackground).setBackgroundColor(alphaColor)
        }
        if (attributes.hasValue(3)) {
            findViewById<TextView>(Ids.overlayTitle).text = attributes.getString(3)
        }
        if (attributes.hasValue(4)) {
            val color = attributes.getColor(
                4,
                ContextColors.getColor(context, R.color.white)
            )
            findViewById<TextView>(Ids.overlayTitle).setTextColor(color)
        }
        if (attributes.hasValue(5)) {
            val height = attributes.getDimension(5, 0f).toInt()
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.setMargin(findViewById<TextView>(Ids.overlayTitle).id, ConstraintSet.BOTTOM, height)
            constraintSet.applyTo(this)
        }
    }

    fun setTitle(titleId: Int) {
        findViewById<TextView>(Ids.overlayTitle).text =
            findViewById<TextView>(Ids.overlayTitle).context.getString(titleId)
    }

    fun setTitleColor(color: Int) {
        findViewById<TextView>(Ids.overlayTitle).setTextColor(color)
    }

    fun setTitleMargin(margin: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.setMargin(findViewById<TextView>(Ids.overlayTitle).id, ConstraintSet.BOTTOM, margin)
        constraintSet.applyTo(this)
    }
}
