/*
 * A bottom-sheet panel that shows a bike unlock code or a relock countdown, driven by LiveData
 * from the current fragment's PlacemarkActionSheetViewModel and its nested UnlockCodeViewModel.
 * The constructor looks up that fragment through the host TransitActivity and subscribes to bike
 * count, view data, display mode and dismissal. Each view-data emission rebuilds the action button
 * and its observers for either CODE or COUNTDOWN mode. Both modes feed an expiration time into one
 * shared Rx ticker that rewrites a TextView every second. The display-mode signal either hides
 * everything or runs an entrance animation.
 */
package com.calvalio.droid.shared.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.ContextWrapper
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calvalio.CAL.R
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.conts.EaseConst
import com.calvalio.droid.shared.data.DisplayUnlockCodeView
import com.calvalio.droid.shared.data.PlacemarkActionSheetActionButton
import com.calvalio.droid.shared.data.PlacemarkActionSheetViewModel
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.CustomTypefaceSpan
import com.calvalio.droid.shared.util.DimensionUtils
import com.calvalio.droid.shared.util.FontUtility
import com.calvalio.droid.shared.util.SmartStringFormatter
import com.calvalio.droid.shared.view_model.UnlockCodeViewDatas
import com.calvalio.droid.shared.view_model.UnlockCodeViewModel

import animation.EaseInterpolator

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import views.ViewClickUtils

/**
 * Needs a Context that unwraps to a FragmentActivity, or construction throws; observers are wired
 * only when that activity is a TransitActivity with an added fragment.
 */
class UnlockCodeView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {
    /**
     * The one running countdown subscription; startCountdown replaces it and hideContent disposes
     * it, so at most one ticker writes to the views.
     */
    private var disposable: Disposable? = null
    /**
     * Assigned on every view-data emission before any observer that reads it is registered, since
     * updateExpiredState calls it and would throw if it were still unset.
     */
    private lateinit var button: PlacemarkActionSheetActionButton
    /**
     * Lazy, so the context-wrapper walk runs once, on first use inside init.
     */
    private val activity by lazy { findFragmentActivity(context) }

    init {
        LayoutInflater.from(context).inflate(R.layout.unlock_code_container, this)
        val activity = activity
        if (activity is TransitActivity) {
            // Takes the first fragment in the manager and uses the activity's currentFragment only
            // when that slot holds null.
            var currentFragment = activity.supportFragmentManager.fragments[0]
            if (currentFragment == null) {
                currentFragment = activity.currentFragment
            }
            // The view models are scoped to this fragment, and every observer is tied to its
            // lifecycle, so they stop when the fragment stops.
            if (currentFragment != null && currentFragment.isAdded) {
                val placemarkActionSheetViewModel =
                    ViewModelProvider(currentFragment).get(
                        PlacemarkActionSheetViewModel::class.java,
                    )
                val unlockCodeViewModel = placemarkActionSheetViewModel.unlockCodeViewModel
                // Counts of 0 or 1 hide the badge, as updateBikesCount only shows it above one.
                unlockCodeViewModel.numberOfBikes.observe(currentFragment) { updateBikesCount(it) }
                unlockCodeViewModel.viewDatas.observe(currentFragment) {
                    // The view-data LiveData must not emit null here, because the !! would throw.
                    onUnlockStateChanged(unlockCodeViewModel, currentFragment, placemarkActionSheetViewModel, it!!)
                }
                // Drives hide, instant show or animated show of the panel contents.
                placemarkActionSheetViewModel.unlockCodeView.observe(currentFragment) { onDisplayModeChanged(it) }
                ViewClickUtils.setClickListener(
                    findViewById<FloatingActionButton>(R.id.aboutButton),
                ) { view: View -> unlockCodeViewModel.openServiceUrl(view.context) }
                // Only a true value acts, hiding the contents and collapsing the whole view.
                placemarkActionSheetViewModel.actionInProgress.observe(currentFragment) { hideIfDismissed(it) }
            }
        }
    }

    /**
     * Hides through alpha only, so layout space stays and animateIn can fade the same views back
     * from zero; visibility is left to hideIfDismissed.
     */
    private fun hideContent() {
        findViewById<TextView>(R.id.takeBikeText).alpha = 0.0f
        findViewById<TextView>(R.id.unlockCode).alpha = 0.0f
        findViewById<TextView>(R.id.bikesCount).alpha = 0.0f
        findViewById<FloatingActionButton>(R.id.aboutButton).alpha = 0.0f
        findViewById<TextView>(R.id.validityCounter).alpha = 0.0f
        findViewById<FrameLayout>(R.id.buttonContainer).alpha = 0.0f
        // Stops the ticker so a hidden counter is not rewritten every second.
        disposable?.dispose()
    }

    private fun updateBikesCount(i: Int) {
        if (i > 1) {
            findViewById<TextView>(R.id.bikesCount).text =
                context.getString(R.string.bikes_number, i)
            findViewById<TextView>(R.id.bikesCount).visibility = View.VISIBLE
            return
        }
        // INVISIBLE keeps the badge's space in the layout, so neighbouring views do not shift when
        // the count drops to one.
        findViewById<TextView>(R.id.bikesCount).visibility = View.INVISIBLE
    }

    /**
     * A null value falls into the else branch and leaves the views as they are.
     */
    private fun onDisplayModeChanged(displayUnlockCodeView: DisplayUnlockCodeView?) {
        when (displayUnlockCodeView) {
            DisplayUnlockCodeView.HIDE -> {
                hideContent()
            }
            DisplayUnlockCodeView.DISPLAY -> {
                // Scale zero makes every animator zero length with no delay, so the views snap
                // straight to their shown state.
                animateIn(0.0f)
            }
            DisplayUnlockCodeView.DISPLAY_ANIMATED -> {
                animateIn(1.0f)
            }
            else -> Unit
        }
    }

    /**
     * A null or false value does nothing, so the panel is never made visible again from here.
     */
    private fun hideIfDismissed(bool: Boolean?) {
        if (bool == true) {
            hideContent()
            visibility = View.GONE
        }
    }

    /**
     * Rebuilds the panel for the new mode. It clears the old button and observers first, then
     * registers mode-specific ones, so repeated emissions do not stack duplicate callbacks.
     */
    private fun onUnlockStateChanged(
        unlockCodeViewModel: UnlockCodeViewModel,
        baseFragment: Fragment,
        placemarkActionSheetViewModel: PlacemarkActionSheetViewModel,
        unlockCodeViewDatas: UnlockCodeViewDatas,
    ) {
        // Removes the previous button, because each branch below adds a freshly built one.
        findViewById<FrameLayout>(R.id.buttonContainer).removeAllViews()
        // Only color, code and expiration are reset here; the other LiveData observed below are
        // added again on each emission.
        unlockCodeViewModel.color.removeObservers(baseFragment)
        unlockCodeViewModel.code.removeObservers(baseFragment)
        unlockCodeViewModel.expiration.removeObservers(baseFragment)
        unlockCodeViewModel.color.observe(baseFragment) { colors: Colors? ->
            applyColors(
                unlockCodeViewDatas,
                colors!!,
            )
        }
        // CODE shows a code with its validity countdown and a button to request a new code.
        // COUNTDOWN shows the dock and a relock timer, and its button dismisses the sheet.
        when (unlockCodeViewDatas.unlockMode) {
            UnlockCodeViewModel.UnlockMode.CODE -> {
                unlockCodeViewModel.code.observe(baseFragment) { showCode(it) }
                unlockCodeViewModel.expiration.observe(baseFragment) { startValidityCountdown(it!!.toLong()) }
                button = PlacemarkActionSheetActionButton.Builder(
                    context,
                    unlockCodeViewDatas.response.mapLayerAction,
                    unlockCodeViewDatas.layer,
                ).setSelected(false).setOnClick {
                    requestUnlockCode(
                        unlockCodeViewModel,
                    )
                }.build()
                // Starts disabled; updateExpiredState turns it on only once countdownFinished
                // reports true.
                button.isEnabled = false
                findViewById<FrameLayout>(R.id.buttonContainer).addView(button)
                // Registered after the button is assigned, so the expiry callback always finds an
                // initialised button.
                observeExpired(unlockCodeViewModel, baseFragment)
            }
            UnlockCodeViewModel.UnlockMode.COUNTDOWN -> {
                unlockCodeViewModel.dockId.observe(baseFragment) { showTakeBikeText(it) }
                val string = context.getString(R.string.bike_relocks)
                val beforeTheXText =
                    context.getString(R.string.before_the_x, string)
                // Finds where the relock phrase sits inside the formatted sentence, so only that
                // phrase gets the bold span. The index is taken on the original-case text and then
                // applied to the uppercased copy.
                val indexOf = beforeTheXText.indexOf(string)
                val beforeTheXBoldedText =
                    SpannableString(beforeTheXText.uppercase(Locale.getDefault()))
                beforeTheXBoldedText.setSpan(
                    CustomTypefaceSpan(
                        FontUtility.getBoldTypeface(
                            context,
                        ),
                    ),
                    indexOf,
                    string.length + indexOf,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // Sets static text here, since in this mode the live ticker writes to the unlock
                // code view instead of the validity counter.
                findViewById<TextView>(R.id.validityCounter).text = beforeTheXBoldedText
                findViewById<TextView>(R.id.unlockCode).typeface =
                    FontUtility.getMediumTypeface(context)
                findViewById<TextView>(R.id.unlockCode).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.secondary_text,
                    ),
                )
                // In this mode the remaining time replaces the code text itself, with no "valid
                // for" wrapper.
                unlockCodeViewModel.expiration.observe(baseFragment) { startUnlockCountdown(it!!.toLong()) }
                button = PlacemarkActionSheetActionButton.Builder(
                    context,
                    unlockCodeViewDatas.response.mapLayerAction,
                    unlockCodeViewDatas.layer,
                ).setSelected(false).setOnClick {
                    // The COUNTDOWN button only dismisses the action sheet; it never requests a
                    // code.
                    openPlacemarkActions(
                        placemarkActionSheetViewModel,
                    )
                }.build()
                findViewById<FrameLayout>(R.id.buttonContainer).addView(button)
            }
        }
    }

    /**
     * Colors is indexed with the context to resolve a color int, which tints the bike badge
     * background and text.
     */
    private fun applyColors(
        unlockCodeViewDatas: UnlockCodeViewDatas,
        colors: Colors,
    ) {
        findViewById<TextView>(R.id.bikesCount).background.setTint(colors[context])
        findViewById<TextView>(R.id.bikesCount).setTextColor(colors[context])
        // The code text takes the layer color only in CODE mode; COUNTDOWN keeps the secondary
        // text color set when its branch ran.
        if (unlockCodeViewDatas.unlockMode == UnlockCodeViewModel.UnlockMode.CODE) {
            findViewById<TextView>(R.id.unlockCode).setTextColor(
                colors[context],
            )
        }
    }

    private fun showCode(code: String?) {
        findViewById<TextView>(R.id.unlockCode).text = code
    }

    /**
     * Counts down on the validity counter, wrapped in the "valid for" string.
     */
    private fun startValidityCountdown(endTime: Long) {
        startCountdown(endTime, findViewById(R.id.validityCounter), false)
    }

    private fun requestUnlockCode(unlockCodeViewModel: UnlockCodeViewModel) {
        unlockCodeViewModel.startUnlock(context)
    }

    private fun showTakeBikeText(dockId: String?) {
        findViewById<TextView>(R.id.takeBikeText).text =
            context.getString(R.string.take_bike_from_dock_x, dockId)
    }

    /**
     * Counts down inside the unlock code view, showing the bare time.
     */
    private fun startUnlockCountdown(endTime: Long) {
        startCountdown(endTime, findViewById(R.id.unlockCode), true)
    }

    private fun openPlacemarkActions(placemarkActionSheetViewModel: PlacemarkActionSheetViewModel) {
        placemarkActionSheetViewModel.dismiss(context)
    }

    /**
     * Used only in CODE mode, so the button it toggles is the code-request button.
     */
    private fun observeExpired(unlockCodeViewModel: UnlockCodeViewModel, fragment: Fragment) {
        unlockCodeViewModel.countdownFinished.observe(fragment) { updateExpiredState(unlockCodeViewModel, it!!) }
    }

    /**
     * True switches to the expired look and enables the request button. False restores the normal
     * look and disables it, so a new code can be asked for only after the old one expires.
     */
    private fun updateExpiredState(unlockCodeViewModel: UnlockCodeViewModel, bool: Boolean) {
        if (bool) {
            findViewById<TextView>(R.id.validityCounter).text =
                context.getString(R.string.expired_unlock_code)
            findViewById<TextView>(R.id.validityCounter).typeface =
                FontUtility.getRegularTypeface(context)
            findViewById<TextView>(R.id.validityCounter).setTextColor(
                ContextCompat.getColor(context, R.color.negative),
            )
            findViewById<TextView>(R.id.validityCounter).isAllCaps = true
            findViewById<TextView>(R.id.unlockCode).setTextColor(
                ContextCompat.getColor(context, R.color.faded_text),
            )
            findViewById<TextView>(R.id.takeBikeText).setTextColor(
                ContextCompat.getColor(context, R.color.faded_text),
            )
            // Enabling here is what lets the user tap for a fresh unlock code.
            button.setButtonEnabled(true)
            return
        }
        findViewById<TextView>(R.id.validityCounter).setTextColor(
            ContextCompat.getColor(
                context,
                R.color.secondary_text,
            ),
        )
        findViewById<TextView>(R.id.validityCounter).typeface =
            FontUtility.getMediumTypeface(context)
        findViewById<TextView>(R.id.validityCounter).isAllCaps = false
        findViewById<TextView>(R.id.takeBikeText).setTextColor(
            ContextCompat.getColor(context, R.color.text),
        )
        // Reapplies the current layer color when one is present, undoing the faded color from the
        // expired branch; with no color yet, the code keeps whatever color it had.
        val colors = unlockCodeViewModel.color.value
        if (colors != null) {
            findViewById<TextView>(R.id.unlockCode).setTextColor(
                colors[context],
            )
        }
        // Disabled while a code is valid, matching the initial disabled state set when the button
        // was built.
        button.setButtonEnabled(false)
    }

    /**
     * Renders a second count as minutes and seconds, with UTC so the local offset does not shift
     * it. For example, 125 gives 2:05. The pattern has no hour field, so 3725 also shows 2:05.
     */
    private fun formatTime(seconds: Long): String {
        val simpleDateFormat = SimpleDateFormat("m:ss")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat.format(Date(seconds * 1000))
    }

    /**
     * scale multiplies every duration and delay: 1.0 gives 150/700 ms with 100/70 ms delays, 0.0
     * makes every animator zero length so views jump to their final state.
     */
    private fun animateIn(scale: Float) {
        val longByT: (Long) -> Long = { value -> (value * scale).toLong() }
        val animDuration = longByT(150)
        val animDuration2 = longByT(700)
        val startDelay1 = longByT(100)
        val startDelay2 = longByT(70)
        // 15 dp start offset for views that slide up into place.
        val pixelsInt = DimensionUtils.dpToPixelsInt(15, context).toFloat()
        // Start offset for the bike text, reduced by the grandparent's current translationY. This
        // needs the view attached under two View ancestors, or the casts fail.
        val pixelsInt2 = (DimensionUtils.dpToPixelsInt(10, context) - (parent.parent as View).translationY).toFloat()
        // Alpha is zeroed before each fade starts, so the view stays hidden during its start delay
        // instead of showing at full opacity first.
        findViewById<TextView>(R.id.bikesCount).alpha = 0.0f
        ObjectAnimator.ofFloat(findViewById<TextView>(R.id.bikesCount), View.ALPHA, 0.0f, 1.0f).apply {
            duration = animDuration
            startDelay = startDelay1
            interpolator = ViewAnimations.easeInterpolator
        }.start()
        findViewById<TextView>(R.id.bikesCount).translationY = pixelsInt2
        // Slides from the take-bike text's offset as it is at this moment, which is set for this
        // call only a few lines later.
        ObjectAnimator.ofFloat(
            findViewById<TextView>(R.id.bikesCount),
            View.TRANSLATION_Y,
            findViewById<TextView>(R.id.takeBikeText).translationY,
            0.0f,
        ).apply {
            duration = animDuration2
            interpolator = ViewAnimations.easeInterpolator
        }.start()
        findViewById<TextView>(R.id.takeBikeText).alpha = 0.0f
        ObjectAnimator.ofFloat(findViewById<TextView>(R.id.takeBikeText), View.ALPHA, 0.0f, 1.0f).apply {
            duration = animDuration
            startDelay = startDelay1
            interpolator = ViewAnimations.easeInterpolator
        }.start()
        findViewById<TextView>(R.id.takeBikeText).translationY = pixelsInt2
        ObjectAnimator.ofFloat(
            findViewById<TextView>(R.id.takeBikeText),
            View.TRANSLATION_Y,
            findViewById<TextView>(R.id.takeBikeText).translationY,
            0.0f,
        ).apply {
            // This slide alone keeps the animator's default interpolator and has no start delay.
            duration = longByT(215)
        }.start()
        findViewById<TextView>(R.id.unlockCode).alpha = 0.0f
        ObjectAnimator.ofFloat(findViewById<TextView>(R.id.unlockCode), View.ALPHA, 0.0f, 1.0f).apply {
            duration = animDuration
            startDelay = startDelay1
        }.start()
        // The code, validity counter and about button share the 15 dp offset and the soft elastic
        // ease, so they settle together after the 70 ms delay at full scale.
        findViewById<TextView>(R.id.unlockCode).translationY = pixelsInt
        ObjectAnimator.ofFloat(
            findViewById<TextView>(R.id.unlockCode),
            View.TRANSLATION_Y,
            pixelsInt,
            0.0f,
        ).apply {
            duration = animDuration2
            startDelay = startDelay2
            interpolator = EaseInterpolator(EaseConst.ELASTIC_OUT_SOFT)
        }.start()
        findViewById<TextView>(R.id.validityCounter).translationY = pixelsInt
        ObjectAnimator.ofFloat(
            findViewById<TextView>(R.id.validityCounter),
            View.TRANSLATION_Y,
            pixelsInt,
            0.0f,
        ).apply {
            interpolator = EaseInterpolator(EaseConst.ELASTIC_OUT_SOFT)
            duration = animDuration2
            startDelay = startDelay2
        }.start()
        findViewById<TextView>(R.id.validityCounter).alpha = 0.0f
        ObjectAnimator.ofFloat(findViewById<TextView>(R.id.validityCounter), View.ALPHA, 0.0f, 1.0f).apply {
            duration = animDuration
            startDelay = startDelay1
        }.start()
        findViewById<FloatingActionButton>(R.id.aboutButton).translationY = pixelsInt
        ObjectAnimator.ofFloat(
            findViewById<FloatingActionButton>(R.id.aboutButton),
            View.TRANSLATION_Y,
            pixelsInt,
            0.0f,
        ).apply {
            interpolator = EaseInterpolator(EaseConst.ELASTIC_OUT_SOFT)
            duration = animDuration2
            startDelay = startDelay2
        }.start()
        findViewById<FloatingActionButton>(R.id.aboutButton).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.aboutButton).alpha = 0.0f
        ObjectAnimator.ofFloat(
            findViewById<FloatingActionButton>(R.id.aboutButton),
            View.ALPHA,
            0.0f,
            1.0f,
        ).apply {
            duration = animDuration
            startDelay = startDelay1
            interpolator = ViewAnimations.easeInterpolator
        }.start()
        // The button container is not faded, only slid, so it is fully opaque from the start.
        findViewById<FrameLayout>(R.id.buttonContainer).alpha = 1.0f
        // Starts at the negative of the grandparent's translation, cancelling that offset, then
        // eases to zero.
        findViewById<FrameLayout>(R.id.buttonContainer).translationY =
            -((parent as View).parent as View).translationY
        ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.buttonContainer),
            View.TRANSLATION_Y,
            findViewById<FrameLayout>(R.id.buttonContainer).translationY,
            0.0f,
        ).apply {
            interpolator = ViewAnimations.easeInterpolator
            startDelay = longByT(35)
            duration = longByT(215)
        }.start()
    }

    /**
     * endTime is epoch milliseconds, as it is compared with System.currentTimeMillis. The
     * substring flag picks the bare time (true) or the "valid for" sentence (false).
     */
    private fun startCountdown(endTime: Long, goalText: TextView, substring: Boolean) {
        // The remaining time is clamped at zero and floored to whole seconds; for example, 3.5 s
        // left gives 3.
        var timeInSecond = (endTime - System.currentTimeMillis()).coerceAtLeast(0) / 1000
        // Ticks once per second, showing the remaining time down to zero.
        disposable?.dispose()
        // The interval fires at once and then every second, and take caps it at remaining+1 ticks.
        // With 3 s left it emits 0:03, 0:02, 0:01 and 0:00, then completes.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS).take(
            timeInSecond + 1,
        )
            .map {
                // Post-decrement, so each tick shows the current value and then lowers it for the
                // next one; the mapping runs before the switch to the main thread.
                formatTime(timeInSecond--)
            }.observeOn(
                AndroidSchedulers.mainThread(),
            ).subscribe { showValidFor(substring, goalText, it) }
    }

    /**
     * Wraps the time in strong tags and, for the validity counter, places it inside the valid_for
     * resource. SmartStringFormatter then writes the result into the target view.
     */
    private fun showValidFor(substring: Boolean, goalText: TextView, time: String) {
        var text = "<strong>$time</strong>"
        if (!substring) {
            text = context.getString(R.string.valid_for, text)
        }
        SmartStringFormatter.setSmartText(text, goalText)
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it finds a FragmentActivity. A
     * context that is neither one throws IllegalArgumentException.
     */
    private fun findFragmentActivity(context: Context): FragmentActivity {
        return if (context is FragmentActivity) context else if (context is ContextWrapper) findFragmentActivity(
            context.baseContext,
        ) else throw IllegalArgumentException("Context must be a FragmentActivity!")
    }
}
