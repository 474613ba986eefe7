/*
 * Draws a three-level crowding icon from a layered drawable: the layers above the current
 * occupancy are faded, and all three share one tint. The constructor splits out the three layers
 * as mutated drawables. It then applies the optional XML color and fill level through
 * setForegroundColor and setOccupancy, which callers can also use afterwards.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import androidx.core.content.ContextCompat

class OccupancyBubble : AppCompatImageView {
    val low: Drawable
    val medium: Drawable
    val high: Drawable

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setImageResource(R.drawable.occupancy)

        val drawable = getDrawable() as LayerDrawable

        // Calling mutate gives each layer its own state, so the alpha and color filter changes
        // below do not leak into other users of the same resource. The layer list needs layers at
        // indexes 0, 1 and 2.
        low = drawable.getDrawable(0).mutate()
        medium = drawable.getDrawable(1).mutate()
        high = drawable.getDrawable(2).mutate()

        val primaryColor = ContextCompat.getColor(context, R.color.timebar_default_foreground)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.occupancyBubble, 0, 0
            )

            // Both attributes are read by index into the occupancyBubble styleable. The color
            // defaults to timebar_default_foreground.
            val color = typedArray.getColor(
                0, primaryColor
            )

            setForegroundColor(color)

            val fillLevel = typedArray.getInt(
                1, 0
            )

            // The fill level is used as an ordinal of OccupancyStatus, and the default 0 selects
            // the first constant. An index outside the enum throws.
            setOccupancy(VehicleLocation.OccupancyStatus.values()[fillLevel])

            typedArray.recycle()
        }
    }

    fun setOccupancy(occupancy: VehicleLocation.OccupancyStatus) {
        // Each higher level turns one more layer to full alpha 0xFF, while the rest stay at 0x40,
        // about a quarter opacity. Any other status leaves the alphas unchanged.
        when (occupancy) {
            VehicleLocation.OccupancyStatus.NotCrowded -> {
                low.alpha = 0xFF
                medium.alpha = 0x40
                high.alpha = 0x40
            }

            VehicleLocation.OccupancyStatus.SomeCrowding -> {
                low.alpha = 0xFF
                medium.alpha = 0xFF
                high.alpha = 0x40
            }

            VehicleLocation.OccupancyStatus.Crowded -> {
                low.alpha = 0xFF
                medium.alpha = 0xFF
                high.alpha = 0xFF
            }
            else -> {}
        }
    }

    fun setForegroundColor(color: Int) {
        // SRC_ATOP colors only each layer's opaque pixels. Each layer gets its own filter object.
        low.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        medium.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        high.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
