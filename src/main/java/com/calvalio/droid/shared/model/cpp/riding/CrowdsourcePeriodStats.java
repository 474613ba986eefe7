package com.calvalio.droid.shared.model.cpp.riding;

import java.io.Serializable;

public class CrowdsourcePeriodStats implements Serializable {
    public int percentile;
    public int rank;
    public int total;
    public int totalRiders;

    public CrowdsourcePeriodStats(int percentile, int rank, int total, int totalRiders) {
        this.percentile = percentile;
        this.rank = rank;
        this.total = total;
        this.totalRiders = totalRiders;
    }

    public boolean didHelpUsers() {
        return total > 0 && rank > 0;
    }

    /**
     * Clamps percentile to 1..100 and maps it onto 0..span, with a higher percentile giving a
     * smaller result. Example: span 99 gives 99 at percentile 1, 50 at 50 and 0 at 100.
     */
    public int getRankTranslation(int span) {
        int percentile;
        if (this.percentile < 1) {
            percentile = 1;
        } else {
            percentile = this.percentile > 100 ? 100 : this.percentile;
        }

        return (int) ((float) (span * Math.abs(percentile - 100)) / (float) 99);
    }

    /**
     * -1 in any field means that value is missing.
     */
    public boolean isResponseValid() {
        return percentile != -1
                && rank != -1
                && total != -1
                && totalRiders != -1;
    }
}
