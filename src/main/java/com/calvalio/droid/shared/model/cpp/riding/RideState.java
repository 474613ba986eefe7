/*
 * Ride progress as total and current step counts, with live stats fixed at construction.
 */
package com.calvalio.droid.shared.model.cpp.riding;

public class RideState {
    public int totalSteps;
    public int currentStep;
    public final CrowdsourceLiveStats liveStats;

    public RideState(int total, int current, CrowdsourceLiveStats stats) {
        totalSteps = total;
        currentStep = current;
        liveStats = stats;
    }
}
