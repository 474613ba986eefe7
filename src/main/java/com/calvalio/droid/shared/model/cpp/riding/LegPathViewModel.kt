/*
 * Holds optional start and end stop paths and compares them by value, so two instances whose paths
 * are both null are equal.
 */
package com.calvalio.droid.shared.model.cpp.riding

import com.calvalio.droid.shared.model.cpp.StopPath

class LegPathViewModel(val startPath: StopPath?, val endPath: StopPath?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || LegPathViewModel::class != other::class) return false

        other as LegPathViewModel

        if (startPath != other.startPath) return false
        if (endPath != other.endPath) return false

        return true
    }

    override fun hashCode(): Int {
        val endPathHash = endPath?.hashCode() ?: 0
        val startPathHash = startPath?.hashCode() ?: 0

        // A null path hashes as 0, so two null paths give 0 and a start path alone gives just its
        // own hash.
        return (endPathHash * 31) + startPathHash
    }
}
