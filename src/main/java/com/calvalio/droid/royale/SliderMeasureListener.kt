package com.calvalio.droid.royale

import android.view.View
import android.view.ViewTreeObserver
import com.calvalio.CAL.R
import com.calvalio.droid.shared.ui.Slider

// Once the slider is laid out, computes how many rank rows fit in it
class SliderMeasureListener(
	private val slider: View,
	private val screen: LeaderboardScreen,
) : ViewTreeObserver.OnGlobalLayoutListener {
	override fun onGlobalLayout() {
		// The listener is kept until the slider has a real size, because early layout passes
		// report zero.
		if (slider.measuredWidth <= 0 || slider.measuredHeight <= 0) {
			return
		}

		slider.viewTreeObserver.removeOnGlobalLayoutListener(this)

		// Integer division, so a partial row is dropped. For example, 1000 px / 120 px cells = 8
		// rows.
		screen.visibleRowCount = (slider as Slider).measuredHeight / screen.requireView().findViewById<Slider>(R.id.leaderboardSlider).resources.getDimensionPixelSize(R.dimen.leaderboard_rank_cell_height)
	}
}
