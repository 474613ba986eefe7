/*
 * A profile section showing a balance and a subtitle for one sharing feed, along with actions. The
 * label is written into the inherited label property.
 */
package com.calvalio.droid.shared.model.cpp

class UserProfileSectionBalance constructor(
    label: String?, val balance: String,
    val subtitle: String,
    sharingSystemFeed: SharingSystemFeed,
    val actions: Array<MapLayerAction>,
) : UserProfileSection() {
    var sharingSystemFeed: SharingSystemFeed = sharingSystemFeed
      private set

    init {
        this.label = label
    }

    /**
     * actions are not compared, so sections that differ only in their actions are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is UserProfileSectionBalance) return false

        if (label != other.label) return false
        if (balance != other.balance) return false
        if (subtitle != other.subtitle) return false
        if (sharingSystemFeed != other.sharingSystemFeed) return false
        return true
    }

    /**
     * label is skipped here even though equals checks it. Equal objects still share balance,
     * subtitle and feed, so their hashes match.
     */
    override fun hashCode(): Int {
        var result = balance.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + sharingSystemFeed.hashCode()
        return result
    }
}
