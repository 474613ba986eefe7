/*
 * A timebar tag that wraps one image, with value equality on that image. Two tags built from equal
 * images compare and hash alike.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.ImageViewModel
import java.util.Objects

class ImageTag(val image: ImageViewModel) : TimebarTag() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This checks for the exact class, not with is, so an instance of a subclass never equals
        // an ImageTag.
        if (other == null || other.javaClass != ImageTag::class.java) return false
        val imageTag = other as ImageTag
        return image == imageTag.image
    }

    override fun hashCode(): Int {
        return Objects.hash(image)
    }
}
