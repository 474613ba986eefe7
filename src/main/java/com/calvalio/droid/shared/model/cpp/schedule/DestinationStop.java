/*
 * Holds one destination's itinerary items, the index of the item chosen among them, and a color
 * that is resolved to an int only when a Context is supplied.
 */
package com.calvalio.droid.shared.model.cpp.schedule;

import android.content.Context;

import com.calvalio.droid.shared.model.cpp.Colors;
import com.calvalio.droid.shared.model.cpp.ItineraryItem;

import java.io.Serializable;

public class DestinationStop implements Serializable {
    /**
     * Sentinel -1 for selectedItemIndex, meaning no item is chosen; the constructor stores any
     * index it is given without checking it against the array length.
     */
    public static int NO_SELECTED_DESTINATION = -1;

    private int selectedItemIndex = NO_SELECTED_DESTINATION;
    private ItineraryItem[] itineraryItems;
    private Colors color;
    private int annotationColor;
    private int pathColor;

    public DestinationStop(Colors color, ItineraryItem[] itineraryItems, int selectedItemIndex) {
        this.color = color;
        this.itineraryItems = itineraryItems;
        this.selectedItemIndex = selectedItemIndex;
    }

    public int getAnnotationColor() {
        return this.annotationColor;
    }

    /**
     * The color is kept as Colors and is resolved only here, through Colors.get(context), so a
     * null color throws NullPointerException at this call rather than at construction.
     */
    public int getColor(Context context) {
        return this.color.get(context);
    }

    /**
     * Returns the same array instance that was passed to the constructor.
     */
    public ItineraryItem[] getItineraryItems() {
        return this.itineraryItems;
    }

    public int getPathColor() {
        return this.pathColor;
    }

    public int getSelectedItemIndex() {
        return this.selectedItemIndex;
    }
}
