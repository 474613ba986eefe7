/*
 * Styles a nearby service's detail label. The text is drawn in the service's foreground detail
 * color, and the label's background drawable is tinted with that same color at low opacity, so
 * both come from one color.
 */
package com.calvalio.droid.nearby.adapter

import android.content.Context
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.util.ColorUtils

class DetailTextHelper {
    companion object {
        @JvmStatic
        fun bind(context: Context, view: TextView, text: String, nearbyService: NearbyService) {
            val textColor = nearbyService.getForegroundDetailColor(context)
            view.setTextColor(textColor)
            view.text = text

            // 0.15f * 255 = 38.25, which truncates to an alpha of 38 out of 255.
            val backgroundColor = ColorUtils.withAlpha(
                (0.15f * 255).toInt(),
                textColor
            )
            // The view needs a background drawable for this tint to land on.
            DrawableCompat.setTint(view.background, backgroundColor)
        }
    }
}
