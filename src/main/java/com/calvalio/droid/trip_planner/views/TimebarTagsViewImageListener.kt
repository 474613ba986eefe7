/*
 * Receives image load results for a tag image. After a successful load it registers a layout
 * listener that runs the row's overflow pass once the image has a size. A failed load and symbol
 * callbacks do nothing.
 */
package com.calvalio.droid.trip_planner.views

import android.widget.ImageView
import com.calvalio.droid.shared.ui.TransitImageView

class TimebarTagsViewImageListener(
    private val view: TransitImageView,
    private val tagsView: TimebarTagsView
) : TransitImageView.ImageLoadListener {
    override fun onLoaded(loaded: Boolean) {
        if (loaded) {
            view.viewTreeObserver.addOnGlobalLayoutListener(
                TimebarTagsViewImageLayoutListener(view, tagsView)
            )
        }
    }

    override fun onSymbol(name: String, imageView: ImageView) {
        //nop
    }
}
