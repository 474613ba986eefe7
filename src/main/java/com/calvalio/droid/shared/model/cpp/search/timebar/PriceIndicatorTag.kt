/*
 * A timebar tag for a price indicator: optional text and label, a text color, a background color
 * and optional leading and trailing images. Equality and hashing cover all six fields.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ImageViewModel
import java.util.Objects

class PriceIndicatorTag(
    val text: String?,
    val textColor: Colors,
    val backgroundColor: Colors,
    val leadingImage: ImageViewModel?,
    val trailingImage: ImageViewModel?,
    val label: String?
) : TimebarTag() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != PriceIndicatorTag::class.java) return false
        val that = other as PriceIndicatorTag
        return (text == that.text
                && textColor == that.textColor && backgroundColor == that.backgroundColor && leadingImage == that.leadingImage && trailingImage == that.trailingImage && label == that.label)
    }

    /**
     * Objects.hash accepts the null text, label and images and hashes each null as 0. It uses the
     * same fields as equals.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            text,
            textColor,
            backgroundColor,
            leadingImage,
            trailingImage,
            label
        )
    }
}
