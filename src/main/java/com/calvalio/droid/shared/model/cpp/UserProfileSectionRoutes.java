/*
 * Profile section of route items keyed by int in a SparseArray, with a subtitle, a link and a
 * visibility flag.
 */
package com.calvalio.droid.shared.model.cpp;

import android.util.SparseArray;

public class UserProfileSectionRoutes extends UserProfileSection {
    public String subtitle;
    public boolean visible;
    public String link;
    public SparseArray<UserProfileSectionItem> items;

    public UserProfileSectionRoutes() {
        UserProfileSectionType type = UserProfileSectionType.TRANSIT_LINES;
    }

    /**
     * The expanded argument is stored in visible; the inherited expanded field keeps its default
     * of false.
     */
    public UserProfileSectionRoutes(SparseArray<UserProfileSectionItem> items, String subtitle, String label, String link, boolean expanded) {
        this();

        this.items = items;
        this.subtitle = subtitle;
        this.label = label;
        this.link = link;
        this.visible = expanded;
    }
}
