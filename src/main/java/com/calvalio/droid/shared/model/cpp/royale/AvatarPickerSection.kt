/*
 * Names a group of picker items and acts as the header entry in AvatarPickerEmojis' flat list.
 */
package com.calvalio.droid.shared.model.cpp.royale

class AvatarPickerSection(val name: String, val items: Array<AvatarPickerItem>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as AvatarPickerSection

        if (name != other.name) return false
        if (items != other.items) return false

        return true
    }

    /**
     * Hashes the name alone, so sections that are equal, which always have the same name, also
     * have the same hash.
     */
    override fun hashCode(): Int = name.hashCode()
}
