/*
 * Shows a row of category icons and lets the user pick one by touching or dragging across it.
 * setCategories rebuilds the row with one equally weighted TransitImageView per category and then
 * tints it. Touches are mapped to a child index by findChildIndexAt and passed to
 * setCurrentChildrenIndex, which calls applySelection only when that index changes. applySelection
 * notifies the listener for touch and initial picks, while selectIndex moves the highlight without
 * notifying anyone.
 */
package com.calvalio.droid.royale.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerEmojiCategory
import com.calvalio.droid.shared.ui.TransitImageView
import app.listeners.SectionListener
import app.transit.motion.ViewAnimations
import app.touch.ViewUtils

class AvatarPickerSectionButtonsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * Index picked during the current gesture. It is -1 between gestures, so the next touch fires
     * again even on the same icon.
     */
    private var currentIndex = -1
    private var initialized = false

    var listener: SectionListener? = null
    /**
     * Vertical slack, three item heights, passed to isTouchInside so a drag slightly above or
     * below the row still hits an icon.
     */
    var yTouchPadding: Int = 3 * resources.getDimensionPixelSize(R.dimen.avatar_picker_item_height)
        set

    init {
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO)
    }

    private fun applySelection(index: Int, animate: Boolean, manual: Boolean) {
        // Out-of-range indices, such as -1 or any index on an empty row, change nothing and notify
        // no one.
        if (index in 0 until childCount) {
            if (manual) {
                listener?.onSectionSelected(index)
            }
            val selectedView = getChildAt(index)
            if (animate) {
                ViewAnimations.Presets.popIn(selectedView)
                performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            }
            // The picked icon is fully opaque and every other icon is dimmed to half alpha.
            children.forEach { view ->
                view.alpha = if (view == selectedView) 1.0f else 0.5f
            }
        }
    }

    private fun setCurrentChildrenIndex(index: Int) {
        // -2 means the touch is outside every child
        if (currentIndex != index && index != -2) {
            currentIndex = index
            // -1 comes only from ACTION_UP. It clears the gesture state but leaves the highlight
            // on the last picked icon.
            if (index != -1) {
                applySelection(index, true, true)
            }
        }
    }

    fun setCategories(categories: Array<AvatarPickerEmojiCategory>, colors: Colors?) {
        removeAllViews()
        val layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.avatar_picker_sections_buttons_height),
                1.0f)

        categories.forEach {
            TransitImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER
                setImageModel(it.image)
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
                contentDescription = it.name
                this.layoutParams = layoutParams
                addView(this)
            }
        }

        colors?.let {
            applyColors(it)
        }

        // Only the first setCategories call picks index 0 and notifies the listener;
        // setInit(false) makes the next call do it again.
        if (!initialized) {
            applySelection(0, false, true)
            initialized = true
        }
    }

    fun findChildIndexAt(event: MotionEvent): Int {
        children.forEach {
            if (with(ViewUtils) { it.isTouchInside(event, 0, yTouchPadding) }) {
                return indexOfChild(it)
            }
        }
        // No child is under the touch. setCurrentChildrenIndex ignores -2, so dragging off the row
        // keeps the current pick.
        return -2
    }

    fun selectIndex(index: Int, animate: Boolean) {
        applySelection(index, animate, false)
    }

    fun applyColors(color: Colors) {
        children.forEach {
            (it as? TransitImageView)?.setColorFilter(color.get(context), PorterDuff.Mode.SRC_ATOP)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Returning true on ACTION_DOWN lets this view receive the MOVE and UP events
                    // that follow.
                    return true.also { setCurrentChildrenIndex(findChildIndexAt(event)) }
                }
                MotionEvent.ACTION_MOVE -> {
                    setCurrentChildrenIndex(findChildIndexAt(event))
                }
                MotionEvent.ACTION_UP -> {
                    setCurrentChildrenIndex(-1)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    fun setInit(value: Boolean) {
        initialized = value
    }
}
