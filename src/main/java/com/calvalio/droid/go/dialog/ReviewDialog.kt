/*
 * Asks the user to rate the app in two steps and records how they answered. show() puts the route
 * stats and counts into the fragment arguments, and onViewCreated reads them back. The first step
 * offers negative, neutral and positive buttons; each choice sets reviewGranted and moves to a
 * step that offers "later" or "now". "Now" opens the email dialog after a negative or neutral
 * choice, or the store after a positive one. Every finishing path passes the collected
 * reviewState, reviewOutcome and reviewGranted, plus the stats and counts, to
 * ReviewPrompt.helper.recordReviewPrompt.
 */
package com.calvalio.droid.go.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.about.AboutFragment
import com.calvalio.CAL.R
import com.calvalio.droid.shared.dialog.StyledDialogFragment
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats
import com.calvalio.droid.shared.ui.ReviewButton
import com.calvalio.droid.shared.ui.ReviewButton.ReviewButtonValue
import com.calvalio.droid.shared.util.MapMarkerRenderer
import com.calvalio.droid.shared.util.ReviewGranted
import com.calvalio.droid.shared.util.ReviewOutcome
import com.calvalio.droid.shared.util.ReviewPrompt
import com.calvalio.droid.shared.util.ReviewState
import views.ViewClickUtils

class ReviewDialog : StyledDialogFragment(R.layout.dialog_review) {
    companion object {
        /**
         * The three keys are written by show and read by onViewCreated, so both must use the same
         * constant.
         */
        private const val USER_MONTHLY_GO_TRIP_KEY = "USER_MONTHLY_GO_TRIP_KEY"
        private const val USER_HELPED_KEY = "USER_HELPED_KEY"
        private const val CURRENT_LIVE_STATS_KEY = "CURRENT_LIVE_STATS_KEY"

        fun show(
            fragmentManager: FragmentManager,
            stats: CrowdsourceRouteStats?,
            userHelped: Int,
            userMonthlyGoTrip: Int,
        ) {
            val bundle = Bundle().apply {
                // Null stats leave the key out, so routeStats stays null after onViewCreated.
                stats?.let {
                    putParcelable(CURRENT_LIVE_STATS_KEY, it)
                }

                putInt(USER_HELPED_KEY, userHelped)
                putInt(USER_MONTHLY_GO_TRIP_KEY, userMonthlyGoTrip)
            }

            // FragmentManager throws IllegalStateException when it cannot commit, for example
            // after its state is saved. Here that is swallowed, and the dialog is simply not
            // shown.
            try {
                ReviewDialog().apply {
                    arguments = bundle
                }.show(fragmentManager, "prompt_review")
            } catch (e: IllegalStateException) {
                // ignored
            }
        }
    }

    /**
     * All six fields start null and are passed as they are to recordReviewPrompt; the two counts
     * fall back to 0 there.
     */
    private var routeStats: CrowdsourceRouteStats? = null
    private var userHelpedCount: Int? = null
    private var monthlyGoTripCount: Int? = null
    private var reviewState: ReviewState? = null
    private var reviewOutcome: ReviewOutcome? = null
    private var reviewGranted: ReviewGranted? = null

    /**
     * Decides what the NOW button does and which emoji and title showStep draws.
     */
    private var currentStep = ReviewStep.INITIAL

    private fun onButtonClick(view: ReviewButton.ReviewButtonValue) {
        when(view) {
            ReviewButtonValue.NEGATIVE -> {
                reviewGranted = ReviewGranted.NEGATIVE
                showStep(ReviewStep.NEGATIVE)
            }
            ReviewButtonValue.NEUTRAL -> {
                reviewGranted = ReviewGranted.NEUTRAL
                showStep(ReviewStep.NEUTRAL)
            }
            ReviewButtonValue.POSITIVE -> {
                reviewGranted = ReviewGranted.POSITIVE
                showStep(ReviewStep.POSITIVE)
            }
            ReviewButtonValue.LATER -> {
                reviewState = ReviewState.DELAYED
                submitAndDismiss()
            }
            ReviewButtonValue.NOW -> {
                reviewState = ReviewState.COMPLETED
                // NOW only acts after a sentiment step; from INITIAL it does nothing except mark
                // the state COMPLETED.
                when(currentStep) {
                    ReviewStep.NEGATIVE, ReviewStep.NEUTRAL -> {
                        // With no activity this returns early after reviewState is already
                        // COMPLETED, so nothing is recorded and the dialog stays open.
                        val activity = activity ?: return
                        AboutFragment.showEmailDialog(
                            activity,
                            activity.getString(R.string.email_contact_us),
                            false,
                            true,
                            ReviewDialog::class.java.name,
                            listOf()
                        )
                        reviewOutcome = ReviewOutcome.MAIL
                        submitAndDismiss()
                    }
                    ReviewStep.POSITIVE -> {
                        // The outcome is set to PLAY_STORE even when context is null and the store
                        // is not opened.
                        context?.let { AboutFragment.openStore(false, it) }
                        reviewOutcome = ReviewOutcome.PLAY_STORE
                        submitAndDismiss()
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Records only when an activity is attached; dismiss runs either way.
     */
    private fun submitAndDismiss() {
        activity?.let {
            ReviewPrompt.helper.recordReviewPrompt(
                it,
                routeStats,
                userHelpedCount ?: 0,
                monthlyGoTripCount ?: 0,
                reviewState,
                reviewOutcome,
                reviewGranted,
            )
        }
        dismiss()
    }

    /**
     * Rebuilds the button row for the given step. With no context it returns before changing
     * currentStep.
     */
    private fun showStep(step: ReviewStep) {
        val context = context ?: return
        currentStep = step
        // Clearing first stops the previous step's buttons from staying beside the new ones.
        requireView().findViewById<LinearLayout>(R.id.buttonsLayout).removeAllViews()
        // INITIAL shows three sentiment buttons; every other step shows LATER and NOW.
        val reviewButtonValues = when(step) {
            ReviewStep.INITIAL -> arrayOf(
                ReviewButtonValue.NEGATIVE,
                ReviewButtonValue.NEUTRAL,
                ReviewButtonValue.POSITIVE,
            )
            else -> arrayOf(
                ReviewButtonValue.LATER,
                ReviewButtonValue.NOW,
            )
        }
        reviewButtonValues.forEach {
            requireView().findViewById<LinearLayout>(R.id.buttonsLayout)
                .addView(ReviewButton(context, it) { onButtonClick(it) })
        }
        // Emoji image and title are chosen from currentStep, which was updated above.
        MapMarkerRenderer.renderReviewEmoji(context, currentStep).also {
            requireView().findViewById<ImageView>(R.id.emojiImage).setImageBitmap(it)
        }
        requireView().findViewById<TextView>(R.id.titleText).setText(currentStep.titleId)
    }

    /**
     * Marks the prompt ABANDON and records it, leaving any choice already in reviewGranted in
     * place; unlike submitAndDismiss, it does not call dismiss itself.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        reviewState = ReviewState.ABANDON
        activity?.let {
            ReviewPrompt.helper.recordReviewPrompt(
                it,
                routeStats,
                userHelpedCount ?: 0,
                monthlyGoTripCount ?: 0,
                reviewState,
                reviewOutcome,
                reviewGranted,
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The attributes are assigned back to the window so the new full width and wrap-content
        // height take effect.
        dialog?.window?.attributes?.also { layoutParams ->
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog?.window?.attributes = layoutParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt gives 0 for a missing key, so the counts are non-null whenever arguments exist.
        arguments?.also {
            routeStats = it.getParcelable(CURRENT_LIVE_STATS_KEY)
            userHelpedCount = it.getInt(USER_HELPED_KEY)
            monthlyGoTripCount = it.getInt(USER_MONTHLY_GO_TRIP_KEY)
        }
        // dialogWidth comes from StyledDialogFragment; it is set on both the root and the content
        // layout.
        view.minimumWidth = dialogWidth
        view.findViewById<ConstraintLayout>(R.id.contentLayout).minWidth = dialogWidth
        // Must run here, after the view exists, because showStep calls requireView.
        showStep(ReviewStep.INITIAL)
        view.findViewById<View>(R.id.dontAskButton).also {
            // Debounced, so a quick double tap does not record twice; "don't ask" is stored as
            // ABANDON, the same as a cancel.
            ViewClickUtils.setOnDebouncedClickListener(it) {
                reviewState = ReviewState.ABANDON
                submitAndDismiss()
            }
        }
    }

    /**
     * Each step pairs an emoji with the title string resource that showStep sets on titleText.
     */
    enum class ReviewStep(
        val emoji: String,
        val titleId: Int,
    ) {
        INITIAL("\uD83D\uDE36", R.string.android_review_initial_title),
        NEGATIVE("\uD83D\uDE1E", R.string.android_review_negative_title),
        NEUTRAL("\uD83D\uDE15", R.string.android_review_neutral_title),
        POSITIVE("\uD83D\uDE0D", R.string.android_review_positive_title),
    }

}
