/*
 * Holds one direction page of a route's details as plain values, plus the native handle the core
 * passed in. The constructor turns the two int indices into enum constants. Equality and hashing
 * compare content. finalize hands a non-zero handle to FinalizeDispatcher once and then clears it.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.model.cpp.schedule.ScheduleItemSection;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.util.Arrays;

/**
 * One direction of a route's details, built by the native core: the headsign and stop, an
 * optional service error banner, the schedule sections and the itinerary rows (stops and their
 * paths). favoriteIndex is an ordinal into Placemark.FavoriteType, used for the page indicator.
 */
public class RouteDetailsPage {
    /**
     * Not final because finalize zeroes it after dispatching. Zero means there is nothing left to
     * hand off.
     */
    private long nativeHandle;
    private final String headsign;
    private final String stopName;
    private final String accessibilityLabel;
    private final WheelchairAccessibilityType accessibilityIcon;
    private final ServiceErrorBannerViewModel serviceErrorBanner;
    private final ScheduleItemSection[] scheduleItemSections;
    private final Object[] itineraryItems;
    private final Placemark.FavoriteType favoriteType;

    public RouteDetailsPage(long nativeHandle, String headsign, String stopName, String accessibilityLabel,
                            int accessibilityIndex, ServiceErrorBannerViewModel serviceErrorBanner,
                            ScheduleItemSection[] scheduleItemSections, Object[] itineraryItems, int favoriteIndex) {
        this.nativeHandle = nativeHandle;
        this.headsign = headsign;
        this.stopName = stopName;
        this.accessibilityLabel = accessibilityLabel;
        // -1 means the feed says nothing about access.
        this.accessibilityIcon = accessibilityIndex < 0 ? null : WheelchairAccessibilityType.values()[accessibilityIndex];
        this.serviceErrorBanner = serviceErrorBanner;
        this.scheduleItemSections = scheduleItemSections;
        this.itineraryItems = itineraryItems;
        // favoriteIndex has no negative guard like the one for accessibility, so it must be a
        // valid ordinal. Any other value throws ArrayIndexOutOfBoundsException here.
        this.favoriteType = Placemark.FavoriteType.values()[favoriteIndex];
    }

    public String getHeadsign() {
        return headsign;
    }

    public String getStopName() {
        return stopName;
    }

    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }

    public WheelchairAccessibilityType getAccessibilityIcon() {
        return accessibilityIcon;
    }

    public ServiceErrorBannerViewModel getServiceErrorBanner() {
        return serviceErrorBanner;
    }

    public ScheduleItemSection[] getScheduleItemSections() {
        return scheduleItemSections;
    }

    public Object[] getItineraryItems() {
        return itineraryItems;
    }

    /**
     * The rows of the page's list, the same array as getItineraryItems.
     */
    public Object[] getItems() {
        return itineraryItems;
    }

    public Placemark.FavoriteType getFavoriteType() {
        return favoriteType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RouteDetailsPage that = (RouteDetailsPage) o;
        // Arrays.equals compares the two arrays element by element with each element's equals.
        // nativeHandle, accessibilityLabel and serviceErrorBanner take no part, so pages from
        // different native objects can be equal.
        return headsign.equals(that.headsign) && stopName.equals(that.stopName)
                && accessibilityIcon == that.accessibilityIcon && favoriteType == that.favoriteType
                && Arrays.equals(scheduleItemSections, that.scheduleItemSections)
                && Arrays.equals(itineraryItems, that.itineraryItems);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal pages always get the same hash.
        int result = headsign.hashCode();
        result = 31 * result + stopName.hashCode();
        result = 31 * result + Arrays.hashCode(scheduleItemSections);
        result = 31 * result + Arrays.hashCode(itineraryItems);
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Clearing the handle after the dispatch means a second finalize call dispatches
            // nothing. The finally block still runs super.finalize if the dispatch throws.
            if (nativeHandle != 0) {
                FinalizeDispatcher.dispatchFinalize(nativeHandle);
                nativeHandle = 0;
            }
        } finally {
            super.finalize();
        }
    }
}
