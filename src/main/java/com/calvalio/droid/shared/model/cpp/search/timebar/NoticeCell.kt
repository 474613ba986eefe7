/*
 * A trip planner list cell that shows a notice: a title and a message in one text color, with
 * optional leading and trailing images. Time, position, loading state and separator state go to
 * TripPlannerCell. equals and hashCode compare content but leave time out, so two notices at
 * different times with identical content are equal.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel

class NoticeCell(
    time: Long,
    position: Int,
    loadingState: Int,
    separatorState: Int,
    val title: String,
    val message: String,
    val textColor: Colors,
    val leadingImage: ImageViewModel?,
    val trailingImage: ImageViewModel?
) : TripPlannerCell(time, position, loadingState, separatorState) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != NoticeCell::class.java) return false
        val that = other as NoticeCell
        // First compares the inherited loadingState, separatorState and position, then every
        // notice field. The nullable images compare with ==, which treats two nulls as equal.
        return (loadingState == that.loadingState
                && separatorState == that.separatorState && position == that.position && title == that.title && message == that.message && textColor == that.textColor && leadingImage == that.leadingImage && trailingImage == that.trailingImage)
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // The ordinals of the inherited states feed the hash, so it depends on their declaration
        // order. A missing image adds 0 below.
        result = result * 31 + loadingState.ordinal
        result = result * 31 + separatorState.ordinal
        result = result * 31 + position
        result = result * 31 + message.hashCode()
        result = result * 31 + textColor.hashCode()
        result = result * 31 + if (leadingImage != null) leadingImage.hashCode() else 0
        result = result * 31 + if (trailingImage != null) trailingImage.hashCode() else 0
        return result
    }
}
