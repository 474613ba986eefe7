/*
 * A timebar tag with text, a background color and a text color, plus a type decoded from an
 * ordinal into TextTagType.
 */
package com.calvalio.droid.shared.model.cpp.search.timebar

import com.calvalio.droid.shared.model.cpp.Colors
import java.util.Objects

class TextTag(val text: String, val backgroundColor: Colors, val textColor: Colors, index: Int) :
    TimebarTag() {
    enum class TextTagType {
        DEFAULT, SERVICE, PRICE
    }

    val type: TextTagType

    init {
        // There is no range check here. index must be 0, 1 or 2; any other value makes
        // values()[index] throw ArrayIndexOutOfBoundsException during construction.
        type = TextTagType.values()[index]
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != TextTag::class.java) return false
        val textTag = other as TextTag
        // type is left out of equality and out of the hash, so two tags that differ only in type
        // are equal.
        return (text == textTag.text
                && backgroundColor == textTag.backgroundColor && textColor == textTag.textColor)
    }

    override fun hashCode(): Int {
        return Objects.hash(text, backgroundColor, textColor)
    }
}
