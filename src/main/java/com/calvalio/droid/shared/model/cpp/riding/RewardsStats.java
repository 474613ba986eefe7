/*
 * Rewards summary holding total points, bike and car ride counts and people helped. The
 * constructor sets the private fields once, and getters only read them.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import java.io.Serializable;

public class RewardsStats implements Serializable {
    private int totalPoints;
    private int bikeRidesCount;
    private int carRidesCount;
    private int peopleHelpedCount;

    public RewardsStats(int totalPoints, int bikeRidesCount, int carRidesCount, int peopleHelpedCount) {
        this.totalPoints = totalPoints;
        this.bikeRidesCount = bikeRidesCount;
        this.carRidesCount = carRidesCount;
        this.peopleHelpedCount = peopleHelpedCount;
    }

    public int getBikeRidesCount() {
        return bikeRidesCount;
    }

    public int getCarRidesCount() {
        return carRidesCount;
    }

    public int getPeopleHelpedCount() {
        return peopleHelpedCount;
    }

    public int getTotalPoints() {
        return totalPoints;
    }
}
