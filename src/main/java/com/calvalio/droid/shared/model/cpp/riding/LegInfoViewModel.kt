/*
 * Holds texts, an optional image, display flags and a title colour, and decodes an integer into an
 * optional action type.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel

class LegInfoViewModel(
    val hint: String,
    val image: ImageViewModel?,
    val title: String,
    val subtitle: String,
    val detail: String,
    val detailSubtitle: String,
    val boldTitle: Boolean,
    type: Int,
    val collapsed: Boolean,
    val titleColor: Colors,
    val dimmed: Boolean,
    val selectable: Boolean,
) {
    var type: ActionViewModel.Type? = null

    init {
        // A negative code leaves type null; 0 and above index ActionViewModel.Type by ordinal, so
        // a code past the last constant throws.
        if (type >= 0) {
            this.type = ActionViewModel.Type.values()[type]
        }
    }
}
