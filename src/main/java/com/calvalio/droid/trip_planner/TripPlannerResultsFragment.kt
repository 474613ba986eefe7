/*
 * Loads trip planner results for a context id taken from the fragment arguments, then renders each
 * emitted result into the timebar schedule view and the option buttons row. newInstance stores the
 * id under a fixed key, setUpViews passes it to the view model's performActionAsync, and
 * onViewModelLoaded subscribes to the results stream so that every emission goes through
 * updateView. Taps on cells and on the option buttons all send a timestamp back through
 * viewModel.updateSelection. The refresh icon spins while results use realtime and settles when
 * they don't.
 */
package com.calvalio.droid.trip_planner

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import app.timebar.TripPlannerResultsViewModel
import app.ui.binding.TimebarScheduleBinding
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.search.timebar.TripPlannerResults
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import com.calvalio.droid.shared.util.ViewAnimations
import com.calvalio.droid.shared.util.SmartStringFormatter
import extensions.setOnClick

public final class TripPlannerResultsFragment : BasicViewModuleBaseScreen<TripPlannerResultsViewModel>(
    R.layout.trip_planner_results_fragment,
    R.string.stats_search,
    TripPlannerResultsViewModel::class.java
) {
    private lateinit var binding: TimebarScheduleBinding
    /**
     * Holds either the endless spin or the short settle animation. It is null before first use and
     * after the view is destroyed.
     */
    private var rotationAnimator: ObjectAnimator? = null

    companion object {
        fun newInstance(tripPlannerContext: Long): TripPlannerResultsFragment {
            return TripPlannerResultsFragment().apply {
                arguments = Bundle().apply {
                    putLong("com.calvalio.droid.trip_planner.trip_planner_context", tripPlannerContext)
                }
            }
        }
    }

    /**
     * A new spin is built only when none exists or it has stopped, so repeated realtime results
     * don't restart it. 1440° over 4000 ms is four turns in four seconds, repeated indefinitely.
     */
    private fun startSpinning() {
        if (rotationAnimator == null || rotationAnimator?.isRunning == false) {
            rotationAnimator = ObjectAnimator.ofFloat(
                binding.optionButtons.refreshButton,
                View.ROTATION,
                0f,
                1440f
            ).apply {
                duration = 4000
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    // Lets the refresh icon finish its half turn instead of stopping mid-rotation.
    private fun stopSpinning() {
        // Acts only when an animator is running, or when there is none. With none, the rotation
        // lookup yields null and nothing starts. Once the settle animation has finished, later
        // calls do nothing.
        if (rotationAnimator == null || rotationAnimator?.isRunning == true) {
            rotationAnimator?.cancel()
            (rotationAnimator?.getAnimatedValue(View.ROTATION.name) as Float?)?.let {
                // Starts from the cancelled rotation modulo 180: cancelled at 725°, the icon
                // animates from 5° to 180° over 250 ms.
                rotationAnimator = ObjectAnimator.ofFloat(
                    binding.optionButtons.refreshButton,
                    View.ROTATION,
                    it % 180f,
                    180f
                ).apply {
                    duration = 250
                    interpolator = LinearInterpolator()
                    start()
                }
            }
        }
    }

    private fun updateView(results: TripPlannerResults) {
        when {
            results.useRealtime -> startSpinning()
            else -> stopSpinning()
        }
        
        // Cell taps send their timestamp to updateSelection.
        binding.timebarScheduleView.showTripPlannerResults(results) { timestamp ->
            viewModel.updateSelection(timestamp)
        }

        // The option row is revealed, with its children animated, only on the first results; later
        // updates leave it as it is.
        if (binding.optionButtons.root.visibility != View.VISIBLE) {
            binding.optionButtons.root.visibility = View.VISIBLE
            ViewAnimations.animateChildren(binding.optionButtons.root, true)
        }

        SmartStringFormatter.setSmartText(
            results.timeSettingsButton,
            binding.optionButtons.timeSettingsButton
        )
        
        // Click handlers are rebound on every update so that they read the latest results. Each
        // does nothing when its value is null.
        binding.optionButtons.timeSettingsButton.setOnClick {
            results.lastDeparture?.let { viewModel.updateSelection(it.toLong()) }
        }

        // The clear button is shown only while the results carry a selected time.
        if (results.selectedTime != null) {
            binding.optionButtons.clearTimeSettingsButton.setOnClick {
                results.selectedTime?.let { viewModel.updateSelection(it) }
            }
            binding.optionButtons.clearTimeSettingsButton.visibility = View.VISIBLE
        } else {
            binding.optionButtons.clearTimeSettingsButton.visibility = View.GONE
        }

        binding.optionButtons.settingsButton.setOnClick {
            results.firstDeparture?.let { viewModel.updateSelection(it.toLong()) }
        }

        binding.optionButtons.refreshButton.setOnClick {
            results.endTime?.let { viewModel.updateSelection(it.toLong()) }
        }
    }

    override fun setUpViews() {
        val bundle = arguments
        // Without the context argument, no load is started.
        if (bundle != null && bundle.containsKey("com.calvalio.droid.trip_planner.trip_planner_context")) {
            viewModel.performActionAsync(bundle.getLong("com.calvalio.droid.trip_planner.trip_planner_context"))
        }
    }

    override fun onViewModelLoaded() {
        // The subscription is kept in disposables2, and each emission re-renders the whole screen.
        disposables2.add(viewModel.observeResults().subscribe { updateView(it) })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The lateinit binding is assigned before delegating to the base screen, so code that runs
        // from super.onViewCreated finds it initialised.
        binding = TimebarScheduleBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // Cancelled and cleared so that no animator keeps driving the old view's refresh button,
        // and the next startSpinning builds a new one for the new view.
        rotationAnimator?.cancel()
        rotationAnimator = null
        super.onDestroyView()
    }
}
