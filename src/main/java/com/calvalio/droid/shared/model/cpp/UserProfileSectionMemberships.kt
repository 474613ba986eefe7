/*
 * Groups profile items into a membership section and can narrow them to the items whose feed the
 * user is signed in to. Sign-in is checked per feed along one of three routes, chosen by the
 * feed's packageType: a RideshareAuth lookup, a JsPackageService feed state, or a
 * SharingLoginLayer overlay. The filter reads sectionItems, which only the secondary constructor
 * sets.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.core.service.MapBusinessService
import com.calvalio.droid.shared.data.js_package.JsPackageService
import com.calvalio.droid.shared.layer.SharingLoginLayer
import app.rideshare.RideshareAuth

class UserProfileSectionMemberships() : UserProfileSection() {
    lateinit var sectionItems: Array<UserProfileSectionItem>

    lateinit var serviceHolderTitle: String

    lateinit var otherServiceHolderTitle: String

    init {
        val type = UserProfileSectionType.MEMBERSHIP
    }

    /**
     * With the no-argument constructor the lateinit fields stay unset, and reading them throws
     * UninitializedPropertyAccessException. This constructor sets all three fields plus label.
     */
    constructor(
        sectionItems: Array<UserProfileSectionItem>,
        title: String, serviceHolderTitle: String,
        otherServiceHolderTitle: String,
    ) : this() {
        this.sectionItems = sectionItems
        label = title
        this.serviceHolderTitle = serviceHolderTitle
        this.otherServiceHolderTitle = otherServiceHolderTitle
    }

    /**
     * Returns a new list that keeps the original order and leaves sectionItems unchanged. Items
     * whose feed is null, or whose isAuthEnabled() is false, are dropped.
     */
    fun filterSignedInItems(activity: TransitActivity): List<UserProfileSectionItem> {
        val auth = RideshareAuth.getInstance(activity)
        val items = this.sectionItems
        val filtered = ArrayList<UserProfileSectionItem>()
        for (i in items) {
            val feed = i.sharingFeed
            var isSignedIn: Boolean
            if (feed != null && feed.isAuthEnabled()) {
                val overlay = MapBusinessService.getIdentifierOverlay(feed.identifier, activity)
                if ("rideshare-legacy" == feed.packageType) {
                    isSignedIn = auth.isSignedIn(feed.identifier)
                } else if ("web-flow" == feed.packageType) {
                    // For a web-flow feed the overlay must be a JsPackageService, or this cast
                    // throws ClassCastException. A null service state counts as signed out.
                    val jsOverlay = overlay as JsPackageService
                    val state = jsOverlay.getFeedServiceState(feed)
                    isSignedIn = state?.isSignedIn() ?: false
                } else {
                    // Any other package type counts as signed in only when the overlay is a
                    // SharingLoginLayer that reports sign-in for this identifier.
                    isSignedIn = false
                    if (overlay is SharingLoginLayer) {
                        isSignedIn = overlay.isSignedInFor(feed.identifier)
                    }
                }
            } else {
                isSignedIn = false
            }
            if (isSignedIn) {
                filtered.add(i)
            }
        }
        return filtered
    }
}
