/*
 * Describes one service's schedule: its pages, the page to show first, and background and text
 * colors plus a white-color flag. Colors stay as Colors objects until a caller resolves them with
 * a Context.
 */
package com.calvalio.droid.shared.model.cpp.schedule;

import android.content.Context;

import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ServiceName;

import java.io.Serializable;

public class Schedule implements Serializable {
    /**
     * Sentinel -1 meaning no initial page has been chosen; getUndefinedIndex exposes the same
     * value.
     */
    public static int UNDEFINED_INDEX = -1;

    private SchedulePage[] pages;
    private Colors color;
    private Colors textColor;
    private int initialPageIndex = UNDEFINED_INDEX;
    private ServiceName serviceName;
    private boolean shouldUseWhiteColor;

    /**
     * The selectedTabIndex argument is stored as initialPageIndex, so tab positions and page
     * indexes share one numbering into pages.
     */
    public Schedule(ServiceName serviceName, SchedulePage[] pages, Colors color, Colors textColor, boolean shouldUseWhiteColor, int selectedTabIndex) {
        this.serviceName = serviceName;
        this.pages = pages;
        this.color = color;
        this.textColor = textColor;
        this.shouldUseWhiteColor = shouldUseWhiteColor;
        this.initialPageIndex = selectedTabIndex;
    }

    public static int getUndefinedIndex() {
        return UNDEFINED_INDEX;
    }

    /**
     * Resolves the stored Colors through get(context) to an int on each call; a null color throws
     * NullPointerException.
     */
    public int getColor(Context context) {
        return this.color.get(context);
    }

    public int getInitialPageIndex() {
        return this.initialPageIndex;
    }

    public SchedulePage[] getPages() {
        return this.pages;
    }

    public ServiceName getServiceName() {
        return this.serviceName;
    }

    /**
     * Returns the resolved int form of the text color, while the overload without a Context
     * returns the unresolved Colors object.
     */
    public int getTextColor(Context context) {
        return this.textColor.get(context);
    }

    public boolean isShouldUseWhiteColor() {
        return this.shouldUseWhiteColor;
    }

    public Colors getTextColor() {
        return textColor;
    }
}
