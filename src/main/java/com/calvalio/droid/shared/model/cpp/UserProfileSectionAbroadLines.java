/*
 * Profile section holding one featured route group and an array of further route groups, both
 * stored by reference as passed.
 */
package com.calvalio.droid.shared.model.cpp;

public class UserProfileSectionAbroadLines extends UserProfileSection {
    public UserProfileSectionRoutes featured;
    public UserProfileSectionRoutes[] routeGroups;

    public UserProfileSectionAbroadLines() {
        UserProfileSectionType type = UserProfileSectionType.ABROAD_LINES;
    }

    /**
     * Chains to the no-arg constructor first, then stores the arguments; label and expanded keep
     * their defaults.
     */
    public UserProfileSectionAbroadLines(UserProfileSectionRoutes[] routeGroups, UserProfileSectionRoutes featured) {
        this();

        this.routeGroups = routeGroups;
        this.featured = featured;
    }
}
