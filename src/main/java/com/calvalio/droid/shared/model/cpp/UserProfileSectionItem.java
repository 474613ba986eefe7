/*
 * Holds one row of a profile routes section: either a transit route with its crowdsource stats or
 * a sharing-system feed, plus favorite state, position, alert subscription and display mode. The
 * constructor picks the kind from whether a feed is given and copies the favorite flag from that
 * source. equals requires the same favorite flag and the same route or feed. When the other item
 * has route stats, equals also requires a matching mode and rank. hashCode and toString use the
 * route first, then the feed.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.profile.viewmodel.SectionMode;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourcePeriodStats;
import com.calvalio.droid.shared.model.cpp.riding.CrowdsourceRouteStats;

public class UserProfileSectionItem extends BaseUserProfileSectionItem {
    public NearbyRoute route;
    public CrowdsourceRouteStats routeStats;
    public NearbyRoute.AlertSubscriptionType alertSubscription;
    public boolean favorite;
    public int position;
    public SectionMode mode = SectionMode.NONE;
    public SharingSystemFeed sharingFeed;

    public enum ItemType {
        TRANSIT_LINE, SHARING_SYSTEM,
    }

    /**
     * dasId is an AlertSubscriptionType ordinal and must be in range, or the array lookup throws
     * ArrayIndexOutOfBoundsException. A null sharingSystemFeed makes this a transit line whose
     * favorite flag is read from route, so route must then be non-null.
     */
    public UserProfileSectionItem(NearbyRoute route, CrowdsourceRouteStats routeStats, boolean fav, int position, int dasId, SharingSystemFeed sharingSystemFeed) {
        this.route = route;
        this.routeStats = routeStats;
        this.position = position;
        this.alertSubscription = NearbyRoute.AlertSubscriptionType.values()[dasId];
        sharingFeed = sharingSystemFeed;

        if (sharingFeed == null) {
            ItemType itemType = ItemType.TRANSIT_LINE;
            favorite = route.isFavorite();
        } else {
            ItemType itemType = ItemType.SHARING_SYSTEM;
            favorite = sharingSystemFeed.isFavorite();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserProfileSectionItem)) {
            return false;
        } else {
            UserProfileSectionItem otherItem = (UserProfileSectionItem) o;
            // The favorite flag is checked before anything else, so the same route with different
            // favorite flags is never equal.
            if (this.favorite != otherItem.favorite) {
                return false;
            }

            // Ranks are compared only when the other item has stats. Overall stats take priority,
            // and period stats are checked only when the other item's overall stats are null. For
            // example, other overall rank 3 against this overall rank 5 returns false even for the
            // same route.
            if (this.route != null) {
                if (otherItem.routeStats != null) {
                    if (this.routeStats == null) {
                        return false;
                    }

                    if (this.mode != otherItem.mode) {
                        return false;
                    }

                    CrowdsourcePeriodStats otherOverallStats = otherItem.routeStats.overallStats;
                    if (otherOverallStats != null) {
                        CrowdsourcePeriodStats thisOverallStats = this.routeStats.overallStats;
                        if (thisOverallStats == null) {
                            return false;
                        }

                        if (thisOverallStats.rank != otherOverallStats.rank) {
                            return false;
                        }
                    } else {
                        CrowdsourcePeriodStats otherPeriodStats = otherItem.routeStats.periodStats;
                        if (otherPeriodStats != null) {
                            CrowdsourcePeriodStats thisPeriodStats = this.routeStats.periodStats;
                            if (thisPeriodStats == null) {
                                return false;
                            }

                            if (thisPeriodStats.rank != otherPeriodStats.rank) {
                                return false;
                            }
                        }
                    }
                }

                return this.route.equals(otherItem.route);
            } else if (this.sharingFeed != null) {
                return this.sharingFeed.equals(otherItem.sharingFeed);
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        int hash;
        // Uses the same route-then-feed priority as equals, with a fixed class hash when neither
        // is set.
        if (this.route != null) {
            hash = this.route.hashCode();
        } else if (this.sharingFeed != null) {
            hash = this.sharingFeed.hashCode();
        } else {
            hash = UserProfileSectionItem.class.hashCode();
        }

        return hash;
    }

    @Override
    public String toString() {
        String result = "Profile item ";
        if (this.route != null) {
            result = result + this.route.getShortName();
        } else if (this.sharingFeed != null) {
            result = result + this.sharingFeed.getName();
        }

        return result;
    }
}
