/*
 * Shows alternative trip plans for a native context value passed in through the fragment
 * arguments, as a sheet that slides vertically. newInstance stores the context in a Bundle, and
 * setUpViews hands it to the view model. onViewModelLoaded subscribes to the plans stream, and
 * updateView rebinds the minibar and timebar on each emission. Choosing a plan selects it and then
 * shows the empty screen. onViewCreated and onCreateAnimator share ready and topInset to decide
 * whether the view starts offset and slides up, or slides down.
 */
package com.calvalio.droid.alternative_trip_plan

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import animation.AnimationInterpolator
import app.ui.binding.TripPlannerSheetBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.alternative_trip_plan.AlternativeTripPlans
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import viewmodel.AlternativeTripPlanViewModel

class AlternativeTripPlanScreen : BasicViewModuleBaseScreen<AlternativeTripPlanViewModel>(
    R.layout.alternative_tripplan_screen,
    R.string.stats_similar_trips,
    AlternativeTripPlanViewModel::class.java
) {

    /**
     * Set in onViewCreated; updateView and setupOverlay read it, so neither may run before that.
     */
    private lateinit var binding: TripPlannerSheetBinding

    override fun setUpViews() {
        // With no arguments or no stored key, the view model is given no context.
        arguments?.run {
            if (containsKey(ALTERNATIVE_TRIP_PLANS_CONTEXT)) {
                viewModel.setContext(getLong(ALTERNATIVE_TRIP_PLANS_CONTEXT))
            }
        }
    }

    override fun onViewModelLoaded() {
        disposables2.add(viewModel.plansObservable().subscribe(::updateView))
    }

    private fun setupOverlay() {
        binding.root.setupMovableViewIds(arrayListOf(R.id.top_content))
        binding.root.setupCustomOverlayViewIds(arrayListOf(R.id.alternativeMarginOverlay))
        binding.root.setListener { core.showEmptyScreen() }
    }

    private fun updateView(plans: AlternativeTripPlans) {
        binding.minibarView.bind(plans.minibar, null, null, null)
        binding.timebarScheduleView.visibility = View.VISIBLE
        // The trailing lambda receives the plan chosen in the timebar.
        binding.timebarScheduleView.showAlternativeTripPlans(plans)
        {
            viewModel.select(it)
            core.showEmptyScreen()
        }
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val view = view ?: return null
        // On the first entry, onViewCreated placed the view topInset pixels down, so animating to
        // 0 over 1000 ms slides it up into place, with elevation 10 until the end.
        if (enter && ready) {
            view.elevation = 10f
            view.animate()
                .translationY(0f)
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .withEndAction { onEnterAnimationEnd(view) }
                .start()
        } else if (!resumed && !enter) {
            // When leaving while not resumed, nothing slides: elevation drops and the offset is
            // cleared after 200 ms.
            view.elevation = 0f
            view.postDelayed({ resetTranslationY(view) }, 200)
        } else if (resumed) {
            // Any other case while resumed, whether leaving or entering after ready was cleared,
            // slides the view down by topInset pixels.
            val topInset = topInset
            view.elevation = 10f
            view.animate()
                .translationY(topInset.toFloat())
                .setDuration(1000)
                .setInterpolator(AnimationInterpolator())
                .withEndAction { onExitAnimationEnd(view) }
                .start()
        }
        // An animator from 0 to 0 changes nothing. Returning it in place of the nextAnim resource
        // gives the transition a 500 ms length, while the visible motion comes from the view
        // animations above.
        return ValueAnimator.ofInt(0, 0).setDuration(500)
    }

    private fun onEnterAnimationEnd(view: View) {
        // Clearing ready means later entries take the other branches instead of replaying the
        // slide-up.
        ready = false
        view.elevation = 0f
    }

    private fun onExitAnimationEnd(view: View) {
        view.elevation = 0f
    }

    private fun resetTranslationY(view: View) {
        view.translationY = 0f
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = TripPlannerSheetBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
        if (ready) {
            // Starts the view topInset pixels lower so the enter animation has a distance to slide
            // up.
            view.translationY = topInset.toFloat()
        }
        val margin = view.resources.getDimensionPixelSize(R.dimen.five_o_margin)
        binding.minibarView.setContentPadding(0, 0, 0, margin)

        setupOverlay()
    }

    companion object {
        private const val ALTERNATIVE_TRIP_PLANS_CONTEXT =
            "com.calvalio.droid.alternative_trip_plan.AlternativeTripPlanScreen.alternative_trip_plans_context"

        @JvmStatic
        infix fun newInstance(context: Long): Fragment {
            val bundle = Bundle()
            bundle.putLong(ALTERNATIVE_TRIP_PLANS_CONTEXT, context)

            return AlternativeTripPlanScreen()
                .apply {
                    arguments = bundle
                }
        }
    }
}
