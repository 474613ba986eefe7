/*
 * Holds the labels for a favorite editor together with two native ids. When the object is
 * finalized, each id that is still held is handed to FinalizeDispatcher.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher

class FavoriteEditor(val favoriteName: String, val favoriteNamePlaceholder: String, val title: String, placemarkId: Long, val saveActionLabel: String, favoriteId: Long) {
    /**
     * A value of -1 becomes null, so an absent id is never dispatched by finalize.
     */
    var favoriteId: Long? = if (favoriteId == -1L) null else favoriteId
        private set
    var placemarkId: Long? = if (placemarkId == -1L) null else placemarkId
        private set

    protected fun finalize() {
        favoriteId?.let { FinalizeDispatcher.dispatchFinalize(it) }
        // Clearing the id after dispatch means it is handed to FinalizeDispatcher at most once.
        favoriteId = null
        placemarkId?.let { FinalizeDispatcher.dispatchFinalize(it) }
        placemarkId = null
    }
}
