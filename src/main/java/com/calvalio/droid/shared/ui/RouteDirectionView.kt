/*
 * Binds a route direction made of several parts, all sized by one SizeType: a styled headsign with
 * an optional branch-code bubble, an optional detailed direction line, an optional wheelchair icon
 * and an arrow. bindDirection builds the headsign spans, then edits a ConstraintSet cloned from
 * the container to show or hide the optional views and set the arrow margin. It applies that set,
 * then resizes and tints the arrow. setDirection is the Big-size shortcut.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.WheelchairAccessibilityType
import com.calvalio.droid.shared.util.CustomTypefaceSpan
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.FontUtility
import androidx.core.content.ContextCompat
import app.spans.BubbleSpan

class RouteDirectionView : FrameLayout {
    /**
     * Each entry holds dimension resource ids, not pixels; they are resolved against resources on
     * every bind.
     */
    enum class SizeType(
        val arrowSize: Int,
        val headsignSize: Int,
        val stopNameSize: Int
    ) {
        Small(R.dimen.direction_image_small_size, R.dimen.five_o_subtitle_text, R.dimen.five_o_content_smallest_text),
        Medium(R.dimen.direction_image_medium_size, R.dimen.five_o_content_text, R.dimen.five_o_content_small_text),
        Big(R.dimen.direction_image_big_size, R.dimen.five_o_largest_text, R.dimen.five_o_subtitle_text)
    }

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateLayout(context)
    }

    private fun buildHeadsign(headsign: String, branchCode: String, textColor: Int, routeColor: Int, sizeType: SizeType): SpannableString {
        // Joins branchCode, two spaces and headsign into one string. For "A" and "Downtown" this
        // gives "A  Downtown", with the branch in [0,1) and the headsign in [3,11).
        var sb = StringBuilder()
        if (!TextUtils.isEmpty(branchCode)) {
            sb = sb.append(branchCode).append("  ")
        }
        val fullHeadsign = sb.append(headsign).toString()
        val totalHeadsign = SpannableString(fullHeadsign)
        var startIndex = 0
        if (!TextUtils.isEmpty(branchCode)) {
            val dpAround = DimensionUtils.dpToPixels(5f, context).toInt()
            val dpHeight = DimensionUtils.dpToPixels(2f, context).toInt()
            // When the route and text colors are equal, background_level_1 takes one of the two
            // color slots, so BubbleSpan never gets the same color twice.
            if (routeColor == textColor) {
                totalHeadsign.setSpan(
                    BubbleSpan(
                        textColor,
                        ContextCompat.getColor(context, R.color.background_level_1),
                        dpAround.toFloat(),
                        dpHeight,
                        178
                    ),
                    0,
                    branchCode.length,
                    0
                )
            } else {
                totalHeadsign.setSpan(BubbleSpan(routeColor, textColor, dpAround.toFloat(), dpHeight, 178), 0, branchCode.length, 0)
            }
            // One-character codes are bold and longer ones normal. An empty code skips this whole
            // block.
            if (branchCode.length > 1) {
                totalHeadsign.setSpan(StyleSpan(Typeface.NORMAL), 0, branchCode.length, 0)
            } else if (branchCode.length == 1) {
                totalHeadsign.setSpan(StyleSpan(Typeface.BOLD), 0, branchCode.length, 0)
            }
            // The medium size spans the whole string. The headsign size span added later covers
            // only the headsign, so only the branch code and its spaces keep this size.
            totalHeadsign.setSpan(
                AbsoluteSizeSpan(
                    resources
                        .getDimensionPixelSize(R.dimen.medium)
                ),
                0,
                fullHeadsign.length,
                0
            )
            // Headsign spans start after the code and its two spaces. Without a code they start at
            // 0.
            startIndex = branchCode.length + "  ".length
        }

        // Small uses the medium-weight font; Medium and Big use the regular one.
        when (sizeType) {
            SizeType.Small -> totalHeadsign.setSpan(
                CustomTypefaceSpan(FontUtility.getMediumTypeface(context)),
                startIndex,
                startIndex + headsign.length,
                0
            )

            SizeType.Medium, SizeType.Big -> totalHeadsign.setSpan(
                CustomTypefaceSpan(FontUtility.getRegularTypeface(context)),
                startIndex,
                startIndex + headsign.length,
                0
            )
        }

        totalHeadsign.setSpan(
            AbsoluteSizeSpan(resources.getDimensionPixelSize(sizeType.headsignSize)),
            startIndex,
            startIndex + headsign.length,
            0
        )
        return totalHeadsign
    }

    private fun inflateLayout(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.route_direction_view, this)
    }

    /**
     * Sets visibility by id inside the ConstraintSet, so it only takes effect when bindDirection
     * applies c.
     */
    private fun applyWheelchairIcon(wheelchairView: ImageView, wheelchairAccessibility: WheelchairAccessibilityType, c: ConstraintSet) {
        c.setVisibility(findViewById<ImageView>(R.id.wheelchair_icon_image_view).id, ConstraintSet.VISIBLE)
        wheelchairView.setImageResource(wheelchairAccessibility.imageRes)
    }

    /**
     * Always binds with SizeType.Big.
     */
    fun setDirection(headsign: String, branchCode: String, detailedDirectionName: String, routeColor: Int, textColor: Int, wheelchairAccessibility: WheelchairAccessibilityType?) {
        bindDirection(headsign, branchCode, detailedDirectionName, routeColor, textColor, wheelchairAccessibility, SizeType.Big)
    }

    fun bindDirection(headsign: String, branchCode: String, detailedDirectionName: String, routeColor: Int, textColor: Int, wheelchairAccessibility: WheelchairAccessibilityType?, sizeType: SizeType) {
        // Cloning copies the container's current constraints, so the changes below start from the
        // layout as it is now, including the effects of earlier binds.
        val c = ConstraintSet()
        c.clone(findViewById<ConstraintLayout>(R.id.direction_container_constraint_layout))

        findViewById<TextView>(R.id.direction_text_view).text = buildHeadsign(headsign, branchCode, textColor, routeColor, sizeType)
        // The view's own text size is also set, in pixels, to the headsign size, matching the
        // headsign span.
        findViewById<TextView>(R.id.direction_text_view).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(sizeType.headsignSize))
        findViewById<TextView>(R.id.direction_text_view).setTextColor(textColor)

        // An empty detailed name hides its line with GONE, so the line takes no space.
        if (!TextUtils.isEmpty(detailedDirectionName)) {
            c.setVisibility(findViewById<TextView>(R.id.detailed_direction_text_view).id, ConstraintSet.VISIBLE)
            findViewById<TextView>(R.id.detailed_direction_text_view).text = detailedDirectionName
            findViewById<TextView>(R.id.detailed_direction_text_view).setTextColor(textColor)
            findViewById<TextView>(R.id.detailed_direction_text_view).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(sizeType.stopNameSize))
        } else {
            c.setVisibility(findViewById<TextView>(R.id.detailed_direction_text_view).id, ConstraintSet.GONE)
        }

        // The icon is shown only for a non-null accessibility type, using that type's image.
        if (wheelchairAccessibility != null && findViewById<ImageView>(R.id.wheelchair_icon_image_view) != null) {
            applyWheelchairIcon(findViewById(R.id.wheelchair_icon_image_view), wheelchairAccessibility, c)
        } else {
            c.setVisibility(findViewById<ImageView>(R.id.wheelchair_icon_image_view).id, ConstraintSet.GONE)
        }

        val arrowMargin = when (sizeType) {
            SizeType.Small -> resources.getDimensionPixelSize(R.dimen.margin_between_direction_and_route_direction_small)
            SizeType.Medium -> resources.getDimensionPixelSize(R.dimen.margin_between_direction_and_route_direction_medium)
            SizeType.Big -> resources.getDimensionPixelSize(R.dimen.margin_between_direction_and_route_direction_big)
        }

        // Pins the arrow's end to the start of route_info, with the margin for this size.
        c.connect(findViewById<ImageView>(R.id.arrow_icon_image_view).id, ConstraintSet.END, findViewById<RoundedTextView>(R.id.route_info).id, ConstraintSet.START, arrowMargin)
        c.applyTo(findViewById(R.id.direction_container_constraint_layout))

        // The arrow size is set after applyTo so the sizes copied into the ConstraintSet when
        // cloning don't overwrite it.
        findViewById<ImageView>(R.id.arrow_icon_image_view).layoutParams.height = resources.getDimensionPixelSize(sizeType.arrowSize)
        findViewById<ImageView>(R.id.arrow_icon_image_view).layoutParams.width = resources.getDimensionPixelSize(sizeType.arrowSize)
        // SRC_ATOP tints the arrow's drawn pixels with the text color while keeping its shape.
        findViewById<ImageView>(R.id.arrow_icon_image_view).setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
    }
}
