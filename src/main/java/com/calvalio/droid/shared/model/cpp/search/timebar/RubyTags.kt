/*
 * A timebar tag that holds an array of optional images and an index. The array is compared by
 * content, not by identity.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import java.util.Arrays
import java.util.Objects

class RubyTags(val images: Array<ImageViewModel?>, val index: Int) : TimebarTag() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != RubyTags::class.java) return false
        val rubyTags = other as RubyTags
        // Arrays.equals compares element by element, so two separately built arrays with equal
        // images in the same order match. Arrays.hashCode below keeps the hash consistent with
        // this.
        return Arrays.equals(images, rubyTags.images) && index == rubyTags.index
    }

    override fun hashCode(): Int {
        var result = Objects.hash(index)
        result = 31 * result + Arrays.hashCode(images)
        return result
    }
}
