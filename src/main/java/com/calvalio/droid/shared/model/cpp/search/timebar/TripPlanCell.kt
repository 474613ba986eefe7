/*
 * A trip planner cell for one planned trip: left and right texts, an accessibility label and hint,
 * a Timebar, optional tags and a fraction. Time, position, loading state and separator state go to
 * TripPlannerCell. Equality and hashing reach down into Timebar and TimebarTags, so two cells
 * match only when their timebars and tags match field by field. Time takes part in neither.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

class TripPlanCell(
    time: Long,
    position: Int,
    loadingState: Int,
    separatorState: Int,
    val leftText: String,
    val rightText: String,
    val accessibilityLabel: String,
    val accessibilityHint: String,
    val timebar: Timebar,
    val tags: TimebarTags?,
    val fraction: Double
) : TripPlannerCell(time, position, loadingState, separatorState) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != TripPlanCell::class.java) return false
        val that = other as TripPlanCell
        // fraction is a Double compared with ==, so a NaN fraction never equals another cell's
        // fraction.
        return (loadingState == that.loadingState
                && separatorState == that.separatorState && position == that.position && leftText == that.leftText && rightText == that.rightText && accessibilityLabel == that.accessibilityLabel && accessibilityHint == that.accessibilityHint && tags == that.tags && timebar == that.timebar && fraction == that.fraction)
    }

    override fun hashCode(): Int {
        var result = leftText.hashCode()
        result = result * 31 + rightText.hashCode()
        result = result * 31 + position
        result = result * 31 + loadingState.ordinal
        result = result * 31 + separatorState.ordinal
        result = result * 31 + accessibilityLabel.hashCode()
        result = result * 31 + accessibilityHint.hashCode()
        // Each step multiplies the running result by 31 before adding the next field. Null tags
        // add 0.
        result = result * 31 + if (tags != null) tags.hashCode() else 0
        result = result * 31 + timebar.hashCode()
        // Double.hashCode folds the 64-bit value of fraction into an Int.
        result = result * 31 + java.lang.Double.hashCode(fraction)
        return result
    }
}
