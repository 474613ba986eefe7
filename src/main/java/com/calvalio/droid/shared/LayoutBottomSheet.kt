/*
 * Hosts a layout resource in a Material bottom sheet dialog that opens fully expanded and is
 * dismissed only when dragged past a fixed depth. onCreateView reuses the fragment's existing view
 * unless the theme recorded at the last inflation no longer matches, and then calls a subclass
 * hook before inflating anew. After the dialog shows, setupBottomSheet attaches a callback that
 * ticks haptically on crossing the threshold and then either snaps the sheet back or cancels the
 * dialog.
 */
package com.calvalio.droid.shared

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.calvalio.CAL.R
import com.calvalio.droid.shared.util.ThemeHelper

import androidx.appcompat.content.res.AppCompatResources

open class LayoutBottomSheet constructor(
    private val layoutResId: Int,
    val biometric: Boolean = true
) : BottomSheetDialogFragment() {
    /**
     * Theme resource and dark-mode flag captured at the last inflation; onCreateView compares them
     * with the current values to decide whether the kept view is stale.
     */
    private var cachedVersion = 0
    private var cachedState = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val view = getView()
        if (view != null) {
            (view.parent as View).setBackgroundColor(Color.TRANSPARENT)
            if (biometric) {
                ViewCompat.setBackground(
                    view,
                    AppCompatResources.getDrawable(view.context, R.drawable.biometry_bottomsheet_background)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = getView()
        // Reuse the existing view unless none exists yet or the theme has changed
        if (view == null || !ThemeHelper.matchesTheme(cachedState, cachedVersion)) {
            if (!ThemeHelper.matchesTheme(cachedState, cachedVersion)) {
                // The current dark mode flag is passed, i.e. the mode the new theme uses.
                onConfigChanged(ThemeHelper.isDarkMode)
            }
            cachedState = ThemeHelper.isDarkMode
            cachedVersion = ThemeHelper.themeResId
            view = inflater.inflate(layoutResId, container, false)
        } else {
            // A reused view may still sit in the previous dialog's container, and a View can have
            // only one parent, so it is detached before being returned; dropping the layout
            // transition and ending any pending view transition keeps a removal animation from
            // holding it there.
            if (view?.parent != null && view?.parent is ViewGroup) {
                val parent = view?.parent as ViewGroup
                parent.layoutTransition = null
                parent.endViewTransition(view)
                parent.removeView(view)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getDialog() != null) {
            // Setup waits for the show event, when the dialog's design_bottom_sheet container can
            // be looked up.
            getDialog()!!.setOnShowListener { dialog: DialogInterface? -> setupBottomSheet(dialog) }
        }
    }

    /**
     * Hook for subclasses, called before a new inflation with the dark-mode flag the new view will
     * use; does nothing by default.
     */
    protected open fun onConfigChanged(isDark: Boolean?) {
    }

    companion object {
        private fun setupBottomSheet(dialogInterface: DialogInterface?) {
            val bottomSheetDialog = dialogInterface as? BottomSheetDialog
            if (bottomSheetDialog != null) {
                val bottomSheet =
                    bottomSheetDialog.findViewById<View?>(R.id.design_bottom_sheet) as FrameLayout
                val behavior = BottomSheetBehavior.from(bottomSheet!!)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                behavior.setHideable(true)
                behavior.setSkipCollapsed(true)
                val callback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                    var wasBelowThreshold: Boolean = false
                    // For a hideable sheet the slide offset runs from 1 when expanded, through 0
                    // when collapsed, toward -1 when hidden. lastOffset starts at 1, so a settle
                    // before any slide snaps the sheet back open.
                    private val threshold: Float = -0.3f
                    var lastOffset: Float = 1f
                    var allowHide: Boolean = true

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        lastOffset = slideOffset
                        // Perform haptic feedback on crossing below the threshold
                        if (!wasBelowThreshold && slideOffset < threshold) {
                            wasBelowThreshold = true
                            bottomSheet.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        } else if (wasBelowThreshold && slideOffset >= threshold) {
                            wasBelowThreshold = false
                        }
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            // Snap back open unless dragged past the threshold, otherwise hide
                            BottomSheetBehavior.STATE_SETTLING -> {
                                // Example: released at offset -0.2, which is above -0.3, the sheet
                                // is forced back to expanded; released at -0.5, it is sent to
                                // hidden.
                                if (lastOffset > threshold) {
                                    // Blocks cancellation until the snap-back reaches EXPANDED, so
                                    // a HIDDEN report during it does not close the dialog.
                                    allowHide = false
                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                                } else {
                                    behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
                                }
                            }

                            BottomSheetBehavior.STATE_EXPANDED -> allowHide = true
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                if (allowHide) {
                                    dialogInterface?.cancel()
                                }
                            }
                        }
                    }
                }
                behavior.addBottomSheetCallback(callback)
            }
        }
    }
}
