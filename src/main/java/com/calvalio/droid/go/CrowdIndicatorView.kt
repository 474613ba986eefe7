/*
 * A composite view that inflates the crowd indicator layout and forwards taps on its two children,
 * the count container and the overlapping HUD, to the listener. bindButton and setLiveStats both
 * store a crowdCount and then call refreshIndicator, which shows either the number or an icon. The
 * container and the HUD are kept apart: showOverlappingHud hides a visible container and records
 * that in crowdWasShown. hideOverlappingHud uses that flag to bring the container back once the
 * HUD is GONE, and showCrowdContainer does nothing while the HUD is not GONE.
 */
package com.calvalio.droid.go

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.CrowdsourceIndicatorButton
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceLiveStats
import com.calvalio.droid.shared.util.ColorUtils
import com.calvalio.droid.shared.util.ViewAnimations
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import extensions.setOnSafeClickListener as setSafeOnClickListener

class CrowdIndicatorView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * -1 means no count is known, and refreshIndicator then shows the icon in place of the number.
     */
    private var crowdCount = -1
    /**
     * Set only when showOverlappingHud hides a container that was visible, so hideOverlappingHud
     * knows to restore it. It is cleared when the container is restored.
     */
    private var crowdWasShown = false

    var listener: CrowdIndicatorListener? = null

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_crowdsource_indicator, this)

        findViewById<LinearLayout>(R.id.crowdContainer).setSafeOnClickListener {
            listener?.onCrowdClick()
        }
        findViewById<LinearLayout>(R.id.overlappingHud).setSafeOnClickListener {
            listener?.onOverlapHudClick()
        }
    }

    /**
     * A null button hides the container. Otherwise the background color tints the container, the
     * foreground color is applied to the text and both icons, and the count is stored before
     * refreshing.
     */
    fun bindButton(button: CrowdsourceIndicatorButton?) {
        if (button == null) {
            hideCrowdContainer()
        } else {
            findViewById<LinearLayout>(R.id.crowdContainer).background.setTint(
                button.backgroundColor[context]
            )
            button.foregroundColor[context].let {
                findViewById<TextView>(R.id.crowdCountText).setTextColor(it)
                findViewById<ImageView>(R.id.crowdIcon).setColorFilter(it)
                findViewById<ImageView>(R.id.crowdTrailingIcon).setColorFilter(it)
            }

            contentDescription = button.accessibilityLabel
            crowdCount = button.count

            refreshIndicator()
        }
    }

    /**
     * The live total replaces any count that bindButton set.
     */
    fun setLiveStats(crowdsourceLiveStats: CrowdsourceLiveStats) {
        crowdCount = crowdsourceLiveStats.usersHelpedTotal
        refreshIndicator()
    }

    /**
     * Also makes this whole view visible. showCrowdContainer is a no-op while the HUD is not GONE.
     */
    fun refreshIndicator() {
        visibility = VISIBLE

        showCrowdContainer()

        if (crowdCount != -1) {
            findViewById<TextView>(R.id.crowdCountText).text = crowdCount.toString()
            findViewById<TextView>(R.id.crowdCountText).visibility = VISIBLE
            findViewById<ImageView>(R.id.crowdIcon).visibility = GONE
        } else {
            findViewById<ImageView>(R.id.crowdIcon).visibility = VISIBLE
            findViewById<TextView>(R.id.crowdCountText).visibility = GONE
        }

        // Still GONE or INVISIBLE here only when showCrowdContainer skipped because the HUD was
        // not GONE. The container is then faded in from alpha 0 to 1.
        if (findViewById<LinearLayout>(R.id.crowdContainer).visibility == GONE || findViewById<LinearLayout>(
                R.id.crowdContainer
            ).visibility == INVISIBLE
        ) {
            findViewById<LinearLayout>(R.id.crowdContainer).apply {
                alpha = 0f
                visibility = VISIBLE
                animate().alpha(1f)
            }
        }
    }

    /**
     * The visible state is recorded before hiding the container so that hideOverlappingHud can
     * undo it. The HUD fade runs only when the HUD is not already VISIBLE, so a repeat call does
     * not restart it.
     */
    fun showOverlappingHud() {
        if (findViewById<LinearLayout>(R.id.crowdContainer).visibility == VISIBLE) {
            crowdWasShown = true
            hideCrowdContainer()
        }

        if (findViewById<LinearLayout>(R.id.overlappingHud).visibility != VISIBLE) {
            ViewAnimations.fadeIn(findViewById(R.id.overlappingHud), 1000)
        }
    }

    /**
     * A container that is already GONE or INVISIBLE is left untouched.
     */
    fun hideCrowdContainer() {
        if (findViewById<LinearLayout>(R.id.crowdContainer).visibility == VISIBLE) {
            ViewAnimations.fadeOutToVisibility(findViewById(R.id.crowdContainer), 1000, GONE)
        }
    }

    /**
     * With animated false the HUD is set GONE at once, so the restore below happens in the same
     * call.
     */
    fun hideOverlappingHud(animated: Boolean) {
        if (findViewById<LinearLayout>(R.id.overlappingHud).visibility == VISIBLE) {
            if (!animated) {
                findViewById<LinearLayout>(R.id.overlappingHud).visibility = GONE
            } else {
                ViewAnimations.fadeOutToVisibility(findViewById(R.id.overlappingHud), 1000, GONE)
            }
        }

        // The container comes back only once the HUD is GONE. The non-animated path sets GONE
        // before this check; the animated path waits for the layout after the fade ends.
        if (crowdWasShown) {
            if (findViewById<LinearLayout>(R.id.overlappingHud).visibility == GONE) {
                crowdWasShown = false
                showCrowdContainer()
            } else {
                // The listener stays registered until a layout pass sees the HUD GONE, then
                // removes itself. It rechecks crowdWasShown, so if several calls each add a
                // listener, the container is restored only once.
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (findViewById<LinearLayout>(R.id.overlappingHud).visibility == GONE) {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                            if (crowdWasShown) {
                                crowdWasShown = false
                                showCrowdContainer()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Acts only when the HUD is GONE and the container is not yet VISIBLE, so this method never
     * shows both at once.
     */
    fun showCrowdContainer() {
        if (findViewById<LinearLayout>(R.id.overlappingHud).visibility == GONE && findViewById<LinearLayout>(
                R.id.crowdContainer
            ).visibility != VISIBLE
        ) {
            findViewById<LinearLayout>(R.id.crowdContainer).visibility = VISIBLE
            TransitionManager.beginDelayedTransition(this)
        }
    }

    /**
     * When enabled, the background is tinted with the theme's colorPrimary, otherwise with
     * faded_text. SRC_ATOP keeps the drawable's shape.
     */
    fun setCrowdEnabled(enabled: Boolean) {
        findViewById<LinearLayout>(R.id.crowdContainer).isEnabled = enabled
        val tintColor = if (enabled) ColorUtils.resolveThemeColor(context, R.attr.colorPrimary)
        else ContextCompat.getColor(context, R.color.faded_text)
        findViewById<LinearLayout>(R.id.crowdContainer).background.colorFilter =
            PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Both callbacks are invoked from the click listeners set up in init.
     */
    interface CrowdIndicatorListener {
        fun onCrowdClick()
        fun onOverlapHudClick()
    }
}
