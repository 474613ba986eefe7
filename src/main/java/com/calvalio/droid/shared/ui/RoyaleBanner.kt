/*
 * Shows a rounded, ripple-backed banner with one line of formatted text and an optional logo. Both
 * constructors inflate the layout and set the background, so bindBanner can rely on the child
 * views and a tintable background being present.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.util.SmartStringFormatter

class RoyaleBanner : ConstraintLayout {
    constructor(context: Context) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        inflate(context)
    }

    private fun inflate(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.royale_banner, this)
        // mutate() gives this view its own drawable state, so the tint set in bindBanner does not
        // carry over to other views using the same drawable.
        ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.rounded_ripple_white_background)?.mutate())
        this.minHeight = this.getResources().getDimensionPixelSize(R.dimen.royale_banner_min_height)
    }

    fun bindBanner(banner: Banner) {
        // Title and message are joined with a single space, so an empty title still leaves a
        // leading space.
        val text = banner.title + " " + banner.message
        SmartStringFormatter.setSmartText(text, findViewById<TextView>(R.id.royale_banner_text))
        findViewById<TextView>(R.id.royale_banner_text).setTextColor(banner.textColor.get(context))
        background.setTint(banner.color.get(context))
        val image: ImageViewModel? = banner.image
        // Without an image the logo is set to GONE, so it takes no space in the layout.
        if (image != null) {
            findViewById<TransitImageView>(R.id.royale_banner_logo).visibility = View.VISIBLE
            findViewById<TransitImageView>(R.id.royale_banner_logo).setImageModel(image)
        } else {
            findViewById<TransitImageView>(R.id.royale_banner_logo).visibility = View.GONE
        }
    }
}
