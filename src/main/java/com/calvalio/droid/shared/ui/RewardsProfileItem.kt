/*
 * Shows a rewards amount with an icon and a title. All three can be set from XML attributes and
 * later through the public setters. The setters look the text views up on each call and do nothing
 * if a view is missing from the layout.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calvalio.CAL.R
import java.text.NumberFormat

class RewardsProfileItem : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.rewards_profile_item, this)
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RewardsProfileItem)

            if (a != null) {
                // Index 0 defaults to 0, so an item declared with attributes shows "0" until a
                // real amount or the placeholder is set.
                setRewardsAmount(a.getInt(0, 0))

                val drawable: Drawable? = a.getDrawable(1)
                if (drawable != null) {
                    findViewById<ImageView>(R.id.rewards_image_view).setImageDrawable(drawable)
                }

                val rewardsName: String? = a.getString(2)
                if (rewardsName != null) {
                    setRewardsTitle(rewardsName)
                }
                a.recycle()
            }
        }
    }

    /**
     * Replaces the amount text with "-" instead of a number.
     */
    fun showPlaceholder() {
        setRewardsString("-")
    }

    /**
     * Formats with the default locale's grouping; for example, 12345 becomes "12,345" in an
     * English locale.
     */
    fun setRewardsAmount(amount: Int) {
        setRewardsString(NumberFormat.getInstance().format(amount).toString())
    }

    fun setRewardsTitle(title: String) {
        val textView: TextView? = findViewById(R.id.rewards_title_view)
        textView?.text = title
    }

    private fun setRewardsString(text: String) {
        val textView: TextView? = findViewById(R.id.rewards_text_view)
        textView?.text = text
    }
}
