/*
 * Holds one route's details screen as the native core hands it over, tied to a native object by
 * nativeHandle. The constructor stores each value as given, except the placemarks, which it groups
 * by type into an EnumMap. Getters return the stored arrays and map themselves, not copies, so a
 * caller that changes them changes what every reader sees. finalize releases the native object
 * once, when the collector reclaims this instance.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * A route's details screen as the native core builds it: one page per direction, the page shown
 * first (selectedPage, also read as sortOrder), the header (route name, network image, actions,
 * colours) and what the map draws (its view model, region and placemarks).
 */
public class RouteDetails {
    /**
     * Where the details were opened from. The ordinal goes to the native core and is kept in
     * fragment arguments, so constants keep their order.
     */
    public enum ItinerarySource {
        /**
         * NearbyRouteDetails is ordinal 0 and GO is 1; a new source goes after GO so stored
         * ordinals still match.
         */
        NearbyRouteDetails,
        GO
    }

    /**
     * Not final because finalize sets it to 0 after the release; 0 means there is no native object
     * left to release.
     */
    private long nativeHandle;
    private final String title;
    private final ServiceName routeName;
    private final ImageViewModel image;
    private final RouteDetailsPage[] pages;
    /**
     * An index into pages as the core gives it; this class does not check its range, and readers
     * use it as given.
     */
    private final int selectedPage;
    private final ActionViewModel[] actions;
    private final boolean realtime;
    private final boolean hidden;
    private final boolean enabled;
    private final Colors pathColor;
    private final Colors fullScheduleButtonTextColor;
    private final CrowdsourceIndicatorButton crowdsourceIndicatorButton;
    private final MapViewModel mapViewModel;
    private final MapRegionViewModel mapRegionViewModel;
    private final Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]> mapPlacemarks;

    /**
     * mapPlacemarks must be non-null and hold no null element, since it is streamed and each
     * element's type is read.
     */
    public RouteDetails(long nativeHandle, String title, ServiceName routeName, ImageViewModel image,
                        RouteDetailsPage[] pages, int selectedPage, ActionViewModel[] actions, boolean realtime,
                        boolean hidden, boolean enabled, Colors pathColor, Colors fullScheduleButtonTextColor,
                        CrowdsourceIndicatorButton crowdsourceIndicatorButton, MapViewModel mapViewModel,
                        MapRegionViewModel mapRegionViewModel, PlacemarkViewModel[] mapPlacemarks) {
        this.nativeHandle = nativeHandle;
        this.title = title;
        this.routeName = routeName;
        this.image = image;
        this.pages = pages;
        this.selectedPage = selectedPage;
        this.actions = actions;
        this.realtime = realtime;
        this.hidden = hidden;
        this.enabled = enabled;
        this.pathColor = pathColor;
        this.fullScheduleButtonTextColor = fullScheduleButtonTextColor;
        this.crowdsourceIndicatorButton = crowdsourceIndicatorButton;
        this.mapViewModel = mapViewModel;
        this.mapRegionViewModel = mapRegionViewModel;
        // The map's placemarks (the line's vehicles...) by type, as the map views take them.
        this.mapPlacemarks = new EnumMap<>(PlacemarkViewModel.PlacemarkViewModelType.class);
        // One pass over the array per type. Example: placemarks A and C of one type and B of
        // another give two entries, [A, C] and [B], with each array in input order; a type with no
        // placemarks gets no key, so get returns null for it rather than an empty array.
        for (PlacemarkViewModel.PlacemarkViewModelType type : PlacemarkViewModel.PlacemarkViewModelType.values()) {
            PlacemarkViewModel[] ofType = Arrays.stream(mapPlacemarks).filter(p -> p.getType() == type).toArray(PlacemarkViewModel[]::new);
            if (ofType.length > 0) this.mapPlacemarks.put(type, ofType);
        }
    }

    public String getTitle() {
        return title;
    }

    public ServiceName getRouteName() {
        return routeName;
    }

    public ImageViewModel getImage() {
        return image;
    }

    public RouteDetailsPage[] getPages() {
        return pages;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public int getSortOrder() {
        return selectedPage;
    }

    public ActionViewModel[] getActions() {
        return actions;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Colors getPathColor() {
        return pathColor;
    }

    public Colors getFullScheduleButtonTextColor() {
        return fullScheduleButtonTextColor;
    }

    public CrowdsourceIndicatorButton getCrowdsourceIndicatorButton() {
        return crowdsourceIndicatorButton;
    }

    public MapViewModel getMapViewModel() {
        return mapViewModel;
    }

    public MapRegionViewModel getMapRegionViewModel() {
        return mapRegionViewModel;
    }

    public Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]> getMapPlacemarks() {
        return mapPlacemarks;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Zeroing the handle after dispatch keeps a second finalize call from releasing the
            // same native object twice; super.finalize runs in finally even if the dispatch
            // throws.
            if (nativeHandle != 0) {
                FinalizeDispatcher.dispatchFinalize(nativeHandle);
                nativeHandle = 0;
            }
        } finally {
            super.finalize();
        }
    }
}
