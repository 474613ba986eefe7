/*
 * A profile item for a show-more button. Two items are equal exactly when their button titles
 * match, and the hash comes from that title.
 */
package com.calvalio.droid.shared.model.cpp

class UserProfileShowMoreItem constructor(val bottomButtonTitle: String) : BaseUserProfileSectionItem() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is UserProfileShowMoreItem) return false

        return bottomButtonTitle == other.bottomButtonTitle
    }

    override fun hashCode(): Int {
        return bottomButtonTitle.hashCode()
    }
}
