/*
 * Builds a tappable review choice from one ReviewButtonValue. Init inflates the row layout into
 * this view, fills the emoji and title text from the value, and wires clicks to the callback. The
 * enum carries all display data, so adding a choice only needs a new constant that overrides both
 * properties. Clicks report the current buttonValue to onButtonClick, not the value passed at
 * construction.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.calvalio.CAL.R
import extensions.setOnSafeClickListener

class ReviewButton(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttributes: Int,
    buttonValue: ReviewButtonValue,
    onButtonClick: ((ReviewButtonValue) -> Unit)?
) : ConstraintLayout(context, attrs, defStyleAttributes) {
    /**
     * Constructor for buttons built in code, with no attributes and no default style.
     */
    constructor(context: Context, buttonValue: ReviewButtonValue, onButtonClick: (ReviewButtonValue) -> Unit) : this(context, null, 0, buttonValue, onButtonClick)

    /**
     * Reassigned in init. Changing it later changes what clicks report, but not the emoji or
     * title, which are set only once.
     */
    var buttonValue: ReviewButtonValue = ReviewButtonValue.NONE
    var onButtonClick: ((ReviewButtonValue) -> Unit)? = null

    init {
        inflate(context, R.layout.review_choice_button, this)
        this.buttonValue = buttonValue
        this.onButtonClick = onButtonClick
        findViewById<TextView>(R.id.emoji_text_view).text = buttonValue.emoji
        findViewById<TextView>(R.id.title_text_view).setText(buttonValue.titleId)
        // Clicks go through invokeButtonClick, which does nothing while onButtonClick is null.
        setOnSafeClickListener { invokeButtonClick() }
        setBackgroundResource(R.drawable.rounded_ripple_white_background)
    }

    private fun invokeButtonClick() {
        onButtonClick?.invoke(buttonValue)
    }

    enum class ReviewButtonValue {
        NONE {
            override val emoji: String
                get() = ""

            override val titleId: Int
                get() = 0
        },
        NEGATIVE {
            override val emoji: String
                get() = "\uD83D\uDE1E"
            override val titleId: Int
                get() = R.string.android_review_answer_negative
        },
        NEUTRAL {
            override val emoji: String
                get() = "\uD83D\uDE15"
            override val titleId: Int
                get() = R.string.android_review_answer_neutral
        },
        POSITIVE {
            override val emoji: String
                get() = "\uD83D\uDE0D"
            override val titleId: Int
                get() = R.string.android_review_answer_positive
        },
        LATER {
            override val emoji: String
                get() = "\u23F0"
            override val titleId: Int
                get() = R.string.android_review_answer_later
        },
        NOW {
            override val emoji: String
                get() = "\uD83D\uDC4D"
            override val titleId: Int
                get() = R.string.android_review_answer_now
        };

        /**
         * Each constant overrides both. The emoji is set as plain text, and titleId is passed to
         * setText as a string resource id.
         */
        abstract val emoji: String
        abstract val titleId: Int
    }
}
