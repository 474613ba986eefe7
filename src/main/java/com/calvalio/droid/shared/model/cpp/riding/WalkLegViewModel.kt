/*
 * Describes a walking leg: its start time, collapsed state, title styling, illustration color,
 * type and height, an optional action, an accessibility label and the list of walk steps. It
 * forwards enabled and type to BasicLegViewModel. The raw illustration index is mapped once, at
 * construction, to an optional enum value.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.Colors

class WalkLegViewModel(
        val startTime: Long,
        val collapsed: Boolean,
        enabled: Boolean,
        type: Int,
        val title: String,
        val titleFontSize: Int,
        val titleBackgroundColor: Colors?,
        val legIllustrationColor: Colors,
        legIllustrationTypeIndex: Int,
        val legIllustrationHeight: Int,
        val actionViewModel: ActionViewModel?,
        val accessibilityLabel: String,
        val walkSteps: Array<WalkStepViewModel>
) : BasicLegViewModel(enabled, type) {
    enum class LegIllustrationType {
        DASHED, DOTED
    }

    // -1 or an out-of-range index leaves the illustration type unset
    val legIllustrationType: LegIllustrationType? = if (legIllustrationTypeIndex == -1 || legIllustrationTypeIndex >= LegIllustrationType.values().size) null else LegIllustrationType.values()[legIllustrationTypeIndex]

    /**
     * Leaves out startTime, collapsed and the walkSteps array, so two logged legs can look
     * identical while differing in those values.
     */
    override fun toString(): String {
        return "WalkLegViewModel(" +
                "title='$title'" +
                ", titleFontSize=$titleFontSize" +
                ", titleBackgroundColor=$titleBackgroundColor" +
                ", legIllustrationColor=$legIllustrationColor" +
                ", legIllustrationType=$legIllustrationType" +
                ", legIllustrationHeight=$legIllustrationHeight" +
                ", actionViewModel=$actionViewModel" +
                ", accessibilityLabel='$accessibilityLabel'" +
                ")"
    }
}
