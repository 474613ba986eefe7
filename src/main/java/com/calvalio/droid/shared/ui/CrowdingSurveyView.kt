/*
 * Runs a crowding survey card: it asks how full the vehicle is, shows one tappable answer per
 * AnswerViewModel, then swaps to a thank-you panel with Lottie animations and finally collapses.
 * bindModel fills texts, colors, accessibility labels and answer views, and stores the
 * ActionCallback that receives the result. setVisibility drives a small MODE state machine that
 * decides which reveal, hide or collapse runs. Choosing an answer calls setItem at once but defers
 * onClick on a Handler for thankYouDelayMillis, so the undo button can still cancel it. Animated
 * steps use TransitionManager.beginDelayedTransition over child visibility changes, with delayed
 * work posted either on the Handler or on the surveyLayout view.
 */
package com.calvalio.droid.shared.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Handler
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.servicealert.ActionCallback
import com.airbnb.lottie.LottieAnimationView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.VehicleLocation.OccupancyStatus
import com.calvalio.droid.shared.model.cpp.riding.AnswerViewModel
import com.calvalio.droid.shared.model.cpp.riding.CrowdingSurveyViewModel
import extensions.setClickListener
import androidx.core.view.animation.PathInterpolatorCompat
import io.reactivex.disposables.Disposable

/**
 * The view is built from XML, because it takes an AttributeSet. The inflated view_crowding_survey
 * layout must contain every id looked up below, because the results of findViewById are used
 * without null checks.
 */
class CrowdingSurveyView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private var model: CrowdingSurveyViewModel? = null
    private var disposable: Disposable? = null
    private lateinit var crowdSurveyAnswerListener: ActionCallback<OccupancyStatus?>
    /**
     * Delay between an answer or dismiss tap and the listener's onClick. It is 3000 ms by default,
     * and that is also the window in which undo can cancel the report.
     */
    private var thankYouDelayMillis = IMAGE_ANIMATION_LENGTH_MILLIS
    /**
     * Delay before scheduleDismiss collapses the thank-you panel. It is 1000 ms normally and is
     * set to 0 once the dismiss button is tapped, so the collapse then runs on the next pass of
     * the message loop.
     */
    private var restoreDelayMillis = 1000L
    /**
     * This is public and writable, and setVisibility and bindModel branch on it, so assigning it
     * from outside changes which visibility requests are honored.
     */
    var mode: MODE = MODE.UNSHOWN
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view. Only the
     * deferred listener.onClick calls are posted here, so removeCallbacksAndMessages(null) clears
     * exactly those.
     */
    private val handler = Handler()
    /**
     * Holds the last runnable from scheduleSurveyVisibility, so that a newer request can remove it
     * from surveyLayout before it runs.
     */
    private var pendingSurveyVisibility: Runnable? = null
    /**
     * Cubic Bezier easing built from two control points (x1, y1, x2, y2); both panel-swap
     * transitions use it.
     */
    private val sharpDecelerateInterpolator = PathInterpolatorCompat.create(0.00f, 0.00f, 0.02f, 0.99f)
    /**
     * Used by the staggered reveal and by the final collapse.
     */
    private val easeInterpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.00f)

    /**
     * UNSHOWN is the state before the survey is revealed, SURVEY while the answers are on screen,
     * THANKYOU after an answer, and DISMISSED once the card is closed.
     */
    enum class MODE {
        UNSHOWN,
        SURVEY,
        THANKYOU,
        DISMISSED
    }

    /**
     * Runs after the property initializers above, so handler and both interpolators already exist
     * when the dismiss listener is wired.
     */
    init {
        initView(context)
    }

    /**
     * Reveals or hides the question, answers, dismiss button and divider in one animated pass, and
     * the same set serves both directions. Each answer child gets its own Slide and Fade, with a
     * delay that grows by 100 ms per child. The first child slides at 100 ms for 500 ms and fades
     * at 200 ms for 600 ms; the second slides at 200 ms for 600 ms and fades at 300 ms for 700 ms.
     * The result is a cascade from the first child to the last.
     */
    private fun showSurveyAnimated(visibility: Int) {
        val transitionSet = TransitionSet().apply {
            val question = findViewById<LinearLayout>(R.id.answersContainer)

            var prev = 100L
            question.children.forEach {
                addTransition(Slide(Gravity.TOP).apply {
                    addTarget(it)
                    setInterpolator(easeInterpolator)
                    setStartDelay(prev)
                    setDuration(400 + prev)
                })
                addTransition(Fade().apply {
                    addTarget(it)
                    setInterpolator(easeInterpolator)
                    setStartDelay(prev + 100)
                    setDuration(400 + prev + 100)
                })
                prev += 100
            }

            addTransition(Fade().apply {
                addTarget(findViewById<ImageView>(R.id.dismissButton))
                addTarget(findViewById<View>(R.id.divider))
                setInterpolator(easeInterpolator)
                setStartDelay(150)
                setDuration(350)
            })
            addTransition(Slide(Gravity.TOP).apply {
                addTarget(findViewById<TextView>(R.id.questionText))
                setInterpolator(easeInterpolator)
                setDuration(400)
            })
            addTransition(Fade().apply {
                addTarget(findViewById<TextView>(R.id.questionText))
                setInterpolator(easeInterpolator)
                setStartDelay(100)
                setDuration(400)
            })
        }


        // beginDelayedTransition must come before the visibility writes: it captures the current
        // state, then animates the changes made below in this frame.
        TransitionManager.beginDelayedTransition(this, transitionSet)
        findViewById<LinearLayout>(R.id.answersContainer).visibility = visibility
        findViewById<ImageView>(R.id.dismissButton).visibility = visibility
        findViewById<TextView>(R.id.questionText).visibility = visibility
        findViewById<View>(R.id.divider).visibility = visibility
        // buildAnswerView creates each answer GONE, so every child has to be switched as well as
        // the container.
        findViewById<LinearLayout>(R.id.answersContainer).children.forEach {
            it.visibility = visibility
        }
    }

    /**
     * Builds one answer tile: a themed horizontal LinearLayout that holds an OccupancyBubble and a
     * title. A width of 0 with weight 1 splits the container evenly, so three answers each take a
     * third, less their quarter margins. The tile starts GONE and becomes visible through
     * showSurveyAnimated, or through bindModel when answers were already shown.
     */
    private fun buildAnswerView(model: AnswerViewModel): View {
        val wrapper = ContextThemeWrapper(context, R.style.CrowdingSurveyAnswerContainer)
        val answer = LinearLayout(wrapper).apply {
            visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f).apply {
                marginStart = this@CrowdingSurveyView.context.resources.getDimension(R.dimen.quarter_material_margin).toInt()
                marginEnd = this@CrowdingSurveyView.context.resources.getDimension(R.dimen.quarter_material_margin).toInt()
            }
            // SRC_ATOP tints the background drawable the themed context supplies with this
            // answer's color, keeping the drawable's shape.
            background.colorFilter = PorterDuffColorFilter(model.backgroundColor.get(this@CrowdingSurveyView.context), PorterDuff.Mode.SRC_ATOP)
        }

        val occupancy = OccupancyBubble(ContextThemeWrapper(context, R.style.CrowdingSurveyAnswerOccupancy)).apply {
            layoutParams =
                    FrameLayout.LayoutParams(
                        this@CrowdingSurveyView.context.resources.getDimension(R.dimen.crowding_survey_answer_occupancy).toInt()
                        , this@CrowdingSurveyView.context.resources.getDimension(R.dimen.crowding_survey_answer_occupancy).toInt()
                    ).apply {
                        bottomMargin = this@CrowdingSurveyView.context.resources.getDimension(R.dimen.crowding_survey_answer_occupancy_bottom).toInt()
                    }
            setOccupancy(model.occupancyStatus)
            setForegroundColor(model.iconColor.get(this@CrowdingSurveyView.context))
        }

        val title = TextView(ContextThemeWrapper(context, R.style.CrowdingSurveyAnswerTitle)).apply {
            text = model.title
            setTextColor(model.titleColors.get(this@CrowdingSurveyView.context))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 2f
            }
            // The int overload of setTextAppearance exists only from API 23, so this view needs at
            // least that level.
            setTextAppearance(R.style.CrowdingSurveyAnswerTitle)
            gravity = Gravity.CENTER_VERTICAL
        }

        answer.addView(occupancy)
        answer.addView(title)
        // The tag carries the OccupancyStatus that onAnswerSelected reads back and passes to
        // setItem.
        answer.setClickListener { this.onAnswerSelected(it) }
        answer.tag = model.occupancyStatus
        answer.contentDescription = model.title
        return answer
    }

    /**
     * Fills the thank-you panel from the model. The undo button leads to showSurvey, which clears
     * the pending onClick.
     */
    private fun bindThankYouView(model: CrowdingSurveyViewModel) {
        findViewById<TextView>(R.id.thankYouMessage).text = model.message
        findViewById<TextView>(R.id.thankYouMessage).setTextColor(model.messageColor.get(context))
        findViewById<TextView>(R.id.cancelButton).text = model.undoButtonTitle
        findViewById<TextView>(R.id.cancelButton).setTextColor(model.undoButtonColor.get(context))
        findViewById<TextView>(R.id.cancelButton).setClickListener { showSurvey() }
    }

    private fun showSurvey() {
        // Cancels the pending onClick from the last answer, so undoing within thankYouDelayMillis
        // stops it. Runnables posted through surveyLayout.postDelayed use the view's own queue and
        // are not removed here. setItem is not called again on undo.
        handler.removeCallbacksAndMessages(null)
        val transition = createSurveyTransition()

        // The heart, follow-up and message animations are hidden first, so that answering again
        // starts them from a hidden state.
        hideHeartAnimation()

        TransitionManager.beginDelayedTransition(this, transition)

        findViewById<TextView>(R.id.questionText).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.answersContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.thankYouContainer).visibility = View.GONE
        mode = MODE.SURVEY
    }

    /**
     * Handles a tap on an answer tile. In SURVEY mode the answer goes to setItem right away, and
     * onClick is deferred by thankYouDelayMillis after any earlier pending onClick is cleared. So
     * two taps within 3000 ms lead to only one onClick, for the second tap. The swap to the
     * thank-you panel runs whatever the mode.
     */
    private fun onAnswerSelected(it: View) {
        val listener = crowdSurveyAnswerListener
        if (mode == MODE.SURVEY) {
            listener.setItem(it.tag as OccupancyStatus?)
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                    { listener.onClick(it) },
                    thankYouDelayMillis
            )
        }

        val transition = createThankYouTransition().apply {
            addListener(object : TransitionListenerAdapter() {
                // The heart starts only after the 300 ms swap ends, so it plays over a panel that
                // is already in place.
                override fun onTransitionEnd(transition: Transition) {
                    playHeartAnimation()
                }
            })
        }

        TransitionManager.beginDelayedTransition(this, transition)

        findViewById<TextView>(R.id.questionText).visibility = View.GONE
        findViewById<LinearLayout>(R.id.thankYouContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.answersContainer).visibility = View.GONE
        mode = MODE.THANKYOU
    }

    /**
     * Hides each Lottie view and their shared container; showSurvey, the dismiss tap and the
     * collapse all call it.
     */
    private fun hideHeartAnimation() {
        findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.heart).visibility = View.GONE
        findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.followUpAnimation).visibility = View.GONE
        findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.messageAnimation).visibility = View.GONE
        findViewById<FrameLayout>(R.id.animContainer).visibility = View.GONE
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_crowding_survey, this)
        // Dismiss tap. The answered flag is read before mode is overwritten. Assigning visibility
        // goes through the overridden setVisibility, so the effect depends on mode. From THANKYOU
        // it runs scheduleDismiss with the 0 ms delay set just before it. From SURVEY it moves to
        // UNSHOWN and hides the survey at once. Mode is then forced to DISMISSED. Only an
        // unanswered survey is reported, through setItem(null) and a deferred onClick.
        findViewById<ImageView>(R.id.dismissButton).setClickListener {
            val answered = mode == MODE.THANKYOU
            restoreDelayMillis = 0
            visibility = View.GONE
            mode = MODE.DISMISSED
            hideHeartAnimation()
            if (!answered) {
                // bindModel must have run before this tap, because the lateinit listener is read
                // here.
                val listener = crowdSurveyAnswerListener
                listener.setItem(null)
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({ listener.onClick(it) }, thankYouDelayMillis)
            }
        }
    }

    /**
     * Shows the heart and chains the follow-up. When the heart finishes, it is hidden, the
     * follow-up and message views appear, and the follow-up plays.
     */
    private fun playHeartAnimation() {
        findViewById<FrameLayout>(R.id.animContainer).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.heart).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.heart).let {
            it.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.heart).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.followUpAnimation).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.messageAnimation).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.followUpAnimation).playAnimation()
                }
            })
            it.playAnimation()
        }
    }

    /**
     * Collapses the thank-you panel after restoreDelayMillis. ChangeBounds animates the container
     * shrinking while the message, undo button, dismiss button and divider fade and slide up. The
     * Lottie views are hidden last.
     */
    private fun scheduleDismiss() {
        findViewById<ConstraintLayout>(R.id.surveyLayout)
                .postDelayed({
                    val transition = TransitionSet().apply {
                        addTransition(ChangeBounds().apply {
                            addTarget(findViewById<LinearLayout>(R.id.thankYouContainer))
                            setInterpolator(easeInterpolator)
                            setStartDelay(100)
                            setDuration(400)
                        })
                        addTransition(Fade().apply {
                            addTarget(findViewById<ImageView>(R.id.dismissButton))
                            addTarget(findViewById<TextView>(R.id.thankYouMessage))
                            addTarget(findViewById<TextView>(R.id.cancelButton))
                            addTarget(findViewById<View>(R.id.divider))
                            setInterpolator(easeInterpolator)
                            setDuration(300)
                        })
                        addTransition(Slide(Gravity.TOP).apply {
                            addTarget(findViewById<TextView>(R.id.thankYouMessage))
                            addTarget(findViewById<TextView>(R.id.cancelButton))
                            setInterpolator(easeInterpolator)
                            setStartDelay(100)
                            setDuration(400)
                        })
                    }
                    TransitionManager.beginDelayedTransition(this, transition)
                    findViewById<ImageView>(R.id.dismissButton).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.thankYouContainer).visibility = View.GONE
                    findViewById<TextView>(R.id.cancelButton).visibility = View.GONE
                    findViewById<View>(R.id.divider).visibility = View.GONE
                    hideHeartAnimation()
                }, restoreDelayMillis)
    }

    /**
     * Swap from question to thank-you. The panel slides in from the right while the answers and
     * question slide out to the left, over 300 ms on the sharp decelerate curve. ChangeBounds
     * animates the size change between the two panels.
     */
    private fun createThankYouTransition(): TransitionSet {
        return TransitionSet().apply {
            addTransition(Slide(Gravity.RIGHT).apply {
                addTarget(findViewById<LinearLayout>(R.id.thankYouContainer))
            })
            addTransition(Slide(Gravity.LEFT).apply {
                addTarget(findViewById<LinearLayout>(R.id.answersContainer))
            })
            addTransition(Slide(Gravity.LEFT).apply {
                addTarget(findViewById<TextView>(R.id.questionText))
            })
            addTransition(Fade().apply {
                addTarget(findViewById<LinearLayout>(R.id.thankYouContainer))
                addTarget(findViewById<LinearLayout>(R.id.answersContainer))
            })
            addTransition(ChangeBounds().apply {
                addTarget(findViewById<LinearLayout>(R.id.thankYouContainer))
            })
            setInterpolator(sharpDecelerateInterpolator)
            setDuration(TRANSITION_DURATION)
        }
    }

    /**
     * Reverse swap, used by undo. It has the same slides and timing, with a separate Fade for each
     * container.
     */
    private fun createSurveyTransition(): TransitionSet {
        return TransitionSet().apply {
            addTransition(Slide(Gravity.RIGHT).apply {
                addTarget(findViewById<LinearLayout>(R.id.thankYouContainer))
            })
            addTransition(Slide(Gravity.LEFT).apply {
                addTarget(findViewById<LinearLayout>(R.id.answersContainer))
            })
            addTransition(Slide(Gravity.LEFT).apply {
                addTarget(findViewById<TextView>(R.id.questionText))
            })
            addTransition(Fade().apply {
                addTarget(findViewById<LinearLayout>(R.id.thankYouContainer))
            })
            addTransition(Fade().apply {
                addTarget(findViewById<LinearLayout>(R.id.answersContainer))
            })
            addTransition(ChangeBounds().apply {
                addTarget(findViewById<LinearLayout>(R.id.thankYouContainer))
            })
            setInterpolator(sharpDecelerateInterpolator)
            setDuration(TRANSITION_DURATION)
        }
    }

    /**
     * Keeps only the latest reveal or hide request, because the previous pending runnable is
     * removed first. A VISIBLE request waits THANKYOU_DELAY_MILLIS (3000 ms) before the reveal;
     * any other value is posted with no delay. For example, VISIBLE followed by GONE one second
     * later cancels the reveal and hides at once.
     */
    private fun scheduleSurveyVisibility(visibility: Int) {
        val surveyLayout = findViewById<ConstraintLayout>(R.id.surveyLayout)
        surveyLayout.removeCallbacks(pendingSurveyVisibility)
        val pending = Runnable {
                    showSurveyAnimated(visibility)
                }
        pendingSurveyVisibility = pending
        surveyLayout
                .postDelayed(pending, if (visibility == View.VISIBLE) THANKYOU_DELAY_MILLIS else 0)
    }

    /**
     * Binds texts, colors, accessibility labels and answers. It returns early when the model
     * equals the current one, so an equal model keeps the existing answer views, and once the card
     * is DISMISSED nothing is rebound.
     */
    fun bindModel(model: CrowdingSurveyViewModel, crowdSurveyAnswerListener: ActionCallback<OccupancyStatus?>) {
        if (model == this.model) return
        if (this.mode == MODE.DISMISSED) return
        this.model = model
        findViewById<TextView>(R.id.questionText).text = model.question
        findViewById<TextView>(R.id.questionText).setTextColor(model.questionColor.get(context))
        findViewById<LinearLayout>(R.id.answersContainer).contentDescription = model.accessibilityQuestion
        findViewById<ImageView>(R.id.dismissButton).setColorFilter(model.dismissButtonColor.get(context))
        findViewById<ImageView>(R.id.dismissButton).contentDescription = model.accessibilityDismissButton
        findViewById<LottieAnimationView>(R.id.messageAnimation).contentDescription = model.accessibilityAnimationMessage
        this.crowdSurveyAnswerListener = crowdSurveyAnswerListener

        // Answer views are rebuilt GONE, so the earlier visibility is read before removal and
        // restored after, which keeps an already revealed survey on screen across a rebind.
        val answersShown = findViewById<LinearLayout>(R.id.answersContainer).children.any { it.visibility == View.VISIBLE }
        findViewById<LinearLayout>(R.id.answersContainer).removeAllViews()
        model.answers.forEach { answer -> findViewById<LinearLayout>(R.id.answersContainer).addView(buildAnswerView(answer)) }
        if (answersShown) {
            findViewById<LinearLayout>(R.id.answersContainer).children.forEach { it.visibility = View.VISIBLE }
        }

        bindThankYouView(model)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
    }

    // The view's own visibility is never changed here; only its children are animated.
    override fun setVisibility(visibility: Int) {
        // From UNSHOWN, VISIBLE moves to SURVEY with a delayed reveal, and any other value
        // schedules an immediate hide. SURVEY reacts only to GONE, returning to UNSHOWN. THANKYOU
        // reacts only to GONE, collapsing the panel and moving to DISMISSED. DISMISSED ignores
        // every request.
        when (mode) {
            MODE.UNSHOWN -> {
                if (visibility == View.VISIBLE) {
                    mode = MODE.SURVEY
                }
                scheduleSurveyVisibility(visibility)
            }
            MODE.SURVEY -> {
                // Still honor any GONE commands
                if (visibility == View.GONE) {
                    mode = MODE.UNSHOWN
                    scheduleSurveyVisibility(visibility)
                }
            }
            MODE.THANKYOU -> {
                if (visibility == View.GONE) {
                    scheduleDismiss()
                    mode = MODE.DISMISSED
                }
            }
            MODE.DISMISSED -> { /* no-op */ }
        }
    }

    /**
     * Plays the message animation and schedules the collapse after restoreDelayMillis. The mode is
     * left as it is.
     */
    fun showThankYou() {
        findViewById<FrameLayout>(R.id.animContainer).findViewById<LottieAnimationView>(R.id.messageAnimation).playAnimation()
        scheduleDismiss()
    }

    companion object {
        /**
         * Delay before a VISIBLE request reveals the survey.
         */
        const val THANKYOU_DELAY_MILLIS = 3000L
        /**
         * Default for thankYouDelayMillis.
         */
        const val IMAGE_ANIMATION_LENGTH_MILLIS = 3000L
        /**
         * Duration of both panel swaps.
         */
        const val TRANSITION_DURATION = 300L
    }
}
