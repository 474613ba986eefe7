/*
 * Serializable snapshot of live crowdsource figures: per-route stats keyed by int in a
 * SparseArray, total and current counts of helped users, and a rupee badge. The constructor sets
 * all of them, but they stay public and mutable.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import android.util.SparseArray;

import java.io.Serializable;

public class CrowdsourceLiveStats implements Serializable {
    public SparseArray<CrowdsourceRouteStats> routeStats;
    public int usersHelpedTotal;
    public int usersHelpedCurrent;
    public RupeeBadge rupeeBadge;

    public CrowdsourceLiveStats(SparseArray<CrowdsourceRouteStats> routeStats, int usersHelpedTotal, int usersHelpedCurrent, RupeeBadge rupeeBadge) {
        this.routeStats = routeStats;
        this.usersHelpedTotal = usersHelpedTotal;
        this.usersHelpedCurrent = usersHelpedCurrent;
        this.rupeeBadge = rupeeBadge;
    }
}
