/*
 * Binds a StopPath onto four views: a top path image, a stop icon, an outline icon and a bottom
 * path image. Visibility is set on a caller-supplied ConstraintSet rather than on the views
 * themselves, so it changes only once that set is applied to the layout. bind stores the path and
 * fills each view from its part of the model. applyVisibility and clear later reuse the stored
 * path, so views whose part is missing stay GONE.
 */
package com.calvalio.droid.shared.ui

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintSet

import app.drawables.PathDrawable
import app.drawables.StopDotDrawable

import com.calvalio.droid.shared.model.cpp.StopPath

class StopPathBinder(
    val topPathView: ImageView,
    val stopImageView: TransitImageView,
    val outlineImageView: TransitImageView,
    val bottomPathView: ImageView,
) {
    private val context = stopImageView.context
    /**
     * Each path view has its own drawable, created once and reused on every bind, so rebinding
     * only replaces the path it draws.
     */
    private val topPathDrawable = PathDrawable(context)
    private val bottomPathDrawable = PathDrawable(context)
    private var stopPath: StopPath? = null

    fun bind(stopPath: StopPath?, iconColor: Int, constraintSet: ConstraintSet) {
        this.stopPath = stopPath
        if (stopPath == null) {
            // stopPath was just stored as null, so applyVisibility takes its null branch and hides
            // all four views; the GONE passed here is not read in that branch.
            applyVisibility(constraintSet, View.GONE)
            return
        }
        val fillPath = stopPath.fillPath
        if (fillPath == null) {
            constraintSet.setVisibility(topPathView.id, View.GONE)
        } else {
            constraintSet.setVisibility(topPathView.id, View.VISIBLE)
            topPathDrawable.setPath(fillPath)
            topPathView.setImageDrawable(topPathDrawable)
        }
        val strokePath = stopPath.strokePath
        if (strokePath == null) {
            constraintSet.setVisibility(bottomPathView.id, View.GONE)
        } else {
            constraintSet.setVisibility(bottomPathView.id, View.VISIBLE)
            bottomPathDrawable.setPath(strokePath)
            bottomPathView.setImageDrawable(bottomPathDrawable)
        }
        // A new dot drawable is made on each bind and handed only to that bind's image callback.
        val stopDotDrawable = StopDotDrawable(context)
        val endImage = stopPath.endImage
        if (endImage == null) {
            constraintSet.setVisibility(outlineImageView.id, View.GONE)
        } else {
            constraintSet.setVisibility(outlineImageView.id, View.VISIBLE)
            outlineImageView.applyModel(endImage, null)
            outlineImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
        }
        val startImage = stopPath.startImage
        if (startImage != null) {
            constraintSet.setVisibility(stopImageView.id, View.VISIBLE)
            stopImageView.applyModel(
                startImage,
                StopPathImageCallback(stopPath, this, iconColor, stopDotDrawable),
            )
        } else {
            // INVISIBLE rather than GONE keeps the stop icon's space in the layout, so the
            // constraints of the views positioned against it still resolve the same way.
            constraintSet.setVisibility(stopImageView.id, View.INVISIBLE)
        }
    }

    fun clear(constraintSet: ConstraintSet) {
        stopPath = null
        applyVisibility(constraintSet, View.GONE)
    }

    fun setContentAlpha(alpha: Float) {
        topPathView.alpha = alpha
        stopImageView.alpha = alpha
        outlineImageView.alpha = alpha
        bottomPathView.alpha = alpha
    }

    /**
     * The given visibility goes only to views whose model part exists, and the rest are set to
     * GONE. The stop icon always receives it, even when bind made it INVISIBLE because startImage
     * was null.
     */
    fun applyVisibility(constraintSet: ConstraintSet, visibility: Int) {
        val stopPath = this.stopPath
        if (stopPath == null) {
            constraintSet.setVisibility(topPathView.id, View.GONE)
            constraintSet.setVisibility(stopImageView.id, View.GONE)
            constraintSet.setVisibility(outlineImageView.id, View.GONE)
            constraintSet.setVisibility(bottomPathView.id, View.GONE)
            return
        }
        if (stopPath.fillPath != null) {
            constraintSet.setVisibility(topPathView.id, visibility)
        } else {
            constraintSet.setVisibility(topPathView.id, View.GONE)
        }
        constraintSet.setVisibility(stopImageView.id, visibility)
        if (stopPath.endImage != null) {
            constraintSet.setVisibility(outlineImageView.id, visibility)
        } else {
            constraintSet.setVisibility(outlineImageView.id, View.GONE)
        }
        if (stopPath.strokePath != null) {
            constraintSet.setVisibility(bottomPathView.id, visibility)
        } else {
            constraintSet.setVisibility(bottomPathView.id, View.GONE)
        }
    }

    private class StopPathImageCallback(
        private val stopPath: StopPath,
        private val binder: StopPathBinder,
        private val color: Int,
        private val dotDrawable: StopDotDrawable,
    ) : TransitImageView.ImageLoadListener {
        override fun onLoaded(isSymbol: Boolean) {
        }

        override fun onSymbol(value: String, imageView: ImageView) {
            // The dots use the start image's primary color when one is available, or else the icon
            // color, which is also passed as the second color.
            val dotColor = stopPath.startImage?.primaryColors?.get(binder.context) ?: color
            dotDrawable.setDots(value, dotColor, color)
            // The view is resized to a square of the dot's diameter before the drawable replaces
            // its image.
            binder.stopImageView.layoutParams.height = dotDrawable.diameter
            binder.stopImageView.layoutParams.width = dotDrawable.diameter
            imageView.setImageDrawable(dotDrawable)
        }
    }
}
