/*
 * Holder that shows a text item, or an image item with an optional caption, inside a FrameLayout.
 * It builds its own text and image views and adds them once, when the holder is created. bind
 * first reduces any item to a positional Result (caption, text top margin, image top margin,
 * level, alignment, image name). It then styles and shows the text, and loads and shows the image.
 * Each view is hidden when its value is null, so a reused holder does not show stale content.
 */
package com.calvalio.droid.royale.adapter.cells.visual_items

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.royale.ImageVisualItem
import com.calvalio.droid.shared.model.cpp.royale.TextVisualItem
import com.calvalio.droid.shared.model.cpp.royale.VisualItem
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.SmartStringFormatter
import androidx.core.content.ContextCompat

class TextImageViewHolder(itemView: View): BaseVisualItemViewHolder(itemView) {
    /**
     * The caption view is created in code: white text, full width, centred, with equal side
     * margins from visual_item_text_margin.
     */
    private val textView = TextView(itemView.context).apply {
        setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).let {
            it.gravity = Gravity.CENTER
            it.leftMargin = itemView.resources.getDimensionPixelSize(R.dimen.visual_item_text_margin)
            it.rightMargin = itemView.resources.getDimensionPixelSize(R.dimen.visual_item_text_margin)
            it
        }
    }

    /**
     * adjustViewBounds together with full width and wrap-content height lets the image keep its
     * aspect ratio as it scales to the cell width.
     */
    private val imageView = ImageView(itemView.context).apply {
        adjustViewBounds = true
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).let {
            it.rightMargin = 0
            it.leftMargin = 0
            it
        }
    }

    /**
     * itemView must be a FrameLayout; any other view type makes this cast throw when the holder is
     * constructed.
     */
    init {
        (itemView as FrameLayout).apply {
            addView(textView)
            addView(imageView)
        }

        // The image stays hidden until an item supplies an image name.
        imageView.isVisible = false
    }

    /**
     * As an override, this runs for every VisualItem passed through the base type, and the
     * branches below choose what to show.
     */
    override fun bind(visualItem: VisualItem) {
        super.bind(visualItem)

        // The destructuring is positional. Result's second field (minHeight) becomes the text's
        // top margin in pixels, and its third (margin) becomes the image's top margin in dp.
        val (caption: String?, smallPadding: Int, marginTop: Int, level: TextVisualItem.Level, alignment: TextVisualItem.Alignment?, imageName: String?) = when (visualItem) {
            is TextVisualItem -> {
                // Text items get no top margins, use their own level and alignment, and carry no
                // image.
                Result(visualItem.text, 0, 0, visualItem.level, visualItem.alignment, null)
            }
            is ImageVisualItem -> {
                // Image items put the caption five_o_margin below the top, use style as the
                // image's dp top margin, style the caption as BODY, and leave the alignment unset.
                Result(visualItem.caption, itemView.resources.getDimensionPixelSize(R.dimen.five_o_margin), visualItem.style, TextVisualItem.Level.BODY, null, visualItem.imageName)
            }
            else -> {
                // Any other item type gets all nulls, so both views end up hidden.
                Result(null, 0, 0, TextVisualItem.Level.BODY, null, null)
            }
        }

        // textBound is null exactly when there is no caption, and the check after this block uses
        // that to hide the text.
        val textBound: Unit? = caption?.let {
            textView.isVisible = true
            SmartStringFormatter.setSmartText(it, textView)
            // Alpha is reset to full because the BODY branch lowers it to 0.8, and the holder may
            // be reused.
            textView.alpha = 1f

            // Each level sets the text size, typeface and extra line spacing, and returns a top
            // padding. Only BODY returns a non-zero padding (3 dp converted to pixels).
            when (level) {
                TextVisualItem.Level.H1 -> {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.title))
                    textView.typeface = FontUtility.getBoldTypeface(textView.context)
                    textView.setLineSpacing(textView.resources.getDimension(R.dimen.visual_item_text_line_height_H1), 1f)
                    0
                }
                TextVisualItem.Level.H2 -> {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.visual_item_text_H2))
                    textView.typeface = FontUtility.getBoldTypeface(textView.context)
                    textView.setLineSpacing(textView.resources.getDimension(R.dimen.visual_item_text_line_height_H2_H3_H4_H5_body), 1f)
                    0
                }
                TextVisualItem.Level.H3 -> {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.visual_item_text_H3))
                    textView.typeface = FontUtility.getBoldTypeface(textView.context)
                    textView.setLineSpacing(textView.resources.getDimension(R.dimen.visual_item_text_line_height_H2_H3_H4_H5_body), 1f)
                    0
                }
                TextVisualItem.Level.H4 -> {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.content_big))
                    textView.typeface = FontUtility.getBoldTypeface(textView.context)
                    textView.setLineSpacing(textView.resources.getDimension(R.dimen.visual_item_text_line_height_H2_H3_H4_H5_body), 1f)
                    0
                }
                TextVisualItem.Level.H5 -> {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.medium))
                    textView.typeface = FontUtility.getRegularTypeface(textView.context)
                    textView.setLineSpacing(textView.resources.getDimension(R.dimen.visual_item_text_line_height_H2_H3_H4_H5_body), 1f)
                    0
                }
                TextVisualItem.Level.BODY -> {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.resources.getDimension(R.dimen.content_big))
                    textView.typeface = FontUtility.getRegularTypeface(textView.context)
                    textView.alpha = 0.8f
                    textView.setLineSpacing(textView.resources.getDimension(R.dimen.visual_item_text_line_height_H2_H3_H4_H5_body), 1f)
                    DimensionUtils.dpToPixelsInt(3, textView.context)
                }
                else -> 0
            }.let { additionalPadding ->
                textView.setPadding(0, additionalPadding, 0, 0)
            }

            (textView.layoutParams as? FrameLayout.LayoutParams)?.let {
                // The gravity becomes TOP, replacing the CENTER set when the view was created. The
                // params are assigned back so the view lays out again with the new margin.
                it.topMargin = smallPadding
                it.gravity = Gravity.TOP
                textView.layoutParams = it
            }
        }
        if (textBound == null) {
            textView.isVisible = false
        }

        // Alignment is applied only when it is non-null. Image items pass null, so the text keeps
        // whatever gravity an earlier bind of this holder gave it.
        alignment?.let {
            textView.gravity = when (it) {
                TextVisualItem.Alignment.LEFT -> Gravity.LEFT
                TextVisualItem.Alignment.CENTER -> Gravity.CENTER
                TextVisualItem.Alignment.RIGHT -> Gravity.RIGHT
            }
        }

        imageName?.let {
            // The drawable is looked up by its name through ImageLoader.
            imageView.setImageDrawable(ImageLoader.getDrawableByName(imageView.context, it))
            (imageView.layoutParams as? FrameLayout.LayoutParams)?.apply {
                // marginTop is in dp and is converted here; for example, a style of 10 gives a 10
                // dp top margin in pixels.
                topMargin = DimensionUtils.dpToPixelsInt(marginTop, imageView.context)

                imageView.layoutParams = this
            }
            imageView.isVisible = true
        }
        // Without an image name the image is hidden, so a reused holder does not keep showing an
        // earlier item's picture.
        if (imageName == null) {
            imageView.isVisible = false
        }
    }

    /**
     * Positional carrier for bind's destructuring. The names of the second and third fields differ
     * from how bind uses them, so the order of the fields matters.
     */
    data class Result(val text: String?, val minHeight: Int, val margin: Int, val level: TextVisualItem.Level, val alignment: TextVisualItem.Alignment?, val imageName: String?)
}
