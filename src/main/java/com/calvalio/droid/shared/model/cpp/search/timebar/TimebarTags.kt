/*
 * Groups an array of optional timebar tags with an index and an optional image. The array is
 * compared by content.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import java.util.Arrays
import java.util.Objects

class TimebarTags(
    val tags: Array<TimebarTag?>,
    val index: Int,
    val image: ImageViewModel?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != TimebarTags::class.java) return false
        val that = other as TimebarTags
        // Arrays.equals calls each tag's equals, so this depends on the value equality of the tag
        // subclasses.
        return Arrays.equals(tags, that.tags) && index == that.index && image == that.image
    }

    override fun hashCode(): Int {
        var result = Objects.hash(index, image)
        result = 31 * result + Arrays.hashCode(tags)
        return result
    }
}
