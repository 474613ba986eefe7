/*
 * A section or subsection heading row with an optional mode; equality compares title, type and
 * mode.
 */
package com.calvalio.droid.profile.viewmodel

class UserProfileSectionTitleModel(
    var title: String,
    val titleType: SectionTitleType,
    var mode: SectionMode = SectionMode.NONE,
) {

    enum class SectionTitleType {
        SECTION, SUBSECTION
    }

    override fun equals(other: Any?): Boolean {
        return other is UserProfileSectionTitleModel && other.title == title && other.mode == mode && other.titleType == titleType
    }

    override fun hashCode(): Int {
        // Mode is left out of the hash, so headings differing only in mode share a hash but still
        // compare unequal.
        var result = title.hashCode()
        result += titleType.hashCode() * 31
        return result
    }

    override fun toString(): String {
        return "Section $title ${titleType.name}"
    }

}
