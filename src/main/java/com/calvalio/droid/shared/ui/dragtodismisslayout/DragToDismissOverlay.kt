/*
 * Shows an overlay made of a background view and a title, inflated from view_dragtodismiss_overlay
 * into this layout. It is styled either from XML attributes or from a TypedArray that the caller
 * passes and still owns. applyAttributes changes only the indices present, leaving the inflated
 * values otherwise. showOverlay makes it visible and animates both children in, while hideOverlay
 * fades them out and then marks the overlay GONE through the parent's ConstraintSet.
 */
package com.calvalio.droid.shared.ui.dragtodismisslayout

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.calvalio.CAL.R
import com.calvalio.droid.shared.ui.TouchThroughConstraintLayout
import androidx.core.content.ContextCompat
import app.transit.motion.ViewAnimations

class DragToDismissOverlay : TouchThroughConstraintLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    /**
     * The caller must recycle the TypedArray only after this returns; no AttributeSet reaches the
     * superclass.
     */
    constructor(context: Context, typedAttributes: TypedArray) : super(context) {
        initViews(context, null, typedAttributes)
    }

    private fun hideWithConstraints(parent: DragToDismissOverlay) {
        val set = ConstraintSet()
        // Without a ConstraintLayout parent nothing changes, so the overlay stays visible though
        // faded.
        val constraintLayout: ConstraintLayout = (parent.parent as? ConstraintLayout) ?: return
        set.clone(constraintLayout)
        set.setVisibility(parent.id, View.GONE)
        set.applyTo(constraintLayout)
    }

    private fun initViews(context: Context, attrs: AttributeSet? = null, attributes: TypedArray? = null) {
        // attachToRoot is true, so the inflated children are added to this view and the
        // findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.view_dragtodismiss_overlay, this, true)

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.DragToDismissOverlay, 0, 0)
            applyAttributes(typedArray)
            typedArray.recycle()
        }

        attributes?.let { applyAttributes(it) }
    }


    fun showOverlay() {
        (parent as? ConstraintLayout)?.let {
            val set = ConstraintSet()
            set.clone(it)
            set.setVisibility(id, View.VISIBLE)
            set.applyTo(it)
        } ?: run {
            // Used only when the parent is not a ConstraintLayout.
            visibility = View.VISIBLE
        }
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        findViewById<View>(R.id.overlayBackground).animate().alpha(1f).setDuration(70).start()
        // hideOverlay leaves the title at alpha 0, so it is reset before popIn runs.
        findViewById<TextView>(R.id.overlayTitle).alpha = 1f
        ViewAnimations.Presets.popIn(findViewById(R.id.overlayTitle))
    }

    fun hideOverlay() {
        findViewById<View>(R.id.overlayBackground).animate().alpha(0f).setDuration(200).start()
        // Stops a running popIn before the fade starts.
        findViewById<TextView>(R.id.overlayTitle).clearAnimation()
        // GONE is applied only in the title fade's end action, after 200 ms, so the fade itself
        // stays visible.
        findViewById<TextView>(R.id.overlayTitle).animate().alpha(0f).setDuration(200)
            .withEndAction { hideWithConstraints(this) }
            .start()
    }

    fun applyAttributes(attributes: TypedArray) {
        // Index 0 is read as the background colour, 3 as the title text, 4 as the title colour and
        // 5 as the title's bottom margin.
        if (attributes.hasValue(0)) {
            val alphaColor = attributes.getColor(
                0,
                ContextCompat.getColor(context, R.color.text)
            )
            findViewById<View>(R.id.overlayBackground).setBackgroundColor(alphaColor)
        }
        if (attributes.hasValue(3)) {
            findViewById<TextView>(R.id.overlayTitle).text = attributes.getString(3)
        }
        if (attributes.hasValue(4)) {
            val color = attributes.getColor(
                4,
                ContextCompat.getColor(context, R.color.white)
            )
            findViewById<TextView>(R.id.overlayTitle).setTextColor(color)
        }
        if (attributes.hasValue(5)) {
            val height = attributes.getDimension(5, 0f).toInt()
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            // Margin in pixels, converted from the dimension by truncation.
            constraintSet.setMargin(findViewById<TextView>(R.id.overlayTitle).id, ConstraintSet.BOTTOM, height)
            constraintSet.applyTo(this)
        }
    }

    fun setTitle(titleId: Int) {
        // The string is resolved through the title's own context.
        findViewById<TextView>(R.id.overlayTitle).text =
            findViewById<TextView>(R.id.overlayTitle).context.getString(titleId)
    }

    fun setTitleColor(color: Int) {
        findViewById<TextView>(R.id.overlayTitle).setTextColor(color)
    }

    fun setTitleMargin(margin: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.setMargin(findViewById<TextView>(R.id.overlayTitle).id, ConstraintSet.BOTTOM, margin)
        constraintSet.applyTo(this)
    }
}
