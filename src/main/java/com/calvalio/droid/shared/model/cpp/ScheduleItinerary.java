/*
 * Holds one scheduled departure: headsign, branch, display time, trip short name, start time,
 * alert and accessibility flags, and how live its data is. The full constructor turns integer
 * codes into enums and scales the start time, and the boolean queries read the stored
 * RealTimeType. equals and hashCode use the same ten fields.
 */
package com.calvalio.droid.shared.model.cpp;

import java.io.Serializable;
import java.util.Objects;

public class ScheduleItinerary implements Serializable {
    /**
     * Defaults to NO, so an instance from the no-arg constructor reports false from both
     * isRealTime and isCrowdSourced.
     */
    private RealTimeType realTimeType = RealTimeType.NO;
    private String headsign;
    private String branch;
    private String time;
    private boolean isLast;
    private String tripShortName;
    private long startTime;
    private boolean showsAlertOnHeadsign;
    private String accessibilityString;
    private WheelchairAccessibilityType wheelchairAccessibilityType;

    public ScheduleItinerary() {
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScheduleItinerary that = (ScheduleItinerary) o;
        return startTime == that.startTime && showsAlertOnHeadsign == that.showsAlertOnHeadsign && isLast == that.isLast && realTimeType == that.realTimeType && Objects.equals(headsign, that.headsign) && Objects.equals(branch, that.branch) && Objects.equals(time, that.time) && Objects.equals(tripShortName, that.tripShortName) && wheelchairAccessibilityType == that.wheelchairAccessibilityType && Objects.equals(accessibilityString, that.accessibilityString);
    }

    public String getBranch() {
        return branch;
    }

    public String getHeadsign() {
        return headsign;
    }

    public RealTimeType getRealTimeType() {
        return realTimeType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTime() {
        return time;
    }

    public String getTripShortName() {
        return tripShortName;
    }

    public WheelchairAccessibilityType getWheelchairAccessibilityType() {
        return wheelchairAccessibilityType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(realTimeType, headsign, branch, time, tripShortName, startTime, wheelchairAccessibilityType, showsAlertOnHeadsign, accessibilityString, isLast);
    }

    public boolean isCrowdSourced() {
        return realTimeType == RealTimeType.CROWD_SOURCED;
    }

    public boolean isLast() {
        return isLast;
    }

    public boolean isRealTime() {
        // CROWD_SOURCED also counts as real time; only NO is excluded.
        return realTimeType != RealTimeType.NO;
    }

    public boolean isShowsAlertOnHeadsign() {
        return showsAlertOnHeadsign;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ScheduleItinerary(int realTimeType, String headsign, String branch, String time, String tripShortName, boolean isLast, long startTime, boolean showsAlertOnHeadsign, int wheelChairAccessibility) {
        // realTimeType is an ordinal with no range check: 0 is NO, 1 is REAL_TIME, 2 is
        // CROWD_SOURCED, and any other value throws ArrayIndexOutOfBoundsException. Reordering the
        // enum changes this mapping.
        this.realTimeType = RealTimeType.values()[realTimeType];
        this.headsign = headsign;
        this.branch = branch;
        this.time = time;
        this.isLast = isLast;
        this.tripShortName = tripShortName;
        // The value is stored as a thousand times the argument, so 90 becomes 90000, and
        // getStartTime returns the scaled value.
        this.startTime = startTime * 1000;
        this.showsAlertOnHeadsign = showsAlertOnHeadsign;
        // Unlike realTimeType, this code is range-checked: negative or too-large values fall back
        // to WheelchairAccessibilityType.Unknown instead of throwing.
        if (wheelChairAccessibility >= 0 && wheelChairAccessibility < WheelchairAccessibilityType.values().length) {
            this.wheelchairAccessibilityType = WheelchairAccessibilityType.values()[wheelChairAccessibility];
        } else {
            this.wheelchairAccessibilityType = WheelchairAccessibilityType.Unknown;
        }
    }

    public enum RealTimeType {
        NO,
        REAL_TIME,
        CROWD_SOURCED
    }
}
