/*
 * Static helpers that bind cell views for the adapter, all marked @JvmStatic so Java callers can
 * call them on the object. bindImage chooses one of four ways to fill an ImageView from the view
 * model's image type. bindText fills a leg's detail text and records its visibility in a
 * ConstraintSet that the caller must apply afterwards. setButtonStyle switches a TextView between
 * a tappable rounded button and a plain, left-indented label. None of these helpers keep state
 * between calls.
 */
package com.calvalio.droid.go.adapter.cells

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.squareup.picasso.Picasso
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.riding.LegInfoViewModel
import com.calvalio.droid.shared.ui.CircleTransformation
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.ImageLoader
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.MapMarkerRenderer
import com.calvalio.droid.shared.util.SmartStringFormatter
import androidx.core.content.ContextCompat

object CellBindings {
    @JvmStatic
    fun bindImage(viewModel: ImageViewModel, imageView: ImageView) {
        val tintDefault = ContextCompat.getColor(imageView.context, R.color.text)
        // An empty name or a null type changes nothing, so a recycled ImageView keeps its previous
        // image and color filter.
        if (viewModel.name.length > 0 && viewModel.imageType != null) {
            when (viewModel.imageType) {
                ImageViewModel.ImageType.LOCAL -> {
                    imageView.setImageDrawable(
                        ImageLoader.getDrawableByName(
                            imageView.context,
                            viewModel.name
                        )
                    )
                    // The tint is set only when primaryColors is present. Otherwise any filter
                    // from an earlier bind stays.
                    viewModel.primaryColors?.let {
                        imageView.setColorFilter(
                            it[imageView.context],
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
                ImageViewModel.ImageType.SYMBOL -> {
                    // The primary color is passed to the marker renderer, with 0 when there are no
                    // primary colors. The view is then filtered with the default text color.
                    val bitmap = MapMarkerRenderer.favoriteMarker(
                        imageView.context,
                        viewModel.name,
                        viewModel.primaryColors?.let { it[imageView.context] } ?: 0)
                    imageView.setColorFilter(tintDefault)
                    imageView.setImageBitmap(bitmap)
                }
                ImageViewModel.ImageType.ROUTE -> {
                    // A size of 0 or less falls back to 28 dp. For example, a size of 0 gives a
                    // height of dpToPixelsInt(28).
                    val size = if (viewModel.size > 0) viewModel.size else 28
                    val loader = IconRepository.of(viewModel.name)
                    loader.setSizeDp(size)
                    loader.loadIntoViews(imageView)
                    viewModel.primaryColors?.let {
                        imageView.setColorFilter(
                            it[imageView.context],
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    // The height is fixed in pixels while the width wraps, and adjustViewBounds
                    // lets the width follow the icon's aspect ratio.
                    imageView.layoutParams.height =
                        DimensionUtils.dpToPixelsInt(size, imageView.context)
                    imageView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    imageView.adjustViewBounds = true
                }
                ImageViewModel.ImageType.URL -> {
                    // Here name is used as the image URL, loaded into a square of
                    // cell_small_icon_size pixels and center-cropped.
                    val iconSize =
                        imageView.resources.getDimensionPixelSize(R.dimen.cell_small_icon_size)

                    val requestCreator =
                        Picasso.get().load(viewModel.name).resize(
                            iconSize,
                            iconSize
                        ).centerCrop()

                    if (viewModel.isHighlighted) {
                        requestCreator.transform(CircleTransformation(imageView.context))
                    }

                    requestCreator.into(imageView)
                    // Clears any filter left from an earlier bind so the remote image shows its
                    // own colors.
                    imageView.setColorFilter(null)
                }
                else -> {}
            }
        }
    }

    @JvmStatic
    fun bindText(context: Context, viewModel: LegInfoViewModel, textView: TextView, constraintSet: ConstraintSet) {
        // Visibility goes into constraintSet rather than onto the view, so nothing changes until
        // the caller applies the set. Null and empty detail are treated the same.
        if (viewModel.detail.isNullOrEmpty()) {
            constraintSet.setVisibility(textView.id, View.GONE)
        } else {
            SmartStringFormatter.setSmartTextWithFlag(
                viewModel.detail,
                textView,
                viewModel.selectable
            )
            // Dimmed rows get the bold typeface and all other rows get the medium one.
            if (viewModel.dimmed) {
                textView.typeface = FontUtility.getBoldTypeface(context)
            } else {
                textView.typeface = FontUtility.getMediumTypeface(context)
            }
            constraintSet.setVisibility(textView.id, View.VISIBLE)
            // Both descriptions wrap the formatter's spoken form of the same detail. selectable
            // only chooses between the minutes_before_departure and departs_at templates.
            if (viewModel.selectable) {
                textView.contentDescription = context
                    .getString(
                        R.string.minutes_before_departure,
                        SmartStringFormatter.getContentDescription(
                            viewModel.detail,
                            context
                        )
                    )
            } else {
                textView.contentDescription = context
                    .getString(
                        R.string.departs_at,
                        SmartStringFormatter.getContentDescription(
                            viewModel.detail,
                            context
                        )
                    )
            }
        }
    }

    @JvmStatic
    fun setButtonStyle(view: TextView, set: Boolean, listener: View.OnClickListener?) {
        // When set, the view gets the listener, the rounded background tinted with the level-2
        // button color, and equal padding on all sides.
        if (set) {
            val padding =
                view.resources.getDimensionPixelSize(R.dimen.trip_details_background_padding)
            val color = ContextCompat.getColor(view.context, R.color.button_level_2_background)
            view.setOnClickListener(listener)
            view.setBackgroundResource(R.drawable.rounded_action_button)
            view.background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            view.setPadding(padding, padding, padding, padding)
            // justificationMode exists only from API 26 (O), hence the version checks in both
            // branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.justificationMode = 1
            }
        } else {
            // The plain style removes the listener and background (resource 0) and keeps only a 10
            // dp left padding.
            val dp10 = DimensionUtils.dpToPixelsInt(10, view.context)
            view.setOnClickListener(null)
            view.setBackgroundResource(0)
            view.setPadding(dp10, 0, 0, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.justificationMode = 0
            }
        }

    }
}
