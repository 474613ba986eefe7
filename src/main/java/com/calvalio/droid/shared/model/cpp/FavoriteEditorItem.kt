/*
 * Describes one selectable favorite icon. The icon name is matched to a Placemark.FavoriteType,
 * and an optional native id is released through FinalizeDispatcher on finalize.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher

class FavoriteEditorItem(val imageName: String, val accessibilityLabel: String, val isAvailable: Boolean, favoriteId: Long) {
    /**
     * Stays uninitialized if no FavoriteType has an iconName equal to imageName, and reading it
     * then throws, which equals does.
     */
    lateinit var favoriteType: Placemark.FavoriteType
    init {
        // The loop does not stop at the first match, so if several types share an icon name, the
        // last one wins.
        for (favoriteType in Placemark.FavoriteType.values()) {
            if (favoriteType.iconName == imageName) {
                this.favoriteType = favoriteType
            }
        }
    }
    var favoriteId: Long? = if (favoriteId == -1L) null else favoriteId
        private set

    /**
     * Two items are equal when availability, type, label and image name match; favoriteId is
     * ignored, so the same icon from different ids compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FavoriteEditorItem
        if (other.isAvailable != this.isAvailable) return false
        if (other.favoriteType != this.favoriteType) return false
        if (other.accessibilityLabel != this.accessibilityLabel) return false
        if (other.imageName != this.imageName) return false
        return true
    }
    /**
     * Leaves out favoriteType, which still agrees with equals because equal items always have
     * equal name, label and availability.
     */
    override fun hashCode(): Int {
        var result = imageName.hashCode()
        result = 31 * result + accessibilityLabel.hashCode()
        result = 31 * result + isAvailable.hashCode()
        return result
    }
    /**
     * The id is dispatched only if it was not -1 at construction.
     */
    protected fun finalize() {
        favoriteId?.let { FinalizeDispatcher.dispatchFinalize(it) }
        favoriteId = null
    }
}
