/*
 * Profile rewards section holding a stats summary, a sharing feed and an enabled flag, all set
 * through the full constructor and read through getters.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.model.cpp.riding.RewardsStats;

public class UserProfileSectionRewardsStats extends UserProfileSection {
    private RewardsStats stats;
    private SharingSystemFeed feed;
    private boolean enabled;

    public UserProfileSectionRewardsStats() {
        UserProfileSectionType type = UserProfileSectionType.REWARDS;
    }

    /**
     * Label and expanded go into the inherited public fields. The no-arg constructor leaves stats
     * and feed null and enabled false.
     */
    public UserProfileSectionRewardsStats(String label, boolean expanded, boolean enabled, RewardsStats stats, SharingSystemFeed feed) {
        this();
        this.enabled = enabled;
        this.label = label;
        this.expanded = expanded;
        this.stats = stats;
        this.feed = feed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RewardsStats getStats() {
        return stats;
    }

    public SharingSystemFeed getFeed() {
        return feed;
    }
}
