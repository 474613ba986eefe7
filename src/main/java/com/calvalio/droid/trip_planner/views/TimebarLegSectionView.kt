/*
 * Draws one section of a timebar leg: a background shaped by the leg style, a separator marker, a
 * transit image, a service name and an alert icon, all tinted with the section color. setSection
 * stores the position, the animated flag and the animation group in fields. The private helpers
 * read those fields later, including from image-load callbacks, so the callbacks act on the values
 * from the most recent call. A child view stays visible only if its measured width plus spacing
 * fits the section's pixel width. When animated, hiding and showing are alpha springs that are
 * queued into the group if one is given and started at once otherwise.
 */
package com.calvalio.droid.trip_planner.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarLegSection
import com.calvalio.droid.shared.model.cpp.search.timebar.TimebarServiceLegSection
import com.calvalio.droid.shared.ui.TransitImageView
import com.calvalio.droid.shared.util.DimensionUtils
import app.ui.binding.TimebarLegSectionViewBinding
import app.drawables.TimebarSectionDrawable
import kotlin.math.roundToInt
import app.transit.motion.AnimationGroup
import app.transit.motion.ViewAnimations
import app.transit.motion.applyDefaultSpring
import app.touch.ViewUtils.measureWidth

class TimebarLegSectionView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val binding = TimebarLegSectionViewBinding.inflate(LayoutInflater.from(context), this)
    // Extra room a view needs besides its own width to be shown
    private var spacing = 0
    /**
     * This is the section's width in pixels, found by treating its weight as dp. updateVisibility
     * hides any child whose width plus spacing is larger than this value.
     */
    private var threshold = 0
    /**
     * This value is only passed on to measureWidth in updateVisibility.
     */
    private var position = 0
    private var animated = false
    private var animationQueue: AnimationGroup? = null
    /**
     * Holds the previous bound section, which the next setSection compares against to decide
     * whether to reload the service name and whether to animate the color.
     */
    private var lastSection: TimebarLegSection? = null

    init {
        clipToPadding = false
        clipChildren = false
        spacing = DimensionUtils.dpToPixelsInt(4, context)
    }

    /**
     * Set the section for this view
     * In order:
     * 1. Setup the background with set leg style
     * 2. Display the image
     * 3. Display the service name and alert (service legs only)
     * 4. Tint the background with the section color
     */
    fun setSection(section: TimebarLegSection, animated: Boolean, position: Int, animationQueue: AnimationGroup?) {
        this.position = position
        this.animated = animated
        this.animationQueue = animationQueue
        // For example, a weight of 60 at density 2 gives a threshold of 120 px.
        threshold = DimensionUtils.dpToPixels(section.weight.toFloat(), context).roundToInt()
        when (section.style) {
            TimebarLegSection.LegStyle.DEFAULT -> {
                background = ContextCompat.getDrawable(context, R.drawable.timebar_leg_background)
                // DEFAULT and END hide the separator at once, while START and MIDDLE show it
                // through positionMarker.
                binding.sectionSeparatorImageView.visibility = GONE
            }
            TimebarLegSection.LegStyle.LEG_SECTION_START -> {
                background = ContextCompat.getDrawable(context, R.drawable.timebar_leg_section_start)
                binding.sectionSeparatorImageView.setImageDrawable(TimebarSectionDrawable(context, section.color))
                // The marker width passed here equals threshold, so the marker sits on the
                // section's right edge.
                positionMarker(DimensionUtils.dpToPixels(section.weight.toFloat(), context).roundToInt(), animated)
            }
            TimebarLegSection.LegStyle.LEG_SECTION_MIDDLE -> {
                background = ContextCompat.getDrawable(context, R.drawable.timebar_leg_background)
                binding.sectionSeparatorImageView.setImageDrawable(TimebarSectionDrawable(context, section.color))
                positionMarker(DimensionUtils.dpToPixels(section.weight.toFloat(), context).roundToInt(), animated)
            }
            TimebarLegSection.LegStyle.LEG_SECTION_END -> {
                background = ContextCompat.getDrawable(context, R.drawable.timebar_leg_section_end)
                binding.sectionSeparatorImageView.visibility = GONE
            }
            else -> {}
        }
        val startImage = section.startImage
        val endImage = section.endImage
        // The start image is tried first. If it fails and there is an end image, the end image is
        // loaded instead. If it fails and there is no end image, the image view's visibility is
        // left as it was.
        if (startImage != null) {
            binding.transitImageView.applyModel(
                startImage,
                object : TransitImageView.ImageLoadListener {
                    override fun onLoaded(success: Boolean) {
                        if (!success && endImage != null) {
                            loadImage(endImage)
                        } else if (success) {
                            updateVisibility(binding.transitImageView)
                        }
                    }

                    override fun onSymbol(name: String, view: ImageView) {
                    }
                }
            )
        } else if (endImage != null) {
            loadImage(endImage)
        } else {
            hideAnimated(binding.transitImageView)
        }
        if (section is TimebarServiceLegSection) {
            // When the index and service name match the last bind, the name is not set again and
            // only its fit is checked, which covers a change in weight.
            if (lastSection?.index == section.index && (lastSection as? TimebarServiceLegSection)?.serviceName == section.serviceName) {
                updateVisibility(binding.serviceNameView)
            } else {
                // The fit is checked in updateServiceName's callback, after the new name is
                // applied. A null name hides the view.
                section.serviceName?.let { s ->
                    binding.serviceNameView.updateServiceName(s) { updateVisibility(binding.serviceNameView) }
                } ?: hideAnimated(binding.serviceNameView)
            }
            // The alert icon is shown at full alpha right away, with no spring and no width check.
            section.image?.let { imageViewModel ->
                binding.alertImageView.setImageModel(imageViewModel)
                binding.alertImageView.visibility = VISIBLE
                binding.alertImageView.alpha = 1f
            } ?: hideAnimated(binding.alertImageView)
        } else {
            hideAnimated(binding.serviceNameView)
        }
        // The field is copied into a local so the null check smart-casts.
        val lastSection = lastSection
        // If the color changed since the last bind, the background animates from the old color to
        // the new one. On the first bind, or when the color is the same, an SRC_IN filter sets the
        // new color but keeps the drawable's shape.
        if (lastSection != null && lastSection.color != section.color) {
            com.calvalio.droid.shared.util.ViewAnimations.createBackgroundColorAnimator(
                this,
                lastSection.color.get(context),
                section.color.get(context)
            )
                .start()
        } else {
            background?.colorFilter = PorterDuffColorFilter(section.color.get(context), PorterDuff.Mode.SRC_IN)
        }
        // The section is stored only after the comparisons above, so they see the previous
        // section.
        this.lastSection = section
    }

    private fun loadImage(endImage: ImageViewModel) {
        binding.transitImageView.applyModel(
            endImage,
            object : TransitImageView.ImageLoadListener {
                override fun onLoaded(success: Boolean) {
                    if (success) {
                        updateVisibility(binding.transitImageView)
                    }
                }

                override fun onSymbol(name: String, view: ImageView) {
                }
            }
        )
    }

    private fun updateVisibility(view: View) {
        // For example, an image of 40 px plus a spacing of 8 px (4 dp at density 2) gives 48. That
        // is more than a threshold of 40, so the image is hidden.
        val displayWidth = view.measureWidth(position) + spacing
        if (displayWidth > threshold) {
            hideAnimated(view)
        } else {
            showAnimated(view)
        }
    }

    private fun hideAnimated(view: View) {
        if (animated) {
            SpringAnimation(view, DynamicAnimation.ALPHA, 0f).apply {
                applyDefaultSpring()
                // The view becomes GONE only when the fade ends, so it keeps its layout space
                // while it fades out.
                addEndListener { _, _, _, _ ->
                    view.visibility = GONE
                    view.alpha = 0f
                }
            }.run { (animationQueue?.add(this) ?: start()) }
        } else {
            view.visibility = GONE
            view.alpha = 0f
        }
    }

    private fun showAnimated(view: View) {
        if (animated) {
            // Only a hidden view is reset to alpha 0 before fading in. A view that is already
            // visible springs from its current alpha.
            if (view.visibility != VISIBLE) {
                view.alpha = 0f
                view.visibility = VISIBLE
            }
            SpringAnimation(view, DynamicAnimation.ALPHA, 1f).apply {
                applyDefaultSpring()
            }.run { (animationQueue?.add(this) ?: start()) }
        } else {
            view.visibility = VISIBLE
            view.alpha = 1f
        }
    }

    private fun positionMarker(width: Int, animated: Boolean) {
        // For example, a width of 120 and a separator width of 16 give 120 - 8 + 2 (1 dp at
        // density 2) = 114 px. Half the separator width uses integer division.
        val left = width - binding.sectionSeparatorImageView.layoutParams.width / 2 + DimensionUtils.dpToPixelsInt(1, context)
        if (animated) {
            binding.sectionSeparatorImageView.visibility = VISIBLE
            // This spring always starts at once and never goes through the animation group.
            SpringAnimation(binding.sectionSeparatorImageView, ViewAnimations.marginLeftProperty, left.toFloat())
                .apply { applyDefaultSpring() }
                .start()
        } else {
            // Assigning the layout params again makes the view re-layout with the new left margin.
            binding.sectionSeparatorImageView.layoutParams = binding.sectionSeparatorImageView.layoutParams.also {
                (it as LayoutParams).leftMargin = left
            }
            binding.sectionSeparatorImageView.visibility = VISIBLE
        }
        // Called after the separator is placed so the alert icon draws above it.
        binding.alertImageView.bringToFront()
    }
}
