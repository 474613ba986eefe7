/*
 * Shows a strip of emoji variants for one picker item and reports the variant the finger is
 * released on. setVariants fills the container: variant 0 goes into the layout's defaultEmoji
 * text, and the rest become TextViews appended after the container's first two children. During a
 * touch, findChildIndexAt maps the finger to a container child index, setCurrentChildrenIndex
 * stores it, and updateHighlight puts the tinted selected background behind the matching TextView.
 * On ACTION_UP, toVariantIndex turns the stored index into a variant index, which is sent to the
 * listener together with itemIndex. The colors field set by setVariants or applyColors is reused
 * by updateHighlight to tint each new highlight.
 */
package com.calvalio.droid.royale.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.royale.AvatarPickerItem
import app.listeners.AvatarPickerListener
import app.touch.ViewUtils
import androidx.core.content.ContextCompat

class AvatarSkinTonePickerView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    var listener: AvatarPickerListener? = null

    private var variants: Array<AvatarPickerItem> = emptyArray()

    /**
     * Position of the picker item these variants belong to, passed back unchanged to
     * onItemSelected.
     */
    private var itemIndex = -1

    /**
     * Container child index under the finger. It is -1 when no touch is active and -2 after the
     * finger leaves every child; either value cancels the pick on release.
     */
    private var currentIndex = -1
    private var verticalTouchPadding = 0
    private var horizontalTouchPadding = 0
    private var selectedBackground: Drawable? = null
    private var colors: Colors? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.avatar_skin_tone_picker_view, this)

        clipChildren = false
        clipToPadding = false
        isFocusable = true
        isClickable = true

        val padding = resources.getDimensionPixelSize(R.dimen.avatar_picker_emojis_padding)
        setPadding(padding, 0, padding, padding)
        verticalTouchPadding = 3 * resources.getDimensionPixelSize(R.dimen.avatar_picker_item_height)
        // Horizontal slack, the sum of both side margins, used only for container children that
        // are not TextViews.
        horizontalTouchPadding = resources.getDimensionPixelSize(R.dimen.avatar_variant_picker_margin_left) +
                resources.getDimensionPixelSize(R.dimen.avatar_variant_picker_margin_right)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    private fun updateHighlight(index: Int) {
        findViewById<LinearLayout>(R.id.container).children.forEach {
            if (it is TextView) {
                val i = findViewById<LinearLayout>(R.id.container).indexOfChild(it)
                var background: Drawable? = null
                // Only the TextView whose container index equals index gets selectedBackground and
                // a haptic tap. Every other TextView has its background removed, so an index
                // matching no TextView, such as -2, clears the highlight.
                if (index == i) {
                    background = selectedBackground
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                    colors?.let { color ->
                        background?.setColorFilter(PorterDuffColorFilter(color.get(context), PorterDuff.Mode.SRC_ATOP))
                    }
                }
                ViewCompat.setBackground(it, background)
            }
        }
    }

    private fun setCurrentChildrenIndex(index: Int) {
        // -2 is stored here too, so dragging outside clears the highlight and makes ACTION_UP skip
        // the listener.
        if (currentIndex != index) {
            currentIndex = index
            if (index != -1) {
                updateHighlight(index)
            }
        }
    }

    fun findChildIndexAt(event: MotionEvent): Int {
        findViewById<LinearLayout>(R.id.container).children.forEach {
            if (with(ViewUtils) { it.isTouchInside(event, if (it is TextView) 0 else horizontalTouchPadding, verticalTouchPadding) }) {
                // A hit on any non-TextView child counts as index 0, which toVariantIndex maps to
                // variant 0.
                return if (it is TextView) findViewById<LinearLayout>(R.id.container).indexOfChild(it) else 0
            }
        }
        // -2 means the touch is outside every child
        return -2
    }

    fun setIndicatorOffset(offset: Float) {
        // Centres the indicator on offset: an offset of 100 with a 40 px wide indicator gives
        // translationX 80.
        findViewById<ImageView>(R.id.indicator).translationX =
                offset - findViewById<ImageView>(R.id.indicator).width / 2
    }

    fun applyColors(color: Colors) {
        colors = color
        findViewById<LinearLayout>(R.id.container).children.forEach { view ->
            if (view is TextView) {
                // Retints whatever background a TextView already has, such as selectedBackground
                // on the highlighted one; TextViews without a background are skipped.
                view.background?.setColorFilter(PorterDuffColorFilter(color.get(context), PorterDuff.Mode.SRC_ATOP))
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    return true.also { setCurrentChildrenIndex(findChildIndexAt(event)) }
                }

                MotionEvent.ACTION_MOVE -> {
                    setCurrentChildrenIndex(findChildIndexAt(event))
                }

                MotionEvent.ACTION_UP -> {
                    if (currentIndex >= 0) {
                        // Worked example: container child 3 becomes variant 2, and children 0 and
                        // 1 both become variant 0. getOrNull drops indices past the end of
                        // variants.
                        variants.getOrNull(toVariantIndex(currentIndex))?.let {
                            listener?.onItemSelected(it, itemIndex)
                        }
                    }
                    setCurrentChildrenIndex(-1)
                }

                else -> {}
            }
        }
        return super.onTouchEvent(event)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            // Sends a focus event for the first container child to accessibility services each
            // time the picker becomes visible.
            findViewById<LinearLayout>(R.id.container).children.first().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

    fun setVariants(variants: Array<AvatarPickerItem>, colors: Colors?, index: Int) {
        this.variants = variants
        this.colors = colors
        this.itemIndex = index
        val emojiContainer = findViewById<LinearLayout>(R.id.container)

        // The first two children come from the inflated layout and are kept; anything after them
        // was added by an earlier setVariants call.
        if (emojiContainer.childCount > 2) {
            emojiContainer.removeViews(2, emojiContainer.childCount - 2)
        }

        val emojiSize = resources.getDimensionPixelSize(R.dimen.avatar_picker_item_variant_size)
        val layoutParams = LinearLayout.LayoutParams(emojiSize, emojiSize).apply {
            gravity = Gravity.CENTER_VERTICAL
        }

        // An empty array leaves the default emoji text as it was.
        variants.firstOrNull()?.let {
            findViewById<TextView>(R.id.defaultEmoji).let { textView ->
                textView.text = it.itemId
            }
        }

        selectedBackground = ContextCompat.getDrawable(context, R.drawable.emoji_variant_selected_background)

        // Starts at 1 because defaultEmoji shows variant 0. The added views land at container
        // index 2 onward, which is the offset toVariantIndex assumes.
        for (index in 1 until variants.size) {
            val variantTextView = TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.avatarItemVariantTextSize))
                text = variants[index].itemId
                this.layoutParams = layoutParams
                importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            }

            emojiContainer.addView(variantTextView)
        }
    }

    private fun toVariantIndex(index: Int): Int {
        // Removes the offset of the two fixed children: container index i above 0 maps to variant
        // i - 1, and 0 stays 0.
        return if (index == 0) index else index - 1
    }
}
