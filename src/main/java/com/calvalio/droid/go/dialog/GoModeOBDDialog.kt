/*
 * Runs a four-step onboarding dialog that moves a user marker along a drawn route track and then
 * asks for location permission. onboardingStep drives everything: advanceOnboarding dispatches on
 * it, the two buttons increment it, and one-shot global layout listeners call advanceOnboarding
 * once views have sizes. From step 1, a MarginAnimation moves the marker and pauses at tagged
 * progress points. Each later step sets the next pause point and resumes it, and onPaused
 * positions the bubble for that tag. Past step 3, a location request is made, and onDismiss
 * chooses between the dismiss listener and the back task based on the step reached and that
 * request.
 */
package com.calvalio.droid.go.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.conts.EaseConst
import com.calvalio.droid.shared.core.ScreenNavigator
import com.calvalio.droid.shared.dialog.StyledDialogFragment
import com.calvalio.droid.shared.model.cpp.NearbyRoute
import com.calvalio.droid.shared.model.cpp.NearbyService
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.VehicleLocation
import com.calvalio.droid.shared.service.RidingModeService
import com.calvalio.droid.shared.util.AnalyticUtility
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.MapMarkerRenderer
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.IconRepository
import com.calvalio.droid.shared.util.PermissionUtility

import com.calvalio.CAL.R.id
import extensions.setOnSafeClickListener

import app.drawables.DashedLineDrawable
import app.drawables.DotIndicatorDrawable

import androidx.core.content.ContextCompat

import animation.EaseInterpolator
import animation.MarginAnimation

/**
 * Instances are meant to be created through show, which fills the arguments read in onViewCreated
 * and sets both callbacks; openLearnMore requires the host activity to be a TransitActivity.
 */
class GoModeOBDDialog :
    StyledDialogFragment(R.layout.dialog_go_mode_obd) {

    /**
     * Line colour for the dot progress indicator. It comes from the route's colour when one
     * resolves, otherwise from the "color" argument, which defaults to black.
     */
    private var color = 0
    /**
     * Route read from the arguments; it is null when the caller gave a non-route service or none.
     * It selects the vehicle icon and the crowdsourcing text variant, and it is passed into the
     * learn-more URL.
     */
    private var route: NearbyRoute? = null
    /**
     * Read from the "help_count" argument (default 3) and only forwarded to the crowdsourcing URL
     * builder.
     */
    private var helpCount = 0
    /**
     * Icon key for IconRepository; it falls back to "bus-new" when the route gives none or an
     * empty one.
     */
    private var vehicleImage: String? = null
    /**
     * Current step: 0 notification, 1 motion, 2 crowd, 3 get-off, and any higher value triggers
     * the location request in advanceOnboarding. Click handlers increment it before calling
     * advanceOnboarding; it is only reset to 0 in onViewCreated.
     */
    private var onboardingStep = 0
    /**
     * Created in startPositionAnimation, so it stays null until step 1 runs, which is why the
     * later steps check it before use.
     */
    private var positionAnimation: MarginAnimation? = null
    /**
     * Milliseconds for each half of the icon swap animations (shrink, then pop back).
     */
    private val animationDuration = 100
    /**
     * Number shown in crowdCount. Each finished smile animation adds one, and it is reset to 0 in
     * onViewCreated and onResume.
     */
    private var tapCount = 0
    /**
     * Called from onDismiss only when step 3 or later was reached and the location request
     * returned false.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Run from onDismiss in every other case, after a cancel analytics event.
     */
    private var onBackTask: Runnable? = null

    /**
     * Back presses may cancel the dialog; touches outside are blocked separately in
     * onCreateDialog.
     */
    init {
        setCancelable(true)
    }

    /**
     * Starts step 1. It swaps the bubble out for the motion description, then moves
     * userPositionFrame by left margin from 0 to the track width minus the converted 54 over 1600
     * ms at constant speed, while the icon inside pops in and then pulses. Stop zones along the
     * track trigger the icon swaps, and tagged pauses hand control to onPaused until a later step
     * resumes.
     */
    private fun startPositionAnimation() {
        hideBubbleAndShowText()
        val finalPosition =
            requireView().findViewById<FrameLayout>(R.id.trackFrame).width - DimensionUtils.dpToPixelsInt(
                54,
                context
            )
        val userPositionFrame = requireView().findViewById<View>(R.id.userPositionFrame)
        positionAnimation = MarginAnimation(userPositionFrame, 0F, finalPosition.toFloat())
        positionAnimation!!.setDuration(1600)
        positionAnimation!!.setInterpolator(EaseInterpolator(EaseConst.LINEAR))
        // First stop point: at this progress value onPaused receives "hurry_up", and the marker
        // waits until showCrowdStep sets the next point and resumes.
        positionAnimation!!.pauseAt(13, "hurry_up")
        positionAnimation!!.setListener(object : MarginAnimation.AnimationProgressListener {
            // se1 and se2 are the stop-icon zones, the other rects hold parent and icon hit rects,
            // and the two flags make each icon swap happen once per run.
            var se1 = Rect()
            var se2 = Rect()
            var sp1 = Rect()
            var si1 = Rect()
            var sp2 = Rect()
            var si2 = Rect()
            var boardingStopReached = false
            var alightingStopReached = false
            var si1left = 0
            var si2left = 0

            // Computes the areas of the two stop icons that the user icon reacts to while moving.
            override fun onAnimationStart(animation: Animation?) {
                val parent1 = requireView().findViewById<ImageView>(R.id.boardingStopIcon).parent as View
                parent1.getHitRect(sp1)
                requireView().findViewById<ImageView>(R.id.boardingStopIcon).getHitRect(si1)
                // Hit rects are in the parent's coordinates, so adding the parent's left gives the
                // icon's left one level up; for example, parent left 120 and icon left 10 give
                // 130.
                si1left = sp1.left + si1.left
                // Indexed assignment on Rect calls set(left, top, right, bottom). The zone starts
                // at the icon's left, is the converted 52 wide, and spans vertically from the
                // fixed 42 down to the converted 52.
                se1[si1left, 42, DimensionUtils.dpToPixelsInt(
                    52, context
                ) + si1left] = DimensionUtils.dpToPixelsInt(
                    52, context
                )
                val parent2 = requireView().findViewById<ImageView>(R.id.alightingStopIcon).parent as View
                parent2.getHitRect(sp2)
                requireView().findViewById<ImageView>(R.id.alightingStopIcon).getHitRect(si2)
                si2left = sp2.left + si2.left
                se2[si2left, 42, DimensionUtils.dpToPixelsInt(
                    52, context
                ) + si2left] = DimensionUtils.dpToPixelsInt(52, context)
            }

            override fun onAnimationEnd(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            // Called per frame. The marker's current hit rect is tested against both zones:
            // entering the boarding zone turns the marker into the vehicle, and entering the
            // alighting zone turns it back into a pin and fades it.
            override fun onProgress(progress: Float) {
                val userIconRect = Rect()
                requireView().findViewById<View>(R.id.userPositionFrame).getHitRect(userIconRect)
                if (userIconRect.intersect(se1) && !boardingStopReached) {
                    boardingStopReached = true
                    animateVehicleIconIn()
                }
                if (userIconRect.intersect(se2) && !alightingStopReached) {
                    alightingStopReached = true
                    animateIconScaleOut()
                }
            }

            // Shows the bubble matching the step at which the animation paused.
            override fun onPaused(tag: String?) {
                // Nothing can be placed if the animation was never created.
                val marginAnimation = positionAnimation ?: return
                if (tag == "hurry_up") {
                    // On Android 10 and later, the button asks to enable motion activity, because
                    // pressing it from step 1 triggers the MOTION request in the click handler.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requireView().findViewById<Button>(R.id.dialogButton).setText(R.string.enable_motion_activity)
                    } else {
                        requireView().findViewById<Button>(R.id.dialogButton).setText(R.string.go_continue)
                    }
                    // The bubble is aimed at the marker: current margin plus half the icon width
                    // minus the converted 20. For example, margin 200, icon width 48 and a
                    // converted 20 of 40 give 184.
                    val meLeftMargin = marginAnimation.getCurrentMargin()
                    showBubble(
                        meLeftMargin + requireView().findViewById<ImageView>(
                            R.id.userPositionIcon
                        ).width / 2 - DimensionUtils.dpToPixels(
                            20F,
                            context
                        )
                            .toInt(), R.string.go_onboarding_bubble_motion_activity
                    )
                }
                if (tag == "show_crowd") {
                    requireView().findViewById<Button>(R.id.dialogButton).setText(R.string.go_continue)
                    val meLeftMargin = marginAnimation.getCurrentMargin()
                    // The crowd bubble's left becomes the margin minus its width and one more
                    // converted dp, so it ends just left of the marker; for example, margin 300
                    // and width 120 plus 2 give 178.
                    showCrowdBubble(
                        meLeftMargin, requireView().findViewById<LinearLayout>(R.id.crowdBubble).width
                                + DimensionUtils.dpToPixelsInt(1, context)
                    )
                }
                if (tag == "get_off_now") {
                    requireView().findViewById<Button>(R.id.dialogButton).setText(R.string.new_go_trip_confirmation)
                    // The right-pointing background, text and padding are applied first, so the
                    // measure below reflects the bubble's new width.
                    requireView().findViewById<FrameLayout>(R.id.bubble)
                        .setBackground(context?.let { ContextCompat.getDrawable(it, R.drawable.go_obd_bubble_right) })
                    requireView().findViewById<TextView>(R.id.bubbleText)
                        .setText(R.string.go_onboarding_bubble_location)
                    requireView().findViewById<FrameLayout>(R.id.bubble).setPadding(
                        DimensionUtils.dpToPixelsInt(30, context),
                        requireView().findViewById<FrameLayout>(R.id.bubble).paddingTop,
                        DimensionUtils.dpToPixelsInt(
                            11, context
                        ),
                        requireView().findViewById<FrameLayout>(R.id.bubble).paddingBottom
                    )
                    requireView().findViewById<FrameLayout>(R.id.bubble).measure(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    )
                    val meLeftMargin = marginAnimation.getCurrentMargin()
                    // These steps put the bubble's right edge at the marker frame's right edge:
                    // left = margin − bubble width + frame width. For example, 300 − 200 + 48 =
                    // 148, so the bubble ends at 348.
                    val bubbleLeftMargin =
                        meLeftMargin - requireView().findViewById<FrameLayout>(R.id.bubble).measuredWidth
                    showBubble(
                        bubbleLeftMargin + requireView().findViewById<FrameLayout>(
                            R.id.userPositionFrame
                        ).width, R.string.go_onboarding_bubble_location
                    )
                }
            }
        })
        // Both pivots are half of the converted 48, the centre of the icon, so it grows from its
        // middle; for example, a converted 96 puts the pivot at (48, 48).
        val initialScale = (DimensionUtils.dpToPixelsInt(48, context) / 2).toFloat()
        val center = (DimensionUtils.dpToPixelsInt(48, context) / 2).toFloat()
        val scaleIn = ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, initialScale, center)
        scaleIn.interpolator = EaseInterpolator(EaseConst.BACK_OUT)
        scaleIn.setFillAfter(true)
        scaleIn.setDuration(600)
        // When the pop-in ends, scaleUp1 and scaleDown1 restart each other as each ends. This
        // gives an endless 1.0 to 1.2 pulse about the icon centre until another animation is
        // started on the icon.
        scaleIn.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                val scaleUp1 = ScaleAnimation(1F, 1.2f, 1F, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                scaleUp1.interpolator = EaseInterpolator(EaseConst.CIRC_IN)
                scaleUp1.setDuration(1000)
                scaleUp1.setAnimationListener(object : AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        val scaleDown1 = ScaleAnimation(1.2f, 1F, 1.2f, 1F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        scaleDown1.interpolator = EaseInterpolator(EaseConst.CIRC_OUT)
                        scaleDown1.setDuration(1000)
                        scaleDown1.setAnimationListener(
                            object : AnimationListener {
                                override fun onAnimationStart(animation: Animation) {}
                                override fun onAnimationEnd(animation: Animation) {
                                    requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(scaleUp1)
                                }

                                override fun onAnimationRepeat(animation: Animation) {}
                            })
                        requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(scaleDown1)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(scaleUp1)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        val alphaIn = AlphaAnimation(0f, 1f)
        alphaIn.setDuration(200)
        alphaIn.setFillAfter(true)
        // shareInterpolator false keeps the BACK_OUT easing on the scale only, and the 200 ms fade
        // finishes well before the 600 ms scale.
        val show = AnimationSet(false)
        show.addAnimation(scaleIn)
        show.addAnimation(alphaIn)
        requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(show)
        // The frame is GONE after onViewCreated and showNotificationStep, so it is made visible
        // before the margin animation starts on it.
        requireView().findViewById<View>(R.id.userPositionFrame).setVisibility(View.VISIBLE)
        requireView().findViewById<View>(R.id.userPositionFrame).startAnimation(positionAnimation)
    }

    /**
     * Step 0 hides the marker and shows the notification bubble at the fixed left offset of the
     * converted 8.
     */
    private fun showNotificationStep() {
        requireView().findViewById<View>(R.id.userPositionFrame).setVisibility(View.GONE)
        val lp = requireView().findViewById<FrameLayout>(R.id.bubble).layoutParams as MarginLayoutParams
        lp.leftMargin = DimensionUtils.dpToPixelsInt(8, context)
        requireView().findViewById<View>(R.id.bubble).setVisibility(View.VISIBLE)
        showBubble(
            DimensionUtils.dpToPixelsInt(8, context),
            R.string.go_onboarding_bubble_notification
        )
    }

    /**
     * Step 1 starts the track animation. On Android 10 and later it also shows the secondary
     * button as a way to skip the motion permission; the click handler checks the same version and
     * step.
     */
    private fun showMotionStep() {
        startPositionAnimation()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requireView().findViewById<Button>(R.id.howWorks)
                .setText(R.string.use_go_without_motion_activity)
            requireView().findViewById<Button>(R.id.howWorks).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Plays the same hide animation as hideBubble, plus the description change to the motion text.
     */
    private fun hideBubbleAndShowText() {
        // Shrinks toward the bubble's bottom-left corner over 200 ms, while the 100 ms fade
        // finishes first.
        val scaleDown = ScaleAnimation(1F, 0.5f, 1F, 0.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        scaleDown.setDuration(200)
        val alphaOut = AlphaAnimation(1f, 0f)
        alphaOut.setDuration(100)
        val hide = AnimationSet(false)
        hide.addAnimation(scaleDown)
        hide.addAnimation(alphaOut)
        hide.setFillAfter(true)
        // fillAfter keeps the bubble hidden after the run, until showBubble starts a new animation
        // on it.
        hide.interpolator = EaseInterpolator(EaseConst.BACK_IN)
        requireView().findViewById<View>(R.id.bubble).startAnimation(hide)
        crossfadeText(R.string.go_onboarding_description_motion_activity)
    }

    private fun hideBubble() {
        val scaleDown = ScaleAnimation(1F, 0.5f, 1F, 0.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        scaleDown.setDuration(200)
        val alphaOut = AlphaAnimation(1f, 0f)
        alphaOut.setDuration(100)
        val hide = AnimationSet(false)
        hide.addAnimation(scaleDown)
        hide.addAnimation(alphaOut)
        hide.setFillAfter(true)
        hide.interpolator = EaseInterpolator(EaseConst.BACK_IN)
        requireView().findViewById<View>(R.id.bubble).startAnimation(hide)
    }

    /**
     * Places the bubble by left margin and sets its text, then plays a 400 ms grow from its
     * bottom-left corner with a 300 ms fade-in. The new animation replaces any fill-after hide
     * left on the bubble.
     */
    private fun showBubble(position: Int, text: Int) {
        val lp = requireView().findViewById<FrameLayout>(R.id.bubble).layoutParams as MarginLayoutParams
        lp.leftMargin = position - DimensionUtils.dpToPixelsInt(0, context)
        requireView().findViewById<TextView>(R.id.bubbleText).setText(text)
        val scaleUp = ScaleAnimation( 0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f)
        scaleUp.setDuration(400)
        scaleUp.interpolator = EaseInterpolator(EaseConst.BACK_OUT)
        val alphaIn = AlphaAnimation(0f, 1f)
        alphaIn.interpolator = EaseInterpolator(EaseConst.LINEAR)
        alphaIn.setDuration(300)
        val show = AnimationSet(false)
        show.addAnimation(scaleUp)
        show.addAnimation(alphaIn)
        requireView().findViewById<FrameLayout>(R.id.bubble).startAnimation(show)
    }

    /**
     * Step 2 hides the bubble, sets the next stop point 19 tagged "show_crowd" and resumes the
     * marker. pauseAt comes before resume so the marker stops at the new point.
     */
    private fun showCrowdStep() {
        hideBubble()
        if (positionAnimation != null) positionAnimation!!.pauseAt(19, "show_crowd")
        if (positionAnimation != null) positionAnimation!!.resume()
        // From here the secondary button opens the learn-more page, because the skip branch in its
        // handler applies only at step 1.
        requireView().findViewById<Button>(R.id.howWorks)
            .setText(R.string.go_onboarding_how_does_it_work)
        requireView().findViewById<Button>(R.id.howWorks).setVisibility(View.VISIBLE)
    }

    /**
     * Places the crowd bubble at position minus offset and grows it from its centre. Its start
     * shows the first smile, and its end shows the other two smiles and the crowdsourcing
     * description.
     */
    private fun showCrowdBubble(position: Int, offset: Int) {
        val lp = requireView().findViewById<LinearLayout>(R.id.crowdBubble).layoutParams as MarginLayoutParams
        lp.leftMargin = position - offset
        val scaleUp = ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleUp.setDuration(400)
        scaleUp.interpolator = EaseInterpolator(EaseConst.BACK_OUT)
        val alphaIn = AlphaAnimation(0f, 1f)
        alphaIn.interpolator = EaseInterpolator(EaseConst.LINEAR)
        alphaIn.setDuration(300)
        val show = AnimationSet(false)
        show.addAnimation(scaleUp)
        show.addAnimation(alphaIn)
        show.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                requireView().findViewById<View>(R.id.crowdBubble).setVisibility(View.VISIBLE)
                // Start offsets stagger the smiles: the first appears 200 ms after the bubble
                // starts, the others 200 and 400 ms after it ends, so crowdCount counts up 1, 2, 3
                // after a reset.
                animateSmile(requireView().findViewById(R.id.smileOne), 200)
            }

            override fun onAnimationEnd(animation: Animation) {
                animateSmile(requireView().findViewById(R.id.smileTwo), 200)
                animateSmile(requireView().findViewById(R.id.smileThree), 400)
                requireView().findViewById<TextView>(R.id.descriptionText).setText(
                    if ((route != null) && route!!.isWithAgencyRealTime) R.string.go_onboarding_description_crowdsourcing_rt else R.string.go_onboarding_description_crowdsourcing
                )
                val alphaIn = AlphaAnimation(0f, 1f)
                alphaIn.setDuration(300)
                alphaIn.setFillAfter(true)
                requireView().findViewById<TextView>(R.id.descriptionText).startAnimation(alphaIn)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        requireView().findViewById<LinearLayout>(R.id.crowdBubble).startAnimation(show)
        val alphaOut = AlphaAnimation(1f, 0f)
        alphaOut.setDuration(300)
        alphaOut.setFillAfter(true)
    }

    /**
     * Step 3 clears the crowd visuals, switches to the battery text, sets the last stop point 68
     * tagged "get_off_now" and resumes. The secondary button stays hidden for the rest of the
     * flow.
     */
    private fun showGetOffStep() {
        hideSmiles()
        crossfadeText(R.string.go_onboarding_description_battery)
        if (positionAnimation != null) positionAnimation!!.pauseAt(68, "get_off_now")
        if (positionAnimation != null) positionAnimation!!.resume()
        requireView().findViewById<View>(R.id.howWorks).setVisibility(View.GONE)
    }

    /**
     * Shrinks the marker icon over animationDuration, then loads the vehicle icon asynchronously
     * and pops the icon back with it.
     */
    private fun animateVehicleIconIn() {
        val scaleDown = ScaleAnimation(1F, 0F, 1F, 0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleDown.setInterpolator(EaseInterpolator(EaseConst.SINE_OUT))
        scaleDown.setDuration(animationDuration.toLong())
        scaleDown.setFillAfter(true)
        scaleDown.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Bitmaps arrive in a callback and only the first is used; isAdded skips the work
                // once the fragment is no longer attached. If loading yields nothing, no pop-back
                // starts, so the icon keeps the shrunk fill-after state.
                IconRepository.of(vehicleImage).loadBitmaps(context) { success, icons ->
                    val vehicle: Bitmap? = if (success && icons.isNotEmpty()) icons[0] else null
                    if ((vehicle != null) && isAdded) {
                        val d = BitmapDrawable(resources, vehicle)
                        if (context != null) {
                            requireView().findViewById<ImageView>(R.id.userPositionIcon).setImageBitmap(
                                MapMarkerRenderer.createVehicleBitmap(
                                    d, context?.let {
                                        ContextCompat.getColor(
                                            it,
                                            R.color.current_location
                                        )
                                    }!!,
                                    VehicleLocation.SourceType.GPS, VehicleLocation.Freshness.Fresh,
                                    "", 0F, context
                                )
                            )
                        }
                        // Pivot at half of the converted 48 in both axes, the icon's centre.
                        val scaleUp1 = ScaleAnimation(
                            0f, 1.0f, 0f, 1.0f,
                            (DimensionUtils.dpToPixelsInt(
                                48, context
                            ) / 2).toFloat(),
                            (DimensionUtils.dpToPixelsInt(
                                48, context
                            ) / 2).toFloat()
                        )
                        scaleUp1.setInterpolator(EaseInterpolator(EaseConst.BOUNCE_IN))
                        scaleUp1.setDuration(animationDuration.toLong())
                        scaleUp1.setFillAfter(true)
                        requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(scaleUp1)
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(scaleDown)
    }

    /**
     * The reverse swap at the alighting zone: shrink, set the plain location pin, pop back, then
     * fade over 600 ms.
     */
    private fun animateIconScaleOut() {
        val scaleDown = ScaleAnimation(1F, 0F, 1F, 0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleDown.setInterpolator(EaseInterpolator(EaseConst.SINE_OUT))
        scaleDown.setDuration(animationDuration.toLong())
        scaleDown.setFillAfter(true)
        scaleDown.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Without a context the pin is not replaced, but the pop-back still runs.
                context?.let {
                    requireView().findViewById<ImageView>(R.id.userPositionIcon).setImageBitmap(
                        MapMarkerRenderer.createMePin(
                            ContextCompat.getColor(it, R.color.current_location), it
                        )
                    )
                }
                val scaleUp1 = ScaleAnimation(
                    0f, 1.0f, 0f, 1.0f,
                    (DimensionUtils.dpToPixelsInt(
                        48, context
                    ) / 2).toFloat(),
                    (DimensionUtils.dpToPixelsInt(
                        48, context
                    ) / 2).toFloat()
                )
                scaleUp1.setInterpolator(EaseInterpolator(EaseConst.BOUNCE_IN))
                scaleUp1.setDuration(animationDuration.toLong())
                scaleUp1.setFillAfter(true)
                scaleUp1.setAnimationListener(object : AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        val fadeOut = AlphaAnimation(1f, 0f)
                        fadeOut.setDuration(600)
                        requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(fadeOut)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(scaleUp1)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        requireView().findViewById<View>(R.id.userPositionIcon).startAnimation(scaleDown)
    }

    /**
     * Sets each smile's translationX from routeFrame's width. offset is routeFrame's screen x
     * minus anchorIcon's, which shifts the values into routeFrame's span. It runs at every step,
     * so the smiles follow the current layout.
     */
    private fun positionSmiles() {
        val iconLocation = IntArray(2)
        requireView().findViewById<ImageView>(R.id.anchorIcon).getLocationOnScreen(iconLocation)
        val iconX = iconLocation[0]
        val parentLocation = IntArray(2)
        requireView().findViewById<FrameLayout>(R.id.routeFrame).getLocationOnScreen(parentLocation)
        val parentX = parentLocation[0]
        val offset = parentX - iconX
        val quarter = requireView().findViewById<FrameLayout>(R.id.routeFrame).width / 4
        // Measured here so measuredWidth is available even before the smile has been shown.
        requireView().findViewById<View>(R.id.smileOne).measure(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        val smileWidth = requireView().findViewById<View>(
            R.id.smileOne
        ).measuredWidth
        // Example with offset 60, routeFrame width 400 (quarter 100), smile width 30, and
        // converted 4 and 8 equal to 4 and 8: smileOne 60 + 400 − 26 = 434, smileTwo 60 + 300 − 34
        // = 326, smileThree 60 + 300 − 15 − 8 = 337.
        requireView().findViewById<View>(R.id.smileOne).translationX =
            offset + requireView().findViewById<FrameLayout>(R.id.routeFrame).width
                .toFloat() - (smileWidth - DimensionUtils.dpToPixelsInt(
            4, context
        ))
        requireView().findViewById<View>(R.id.smileTwo).translationX =
            offset + quarter * 3 - (DimensionUtils.dpToPixelsInt(
                4, context
            ) + smileWidth)
                .toFloat()
        requireView().findViewById<View>(R.id.smileThree).translationX =
            (offset + quarter * 3 - smileWidth / 2.0f) -
                    DimensionUtils.dpToPixelsInt(
                        8, context
                    )
    }

    /**
     * Shrinks the crowd bubble toward its centre with a fill-after fade, and fades all three
     * smiles out over 100 ms.
     */
    private fun hideSmiles() {
        val scaleDown = ScaleAnimation(1F, 0.5f, 1F, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleDown.setDuration(200)
        val alphaOut = AlphaAnimation(1f, 0f)
        alphaOut.setDuration(100)
        val hide = AnimationSet(false)
        hide.addAnimation(scaleDown)
        hide.addAnimation(alphaOut)
        hide.setFillAfter(true)
        hide.interpolator = EaseInterpolator(EaseConst.BACK_IN)
        requireView().findViewById<View>(R.id.crowdBubble).startAnimation(hide)
        ViewAnimations.fadeOut(requireView().findViewById(R.id.smileOne), 100)
        ViewAnimations.fadeOut(requireView().findViewById(R.id.smileTwo), 100)
        ViewAnimations.fadeOut(requireView().findViewById(R.id.smileThree), 100)
    }

    /**
     * Shows the step in onboardingStep without changing it, so callers increment first. It also
     * repositions the smiles and logs one screen event per step, plus an extra crowdsourcing event
     * on step 2.
     */
    private fun advanceOnboarding() {
        positionSmiles()
        // -1 means no event, which is what the final branch leaves.
        var analytics = -1
        when (onboardingStep) {
            0 -> {
                analytics = R.string.stats_go_enter_onboarding_screen_1
                showNotificationStep()
            }

            1 -> {
                analytics = R.string.stats_go_enter_onboarding_screen_2
                showMotionStep()
            }

            2 -> {
                analytics = R.string.stats_go_enter_onboarding_screen_3
                showCrowdStep()
            }

            3 -> {
                analytics = R.string.stats_go_enter_onboarding_screen_4
                showGetOffStep()
            }

            else -> if (!PermissionUtility(context).requestPermission(PermissionUtility.PermissionType.LOCATION)) {
                // Past step 3, location permission is requested. When requestPermission returns
                // false the dialog closes here; otherwise it stays open.
                dismiss()
            }
        }
        if (analytics != -1) {
            AnalyticUtility.getInstance(context)
                .trackSimpleScreen(R.string.stats_riding_mode, analytics)
            if (onboardingStep == 2) {
                AnalyticUtility.getInstance(context).trackSimpleScreen(
                    R.string.stats_riding_mode, R.string.stats_go_enter_crowdsourcing_onboarding
                )
            }
        }
    }

    /**
     * Must be set before the dialog is dismissed; show does this.
     */
    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * After a configuration change, the current step is replayed once the next layout pass gives
     * the views new sizes; the step number itself is not changed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val vto = requireView()
            .findViewById<View>(R.id.anchorIcon).viewTreeObserver
        vto.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The observer captured above can be replaced when the view tree changes, and a
                // dead one cannot remove listeners, so the current one is fetched instead.
                // Removing the listener first keeps this to a single call.
                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this)
                } else {
                    requireView().findViewById<View>(
                        R.id.anchorIcon
                    ).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                advanceOnboarding()
            }
        })
    }

    /**
     * Outside touches do not close the dialog, while the cancelable flag from init still lets back
     * dismiss it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Reaching step 3 or later with requestPermission returning false calls the dismiss listener.
     * An earlier close, or a true result, logs a cancel event and runs the back task. Without a
     * context neither callback runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (context != null) {
            if ((onboardingStep >= 3) &&
                !PermissionUtility(context).requestPermission(PermissionUtility.PermissionType.LOCATION)
            ) {
                dismissListener?.onDismiss(dialog)
            } else {
                AnalyticUtility.getInstance(context)
                    .trackSimpleScreen(
                        R.string.stats_riding_mode,
                        R.string.stats_go_cancel_permissions
                    )
                if (onBackTask != null) onBackTask!!.run()
            }
        }
        super.onDismiss(dialog)
    }

    /**
     * Request code 82 moves on to the next step, and any other code closes the dialog. The result
     * is then passed to PermissionUtility with the riding-mode analytics label.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 82) {
            advanceOnboarding()
        } else {
            dismiss()
        }
        PermissionUtility(context).onRequestPermissionsResult(
            requestCode, grantResults, R.string.stats_riding_mode
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {}
    /**
     * Resets the smile counter, so the crowd count starts again after the dialog resumes.
     */
    override fun onResume() {
        super.onResume()
        tapCount = 0
    }

    /**
     * Sets up the static images and reads the arguments, wires the two buttons, then waits for the
     * first layout to start step 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onboardingStep = 0
        tapCount = 0
        val activity: Activity? = activity
        if (activity != null) {
            // Orientation stops following the sensor while the dialog runs; the positions computed
            // from measured sizes are redone only through onConfigurationChanged.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
            val me = MapMarkerRenderer.favoriteMarker(
                activity, "pin-20-icon-square",
                ContextCompat.getColor(activity, R.color.negative)
            )
            requireView().findViewById<ImageView>(R.id.destinationPin).setImageBitmap(me)
            requireView().findViewById<ImageView>(
                R.id.originStopIcon
            ).setImageDrawable(DashedLineDrawable(activity))
            requireView().findViewById<ImageView>(
                R.id.alightingStopIcon
            ).setImageDrawable(DashedLineDrawable(activity))
            val args = getArguments()
            if (args != null) {
                helpCount = args.getInt("help_count", 3)
                // Deserialised route; the cast gives null when the key is missing.
                route = args.getSerializable("route") as NearbyRoute?

                val color = route?.color?.get(activity)
                // The route colour wins; without one the colour argument is used, which is black
                // by default.
                this.color = color ?: args.getInt("color", Color.BLACK)
                vehicleImage = if (route != null) route!!.vehicleImage else null
            }
            val drawable = DotIndicatorDrawable(activity)
            drawable.setLineColor(color)
            drawable.setDotCount(4)
            requireView().findViewById<ImageView>(R.id.progressIndicator).setImageDrawable(drawable)
            // The marker stays hidden until startPositionAnimation shows it at step 1.
            requireView().findViewById<View>(R.id.userPositionFrame).setVisibility(View.GONE)

            requireView().findViewById<ImageView>(R.id.userPositionIcon).setImageBitmap(
                MapMarkerRenderer.createMePin(
                    ContextCompat.getColor(activity, R.color.current_location),
                    activity
                )
            )
        }
        requireView().findViewById<View>(R.id.howWorks).setOnSafeClickListener {
            // On Android 10 and later at step 1, this button skips the motion permission: it logs
            // the choice and jumps to step 2. At any other step it opens the learn-more page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && onboardingStep == 1) {
                AnalyticUtility.getInstance(context)
                    .trackSimpleScreen(
                        R.string.stats_riding_mode,
                        R.string.stats_onboarding_continue_without_location
                    )
                onboardingStep++
                advanceOnboarding()
            } else {
                openLearnMore()
            }
            Unit
        }
        requireView().findViewById<View>(R.id.dialogButton).setOnSafeClickListener {
            // The step is advanced before the check, so isMotionActivityEnabled sees 2 when
            // leaving step 1. On Android 10 and later that press asks for MOTION permission, and
            // if requestPermission returns true the next step is left to
            // onRequestPermissionsResult; every other press advances at once.
            onboardingStep++
            if ((!isMotionActivityEnabled || !PermissionUtility(context).requestPermission(
                    PermissionUtility.PermissionType.MOTION
                ))
            ) {
                advanceOnboarding()
            }
            Unit
        }
        // Fallback icon key when no route or an empty image name was given.
        if (TextUtils.isEmpty(vehicleImage)) vehicleImage = "bus-new"
        val vto = requireView()
            .findViewById<View>(R.id.anchorIcon).viewTreeObserver
        // One-shot layout listener: step 0 needs measured widths for the bubble and smile
        // positions.
        vto.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (vto.isAlive()) {
                    vto.removeOnGlobalLayoutListener(this)
                } else {
                    requireView().findViewById<View>(
                        R.id.anchorIcon
                    ).viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                advanceOnboarding()
            }
        })
    }

    /**
     * Private, but reachable from the companion's show.
     */
    private fun setOnBackTask(onBackTask: Runnable?) {
        this.onBackTask = onBackTask
    }

    /**
     * True only on Android 10 and later right after leaving step 1, when onboardingStep is already
     * 2.
     */
    private val isMotionActivityEnabled: Boolean
        get() = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (onboardingStep == 2)

    /**
     * Shows one smile after offset ms, growing around the point (translationX, half its height),
     * and counts it in crowdCount when the animation ends.
     */
    private fun animateSmile(smile: View, offset: Int) {
        val cMargins = smile.layoutParams as MarginLayoutParams
        // The left margin is cleared so placement comes only from the translationX set in
        // positionSmiles.
        cMargins.leftMargin = 0
        val scaleUp = ScaleAnimation(0F, 1F, 0F, 1F, smile.translationX.toFloat(), (smile.height / 2).toFloat())
        scaleUp.setDuration(200)
        scaleUp.interpolator = EaseInterpolator(EaseConst.BACK_OUT)
        val alphaIn = AlphaAnimation(0f, 1f)
        alphaIn.interpolator = EaseInterpolator(EaseConst.LINEAR)
        alphaIn.setDuration(100)
        val show = AnimationSet(false)
        show.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                tapCount++
                requireView().findViewById<TextView>(R.id.crowdCount).text = tapCount.toString()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        show.addAnimation(scaleUp)
        show.addAnimation(alphaIn)
        show.startOffset = offset.toLong()
        smile.startAnimation(show)
        smile.setVisibility(View.VISIBLE)
    }

    /**
     * Fades descriptionText out over 300 ms, swaps the string only once it is invisible, then
     * fades it back in over 300 ms.
     */
    private fun crossfadeText(text: Int) {
        val alphaOut = AlphaAnimation(1f, 0f)
        alphaOut.setDuration(300)
        alphaOut.setFillAfter(true)
        alphaOut.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                requireView().findViewById<TextView>(R.id.descriptionText)
                    .setText(getString(text))
                val fadeIn = AlphaAnimation(0f, 1f)
                fadeIn.setDuration(300)
                fadeIn.setFillAfter(true)
                requireView().findViewById<TextView>(R.id.descriptionText).startAnimation(fadeIn)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        requireView().findViewById<TextView>(R.id.descriptionText).startAnimation(alphaOut)
    }

    /**
     * Logs the learn-more event and opens the crowdsourcing page in a custom tab; the cast
     * requires the host to be a TransitActivity.
     */
    private fun openLearnMore() {
        AnalyticUtility.getInstance(context)
            .trackSimpleScreen(
                R.string.stats_riding_mode, R.string.stats_go_learn_more_about_crowdsourcing
            )

        val currentPlacemark: Placemark? = (activity as TransitActivity).currentPlacemark
        val url = RidingModeService.buildCrowdsourcingUrl(
            route, helpCount, currentPlacemark
        )
        ScreenNavigator.openCustomTab(
            context,
            url
        )
    }

    companion object {

        /**
         * Builds the arguments and shows the dialog under the tag "go_mode_obd". A NearbyRoute is
         * stored whole, while any other service only contributes its resolved colour. Returns null
         * if the fragment manager throws IllegalStateException, for example after its state was
         * saved.
         */
        @JvmStatic
        fun show(
            context: Context,
            fragmentManager: FragmentManager,
            service: NearbyService?,
            listener: DialogInterface.OnDismissListener,
            onBackTask: Runnable
        ): GoModeOBDDialog? {
            val args = Bundle()
            args.putInt("color", Color.BLACK)
            args.putInt("help_count", 3)
            if (service is NearbyRoute) {
                args.putSerializable("route", service)
            } else if (service != null) {
                val color = service.color
                if (color != null) {
                    args.putInt("color", color[context])
                }
            }
            val rate = GoModeOBDDialog()
            rate.arguments = args
            rate.setDismissListener(listener)
            rate.setOnBackTask(onBackTask)
            try {
                rate.show(fragmentManager, "go_mode_obd")
            } catch (e: IllegalStateException) {
                return null
            }
            return rate
        }
    }
}
