/*
 * Describes one pickable avatar entry with its id, priority, nested variants and type. Equality
 * and hashing use the id alone.
 */
package com.calvalio.droid.shared.model.cpp.royale

class AvatarPickerItem(
    val itemId: String,
    val priority: Long,
    val variants: Array<AvatarPickerItem>,
    typeIndex: Int,
) {
    /**
     * Maps the ordinal sent by native code to a Type: 1 gives LOCAL_IMAGE, and -1 or an
     * out-of-range value gives EMOJI.
     */
    val type: Type = if (typeIndex != -1 && typeIndex < Type.values().size) Type.values()[typeIndex] else Type.EMOJI

    /**
     * Only itemId is compared, so entries with different priority, variants or type but the same
     * id count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as AvatarPickerItem

        if (itemId != other.itemId) return false

        return true
    }

    override fun hashCode(): Int = itemId.hashCode()

    enum class Type { EMOJI, LOCAL_IMAGE }
}
