/*
 * Models one direction of a transit route as shown at a stop: several headsign variants, the stop,
 * a minutes string and an ordered array of ScheduleItinerary departures. The trip short name and
 * last-departure queries read only the first itinerary, and the real-time and crowd-sourced
 * queries take an index. equals and hashCode cover every field and compare the itinerary array
 * element by element, so two instances built from the same values match as map keys. The array
 * passed in is kept by reference, not copied.
 */
package com.calvalio.droid.shared.model.cpp;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class RouteDirection implements Serializable {
    private static final long serialVersionUID = -2581455114750110105L;
    private String branchCode;
    private ScheduleItinerary[] scheduleItineraries;
    private boolean multipleHeadsigns;
    private boolean showsAlertOnRouteNameForItinerary;
    private boolean showsAlertInsteadOfETA;
    private String globalDirectionIndex;

    private String headsign;
    public String accessibilityString;
    private String directionHeadsign;

    private Stop stop;
    private String minutes;
    private String stopDirectionHeadsign;
    private String stationCellStopDirectionHeadsign;
    private String stopHeadsign;
    private String mergedHeadsign;
    private String stopMergedHeadsign;

    /**
     * This field is public and mutable; the full constructor sets it from an ordinal index into
     * Placemark.FavoriteType.
     */
    public Placemark.FavoriteType favoriteTypeInt;

    /**
     * Leaves every field null or false, so scheduleItineraries must be set before
     * hasTripShortName, getTripShortName, isCrowdSourced or isRealTime are called, because they
     * read its length without a null check.
     */
    public RouteDirection() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RouteDirection that = (RouteDirection) o;
        // Arrays.equals compares the itineraries element by element through
        // ScheduleItinerary.equals, and stop is compared through Stop.equals by id and placemark,
        // so equality is by value, not identity.
        return Objects.equals(globalDirectionIndex, that.globalDirectionIndex) && multipleHeadsigns == that.multipleHeadsigns && showsAlertOnRouteNameForItinerary == that.showsAlertOnRouteNameForItinerary && showsAlertInsteadOfETA == that.showsAlertInsteadOfETA && Objects.equals(branchCode, that.branchCode) && Objects.equals(headsign, that.headsign) && Objects.equals(directionHeadsign, that.directionHeadsign) && Objects.equals(stopHeadsign, that.stopHeadsign) && Objects.equals(stopDirectionHeadsign, that.stopDirectionHeadsign) && Objects.equals(stationCellStopDirectionHeadsign, that.stationCellStopDirectionHeadsign) && Objects.equals(mergedHeadsign, that.mergedHeadsign) && Objects.equals(stopMergedHeadsign, that.stopMergedHeadsign) && Objects.equals(stop, that.stop) && Objects.equals(minutes, that.minutes) && Arrays.equals(scheduleItineraries, that.scheduleItineraries) && favoriteTypeInt == that.favoriteTypeInt && Objects.equals(accessibilityString, that.accessibilityString);
    }

    public String getAccessibilityString() {
        return accessibilityString;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getDirectionHeadsign() {
        return directionHeadsign;
    }

    public String getGlobalDirectionIndex() {
        return globalDirectionIndex;
    }

    public String getHeadsign() {
        return headsign;
    }

    public String getMergedHeadsign() {
        return mergedHeadsign;
    }

    public String getMinutes() {
        return minutes;
    }

    /**
     * Returns the same value as getGlobalDirectionIndex; both read the single globalDirectionIndex
     * field.
     */
    public String getProductId() {
        return globalDirectionIndex;
    }

    public ScheduleItinerary[] getScheduleItineraries() {
        return scheduleItineraries;
    }

    public String getStationCellStopDirectionHeadsign() {
        return stationCellStopDirectionHeadsign;
    }

    public Stop getStop() {
        return stop;
    }

    public String getStopDirectionHeadsign() {
        return stopDirectionHeadsign;
    }

    public String getStopHeadsign() {
        return stopHeadsign;
    }

    public String getStopMergedHeadsign() {
        return stopMergedHeadsign;
    }

    /**
     * Relies on hasTripShortName, so it returns the empty string, never null, whenever the first
     * itinerary is missing, null or has an empty short name.
     */
    public String getTripShortName() {
        if (hasTripShortName()) {
            return getScheduleItineraries()[0].getTripShortName();
        }
        return "";
    }

    public boolean hasMultipleHeadsigns() {
        return multipleHeadsigns;
    }

    public boolean hasTripShortName() {
        // Only index 0 is checked, so an array of [itinerary with "", itinerary with "12"] yields
        // false; TextUtils.isEmpty treats null and "" alike.
        return getScheduleItineraries().length > 0 && getScheduleItineraries()[0] != null && !TextUtils.isEmpty(getScheduleItineraries()[0].getTripShortName());
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(branchCode, headsign, directionHeadsign, stopHeadsign, stopDirectionHeadsign, stationCellStopDirectionHeadsign, mergedHeadsign, stopMergedHeadsign, multipleHeadsigns, stop, minutes, globalDirectionIndex, favoriteTypeInt, accessibilityString, showsAlertOnRouteNameForItinerary, showsAlertInsteadOfETA);
        // Objects.hash would hash the array by identity, so the itinerary array is folded in
        // separately with Arrays.hashCode to match the element-wise comparison in equals.
        result = 31 * result + Arrays.hashCode(scheduleItineraries);
        return result;
    }

    public boolean isCrowdSourced(int which) {
        // An index at or past the array length returns false instead of throwing; with two
        // itineraries, which = 2 gives false. Within range, only CROWD_SOURCED counts.
        return which < scheduleItineraries.length && scheduleItineraries[which].getRealTimeType() == ScheduleItinerary.RealTimeType.CROWD_SOURCED;
    }

    public boolean isLast() {
        // Unlike the other itinerary queries, this one checks for a null array and returns false
        // when the array is null or empty.
        if (scheduleItineraries != null && scheduleItineraries.length > 0) {
            return scheduleItineraries[0].isLast();
        }
        return false;
    }

    public boolean isRealTime(int which) {
        // Uses the same bounds rule as isCrowdSourced, but is true for both REAL_TIME and
        // CROWD_SOURCED, because ScheduleItinerary.isRealTime excludes only NO.
        return which < scheduleItineraries.length && scheduleItineraries[which].isRealTime();
    }

    public boolean isShowsAlertInsteadOfETA() {
        return showsAlertInsteadOfETA;
    }

    public boolean isShowsAlertOnRouteNameForItinerary() {
        return showsAlertOnRouteNameForItinerary;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setGlobalDirectionIndex(String globalDirectionIndex) {
        this.globalDirectionIndex = globalDirectionIndex;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setScheduleItineraries(ScheduleItinerary[] scheduleItineraries) {
        this.scheduleItineraries = scheduleItineraries;
    }

    public void setShowsAlertOnRouteNameForItinerary(boolean showsAlertOnRouteNameForItinerary) {
        this.showsAlertOnRouteNameForItinerary = showsAlertOnRouteNameForItinerary;
    }

    public RouteDirection(String branchCode, String headsign, String direction, String stopHeadsign, String stopDirectionHeadsign, String stationCellStopDirectionHeadsign, String mergedHeadsign, String stopMergedHeadsign, Stop stop, String minutes, ScheduleItinerary[] _scheduleItineraries, int favoriteTypeInt, boolean multipleHeadsigns, boolean showsAlertOnRouteNameForItinerary, boolean showsAlertInsteadOfETA, String accessibilityString) {
        this.branchCode = branchCode;
        this.headsign = headsign;
        // The direction argument is stored as directionHeadsign.
        this.directionHeadsign = direction;
        this.stopHeadsign = stopHeadsign;
        this.stopDirectionHeadsign = stopDirectionHeadsign;
        this.stationCellStopDirectionHeadsign = stationCellStopDirectionHeadsign;
        this.mergedHeadsign = mergedHeadsign;
        this.stopMergedHeadsign = stopMergedHeadsign;
        this.stop = stop;
        this.minutes = minutes;
        this.scheduleItineraries = _scheduleItineraries;
        // favoriteTypeInt is an ordinal with no range check: 0 selects the first declared
        // constant, and an out-of-range value throws ArrayIndexOutOfBoundsException.
        this.favoriteTypeInt = Placemark.FavoriteType.values()[favoriteTypeInt];
        this.multipleHeadsigns = multipleHeadsigns;
        this.showsAlertOnRouteNameForItinerary = showsAlertOnRouteNameForItinerary;
        this.showsAlertInsteadOfETA = showsAlertInsteadOfETA;
        this.accessibilityString = accessibilityString;
    }

}
