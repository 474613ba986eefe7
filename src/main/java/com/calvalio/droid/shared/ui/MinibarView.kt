/*
 * Renders a compact ride-status bar from a MinibarViewModel: title and side texts, an icon, an
 * optional timebar, an optional crowding survey and an optional notification row. bind clones the
 * root layout's current constraints into one ConstraintSet. bindLabels and bindTimebar add
 * visibility changes to that set, bind adds more visibilities and margins, and the set is applied
 * once at the end. Because of this, a later setVisibility on the same id overrides an earlier one.
 * The view also keeps a survey subscription, replaced on each bind, and the last timebar indicator
 * position, so repeated binds animate only when the position moves.
 */
package com.calvalio.droid.shared.ui

import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import app.ui.binding.MinibarBinding
import app.servicealert.ActionCallback
import com.calvalio.CAL.R
import com.calvalio.droid.go.adapter.cells.CellBindings
import com.calvalio.droid.shared.model.CustomRidingModeAction
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel
import com.calvalio.droid.shared.model.cpp.search.timebar.Timebar
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.SmartStringFormatter
import drawables.TimebarIndicatorDrawable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import extensions.setClickListener

class MinibarView constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    private val binding: MinibarBinding

    /**
     * Subscription to the survey-dispatch subject. It is disposed before each new bind, so only
     * the latest subject can switch the survey to its thank-you state.
     */
    private var surveyDisposable: Disposable? = null

    init {
        val view = LayoutInflater.from(context)

        binding = MinibarBinding.inflate(view, this, true)
        this.setBackgroundResource(R.drawable.minibar_background)
        this.minimumHeight = resources.getDimensionPixelSize(R.dimen.minibarview_minimum_height)

        this.elevation = resources.getDimension(R.dimen.elevation_card_over_body)
    }

    fun bind(
        minibarViewModel: MinibarViewModel,
        actionCustomRidingListener: ActionCallback<CustomRidingModeAction?>?,
        occupancyListener: ActionCallback<VehicleLocation.OccupancyStatus?>?,
        dispatchSurvey: PublishSubject<Boolean?>?
    ) {
        val timebar = minibarViewModel.timebar

        if (timebar != null) {
            binding.timebarView.update(timebar, false)
        }

        val constraints = ConstraintSet()

        // Starting from a clone keeps every constraint the layout already has. When applyTo runs,
        // only the ids touched below change.
        constraints.clone(binding.rootView)

        bindLabels(constraints, minibarViewModel)

        bindInfoIcon(minibarViewModel)

        // The description is built from the model's texts, not from the bound views.
        binding.rootView.contentDescription = buildAccessibilityDescription(minibarViewModel)

        surveyDisposable?.dispose()
        // The emitted value is ignored: any emission posts the thank-you state to the UI thread.
        // Errors are swallowed, which ends the subscription quietly.
        surveyDisposable = dispatchSurvey?.subscribe(
            { result: Boolean? ->
                this.post(
                    Runnable { binding.survey.showThankYou() })
            },
            { throwable: Throwable? -> })

        val crowdingSurveyModel = minibarViewModel.crowdingSurvey

        // The survey is bound only when both a survey model and a listener are present. Otherwise
        // it keeps whatever binding it had before.
        if (crowdingSurveyModel != null && occupancyListener != null) {
            binding.survey.bindModel(crowdingSurveyModel, occupancyListener)
        }

        if (timebar != null) {
            bindTimebar(timebar, constraints)

            constraints.setVisibility(binding.secondDivider.id, View.VISIBLE)
            constraints.setVisibility(binding.timebarView.id, View.VISIBLE)
            // bindLabels clears rightTextView when the subtitle is empty, so empty text here means
            // there is no subtitle. In that case the timebar gets the five_o_margin bottom margin
            // instead of sitting directly above the text.
            if (!TextUtils.isEmpty(binding.rightTextView.text.toString())) {
                constraints.setMargin(binding.timebarView.id, ConstraintSet.BOTTOM, 0)
                constraints.setVisibility(binding.rightTextView.id, View.VISIBLE)
            } else {
                constraints.setMargin(
                    binding.timebarView.id, ConstraintSet.BOTTOM, resources.getDimensionPixelSize(
                        R.dimen.five_o_margin
                    )
                )
                constraints.setVisibility(binding.rightTextView.id, View.GONE)
            }
        } else {
            // Without a timebar, the subtitle view is hidden as well, overriding the VISIBLE that
            // bindLabels may have set.
            constraints.setVisibility(binding.secondDivider.id, View.GONE)
            constraints.setVisibility(binding.timebarView.id, View.GONE)
            constraints.setVisibility(binding.rightTextView.id, View.GONE)
        }


        // The survey shows only when a model exists and showSurvey is true. Any case that skips
        // this branch has either no model or showSurvey false, so the else-if hides the survey in
        // every such case.
        if (minibarViewModel.crowdingSurvey != null && showSurvey) {
            constraints.setVisibility(binding.survey.id, View.VISIBLE)
        } else if (!showSurvey || binding.survey.mode != CrowdingSurveyView.MODE.UNSHOWN || minibarViewModel.crowdingSurvey == null) {
            constraints.setVisibility(binding.survey.id, View.GONE)
        }

        // The notification row appears only when the title is non-empty and there is no survey.
        // Its secondDivider setting overrides the one made in the timebar block above.
        if (!TextUtils.isEmpty(minibarViewModel.notificationTitle)
            && minibarViewModel.crowdingSurvey == null
        ) {
            constraints.setVisibility(binding.frequencyContainer.id, View.VISIBLE)
            constraints.setVisibility(binding.secondDivider.id, View.VISIBLE)

            binding.textFrequency.text = minibarViewModel.notificationTitle

            val accentColor = minibarViewModel.accentColor

            if (accentColor != null) {
                // The accent color is resolved against the context and shared by the text and the
                // icon. SRC_ATOP tints only the icon's opaque pixels.
                val accent = accentColor[context]
                binding.textFrequency.setTextColor(accent)
                binding.imageFrequency.setColorFilter(accent, PorterDuff.Mode.SRC_ATOP)
            }
            // The listener is checked at click time. The action item is set just before onClick,
            // so the callback sees a TapAlternativeTripPlan action.
            binding.frequencyContainer.setClickListener { view: View ->
                if (actionCustomRidingListener != null) {
                    actionCustomRidingListener.setItem(
                        CustomRidingModeAction(
                            CustomRidingModeAction.Type.TapAlternativeTripPlan
                        )
                    )
                    actionCustomRidingListener.onClick(view)
                }
            }
        } else {
            constraints.setVisibility(binding.frequencyContainer.id, View.GONE)
            // This GONE wins over the VISIBLE set in the timebar branch, so the divider is hidden
            // whenever the notification row is hidden.
            constraints.setVisibility(binding.secondDivider.id, View.GONE)
            // The header is pinned to the minimum minibar height and its padding is zeroed.
            // Nothing in bind restores that height or padding when a later bind shows the
            // notification row.
            constraints.constrainHeight(
                binding.contentHeader.id,
                binding.contentHeader.resources.getDimensionPixelSize(R.dimen.minibarview_minimum_height)
            )
            binding.contentHeader.setPadding(0, 0, 0, 0)
        }

        // add a top offset when the timebar is animated
        constraints.setMargin(
            binding.timebarView.id, ConstraintSet.TOP,
            if (timebar != null && timebar.animated) DimensionUtils.dpToPixelsInt(
                5,
                binding.timebarView.context
            ) else 0
        )

        // This single apply commits every visibility, margin and height change collected above, in
        // bindLabels and in bindTimebar.
        constraints.applyTo(binding.rootView)
    }

    private fun bindInfoIcon(model: MinibarViewModel) {
        val image = model.image

        // With no image, the icon is hidden, the vertical offset is reset and the titles are
        // shifted 11dp to the right.
        if (image == null) {
            binding.infoIcon.visibility = View.GONE
            binding.titlesContainer.translationY = 0f
            binding.titlesContainer.translationX =
                DimensionUtils.dpToPixels(11f, binding.titlesContainer.context)
        } else {
            binding.infoIcon.visibility = View.VISIBLE
            var infoIconSize = context.resources
                .getDimensionPixelSize(R.dimen.minibarview_info_icon_size)

            CellBindings.bindImage(image, binding.infoIcon)

            var iconTranslation = 0
            var titlesTranslation = 0
            var titlesYTranslation = 0

            // The walker image is matched by name, ignoring case, and gets its own size plus small
            // nudges of 1dp and 3dp. Every other image uses the default size and zero
            // translations, which also clears offsets left over from an earlier walker bind.
            val isWalker = image.name.equals("riding-mode-sum-view-walker", ignoreCase = true)

            if (isWalker) {
                infoIconSize = context.resources
                    .getDimensionPixelSize(R.dimen.minibarview_info_icon_walk_size)

                iconTranslation = DimensionUtils.dpToPixelsInt(-1, context)
                titlesTranslation = DimensionUtils.dpToPixelsInt(-3, context)
                titlesYTranslation = DimensionUtils.dpToPixelsInt(-1, context)
            }

            binding.infoIcon.layoutParams.height = infoIconSize
            binding.infoIcon.layoutParams.width = infoIconSize
            binding.infoIcon.adjustViewBounds = true

            binding.infoIcon.translationX = iconTranslation.toFloat()
            binding.titlesContainer.translationX = titlesTranslation.toFloat()
            binding.titlesContainer.translationY = titlesYTranslation.toFloat()

            val notificationImage = model.notificationImage

            // The notification icon is bound only when the info image exists. With no image,
            // imageFrequency keeps its previous content.
            if (notificationImage != null) {
                CellBindings.bindImage(notificationImage, binding.imageFrequency)
            }
        }
    }

    private fun bindLabels(
        constraints: ConstraintSet,
        minibarViewModel: MinibarViewModel
    ) {
        if (!TextUtils.isEmpty(minibarViewModel.title)) {
            val spannableText = SmartStringFormatter.buildSpannable(
                minibarViewModel.title,
                binding.title,
                false,
                false
            )

            binding.title.setText(spannableText, TextView.BufferType.SPANNABLE)
            binding.title.visibility = View.VISIBLE
        } else {
            binding.title.visibility = View.INVISIBLE
        }

        if (!TextUtils.isEmpty(minibarViewModel.subtitle)) {
            constraints.setVisibility(binding.rightTextView.id, View.VISIBLE)

            SmartStringFormatter.setSmartText(minibarViewModel.subtitle, binding.rightTextView)
        } else {
            // Clearing the text matters because bind later reads rightTextView's text to choose
            // the timebar's bottom margin.
            binding.rightTextView.text = ""
            constraints.setVisibility(binding.rightTextView.id, View.GONE)
        }

        if (!TextUtils.isEmpty(minibarViewModel.detail)) {
            constraints.setVisibility(binding.rightText.id, View.VISIBLE)

            SmartStringFormatter.setSmartText(minibarViewModel.detail, binding.rightText)
        } else {
            constraints.setVisibility(binding.rightText.id, View.GONE)
        }
    }

    private fun buildAccessibilityDescription(model: MinibarViewModel): String {
        // The three parts are always joined with two ", " separators, whatever each part returns.
        var description: String = SmartStringFormatter.getContentDescription(model.title, context)
        description += ", " + SmartStringFormatter.getContentDescription(model.subtitle, context)
        description += ", " + SmartStringFormatter.getContentDescription(model.detail, context)

        return description
    }

    /**
     * Indicator translation in pixels from the last GO timebar bind. A value of 0 means none yet,
     * which lets the first bind grow the overlay from zero scale.
     */
    private var lastTimebarPosition = 0f

    private fun bindTimebar(
        timebar: Timebar,
        constraints: ConstraintSet
    ) {
        // Only the GO display type is handled here. For any other type, the indicator and overlay
        // keep their cloned visibility and drawable.
        if (timebar.displayType == Timebar.DisplayType.GO) {
            // Worked example: a scale of 0.25 on a 400px-wide timebar gives a 100px translation.
            // If the timebar has not been measured, its width is 0, so newScale is 0.
            val newScale = (timebar.scale * binding.timebarView.width).toFloat()

            if (newScale != lastTimebarPosition) {
                //do an animation
                binding.indicator.animate()
                    .translationX(newScale)
                    .setDuration(500)
                    .start()

                // On the first moving bind, a measured overlay that has not been translated is
                // collapsed to zero scale, so the animation below grows it from nothing.
                if (lastTimebarPosition == 0f && binding.whiteOverlay.translationX == 0f && binding.whiteOverlay.width > 0) {
                    binding.whiteOverlay.scaleX = 0f
                }

                // A ViewPropertyAnimator starts on its own on the next frame, so no start() call
                // is needed here.
                binding.whiteOverlay
                    .animate()
                    .scaleX(timebar.scale.toFloat())

                lastTimebarPosition = newScale
            }

            constraints.setVisibility(binding.indicator.id, View.VISIBLE)

            if (newScale > 0) {
                // The overlay is only made visible here, when newScale is positive. It is never
                // hidden in this method.
                constraints.setVisibility(binding.whiteOverlay.id, View.VISIBLE)
            }

            // The indicator's existing drawable is reused when it is already a
            // TimebarIndicatorDrawable, so recoloring does not replace it on every bind.
            val drawable =
                if (binding.indicator.drawable is TimebarIndicatorDrawable) binding.indicator.drawable as TimebarIndicatorDrawable else TimebarIndicatorDrawable(
                    context
                )

            val color = timebar.color
            if (color != null) {
                drawable.setColor(color[context])
            }
            binding.indicator.setImageDrawable(drawable)
        }
    }

    /**
     * Only bind reads this value, so a change takes effect on the next bind.
     */
    var showSurvey: Boolean = true

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        binding.rootView.setPadding(left, top, right, bottom)
        // With clipToPadding off, children can draw into the padding area.
        binding.rootView.clipToPadding = false
    }

    fun setContainerElevation(elevation: Float) {
        binding.rootView.elevation = elevation
    }

    fun setTicketHeight(height: Int) {
        // A height of 0 hides the ticket space with GONE. Any other height is written into its
        // layout params, and the space is shown.
        if (height == 0) {
            binding.ticketSpace.visibility = View.GONE
        } else {
            binding.ticketSpace.layoutParams.height = height
            binding.ticketSpace.visibility = View.VISIBLE
        }
    }
}
