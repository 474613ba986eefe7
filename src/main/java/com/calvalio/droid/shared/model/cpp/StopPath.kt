/*
 * Holds the fill and stroke paths and the start and end images used to draw one stop. Two
 * instances are equal when all four parts match.
 */
package com.calvalio.droid.shared.model.cpp

class StopPath(
    val fillPath: Path?,
    val startImage: ImageViewModel?,
    val endImage: ImageViewModel?,
    val strokePath: Path?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a subclass never equals a plain StopPath.
        if (javaClass != other?.javaClass) return false
        other as StopPath

        if (fillPath != other.fillPath) return false
        if (startImage != other.startImage) return false
        if (endImage != other.endImage) return false
        if (strokePath != other.strokePath) return false
        return true
    }

    // endImage is left out of the hash
    override fun hashCode(): Int {
        // Leaving a field out still keeps hashes consistent, because equal objects already share
        // fillPath, startImage and strokePath. Differing end images just collide more often.
        var result = fillPath?.hashCode() ?: 0
        result = 31 * result + (startImage?.hashCode() ?: 0)
        result = 31 * result + (strokePath?.hashCode() ?: 0)
        return result
    }
}
