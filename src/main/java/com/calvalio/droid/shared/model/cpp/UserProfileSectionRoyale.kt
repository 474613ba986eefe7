/*
 * A profile section with optional colors, title, subtitle and accessibility text, plus an active
 * flag.
 */
package com.calvalio.droid.shared.model.cpp

class UserProfileSectionRoyale constructor(
    val backgroundColor: Colors?,
    val titleColor: Colors?,
    val subtitleColor: Colors?,
    val buttonColor: Colors?,
    val title: String?,
    val active: Boolean,
    val subtitle: String?,
    val accessibilityString: String?,
) : UserProfileSection() {
    init {
        val type = UserProfileSectionType.ROYALE
    }

    /**
     * accessibilityString is not compared, so sections that differ only in it are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is UserProfileSectionRoyale) return false

        if (this.backgroundColor != other.backgroundColor) return false
        if (this.titleColor != other.titleColor) return false
        if (this.subtitleColor != other.subtitleColor) return false
        if (this.buttonColor != other.buttonColor) return false
        if (this.title != other.title) return false
        if (this.active != other.active) return false
        if (this.subtitle != other.subtitle) return false
        return true
    }

    /**
     * Calling hashCode on these nullable fields uses Kotlin's Any?.hashCode extension, which
     * returns 0 for null, so an all-null section hashes without throwing. The fields match the
     * ones equals compares.
     */
    override fun hashCode(): Int {
        var result = backgroundColor.hashCode()
        result = 31 * result + titleColor.hashCode()
        result = 31 * result + subtitleColor.hashCode()
        result = 31 * result + buttonColor.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + active.hashCode()
        result = 31 * result + subtitle.hashCode()
        return result
    }
}
