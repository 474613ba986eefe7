package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.widget.TextViewCompat
import com.belsavik.justride.sdk.R
import com.belsavik.justride.sdk.ui.configuration.DrawableFactory
import com.belsavik.justride.sdk.ui.displayMetrics
import com.belsavik.justride.sdk.ui.dpToPx

/**
 * A frame wrapping a [Button], with a configurable background colour, text, corner radius and
 * optional left drawable.
 *
 *
 * A [StateListDrawable] is set as the foreground of the frame to provide a pressed state.
 */
internal class UniversalTicketButtonFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    backgroundColour: Int = Color.BLACK,
    text: CharSequence = "",
    cornerRadius: Float = 0f
) : FrameLayout(context, attrs, defStyleAttr) {

    private var backgroundColour = backgroundColour
    private var text = text
    private var cornerRadius = cornerRadius
    private var leftDrawable: Int? = null

    private val textColour = Color.WHITE

    // Black, 40% alpha
    private val pressedStateColour = Color.argb(102, 0, 0, 0)
    /**
     * Black at 20% alpha (51 / 255 = 0.2).
     */
    private val shadowColour = Color.argb(51, 0, 0, 0)
    private val disabledStateColour = Color.parseColor("#FFE4E4E4")

    /**
     * Built lazily on first access, which is the init block below, so the style and layout params
     * are set before the text and colours are applied.
     */
    private val button by lazy {
        val button: Button = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // We're using JustRideSDKUniversalTicketButton as the style
            Button(
                context,
                null,
                0,
                R.style.JustRideSDKUniversalTicketButton
            )
        } else {
            // The four-argument Button constructor needs API 21, so older devices get the padding,
            // text appearance and non-caps text applied by hand instead.
            val padding = displayMetrics.dpToPx(16f).toInt()
            Button(context).apply {
                setPadding(padding, padding, padding, padding)
                TextViewCompat.setTextAppearance(this, R.style.JustRideSDKUniversalTicketButton)
                isAllCaps = false
            }
        }
        button.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Disable all interaction on the button; the frame itself handles clicks and shows the
        // pressed state as its foreground.
        button.apply {
            isClickable = false
            isFocusable = false
        }
    }

    init {
        isClickable = true
        isFocusable = true

        with(button) {
            this.text = this@UniversalTicketButtonFrame.text
            setTextColor(textColour)
            this@UniversalTicketButtonFrame.leftDrawable?.let { addTintedLeftDrawable(it) }
        }

        updateBackground()
        updateForeground()
        addView(button)
    }

    private fun updateBackground() {
        button.setBackground(
            backgroundColour,
            disabledStateColour,
            shadowColour,
            cornerRadius
        )
    }

    /**
     * Only the pressed state is added, so in every other state the foreground is empty and the
     * button shows through. The overlay uses cornerRadius so its corners match the button's.
     */
    private fun updateForeground() {
        // Show the pressed-state colour over the top of all other backgrounds
        foreground = StateListDrawable().apply {
            val drawable = DrawableFactory(displayMetrics).create(
                pressedStateColour,
                cornerRadius
            )
            addState(
                intArrayOf(
                    android.R.attr.state_pressed
                ),
                drawable
            )
        }
    }

    /**
     * Set the background colour and then set the corner radius
     * @param backgroundColour  --  Color of the background button
     * @param cornerRadius  --  Corner radius in the button
     */
    fun setBackgroundWithCornerRadius(@ColorInt backgroundColour: Int, cornerRadius: Float) {
        this.backgroundColour = backgroundColour
        this.cornerRadius = cornerRadius
        updateBackground()
        // The foreground is rebuilt too, because its shape depends on cornerRadius.
        updateForeground()
    }

    fun setButtonId(id: Int) {
        button.id = id
    }

    fun setButtonText(text: CharSequence) {
        this.text = text
        button.text = text
    }

    fun setLeftDrawable(@DrawableRes leftDrawable: Int?) {
        this.leftDrawable = leftDrawable

        if (leftDrawable == null) {
            // Passing zero for all four sides removes every compound drawable, not just the left
            // one.
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            button.addTintedLeftDrawable(leftDrawable)
        }
    }

    /**
     * Forwarded so the button switches to disabledStateColour while the frame also stops taking
     * clicks.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        button.isEnabled = enabled
    }
}
