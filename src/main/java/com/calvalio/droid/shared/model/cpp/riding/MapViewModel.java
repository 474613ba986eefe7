/*
 * Map view state for one ride: polylines, highlight, label, avatar, visibility, z-order, layer
 * mask and offline flag. nativeRef is final and set only by the constructors, and the no-arg
 * constructor sets it to 0. equals and hashCode cover the polylines, highlight, label, avatar and
 * zIndex.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.calvalio.droid.shared.model.cpp.royale.Avatar;

import java.util.Arrays;

public class MapViewModel {
    public final transient long nativeRef;

    public PolylineViewModel[] polylines;
    public boolean highlighted;
    public String label;
    public Avatar avatar;
    public boolean visible;
    public int zIndex;
    // Set by the native side like the fields above: the map layers (a mask) the ride map shows, and
    // whether the ride is shown offline (a static pin replaces the animated one).
    public int mapLayers;
    public boolean isOffline;

    public MapViewModel() {
        nativeRef = 0;
    }

    /**
     * priority is stored as zIndex. The bounds extend half the height and half the width on each
     * side of the centre, so latitude 10 with height 2 gives 9 to 11.
     */
    public MapViewModel(long nativeRef, PolylineViewModel[] polylines,
                        boolean highlighted, String label, boolean visible, int priority,
                        double latitude, double longitude, double height, double width, Avatar avatar) {
        this.nativeRef = nativeRef;

        this.polylines = polylines;
        this.highlighted = highlighted;
        this.label = label;
        this.avatar = avatar;
        this.visible = visible;
        this.zIndex = priority;

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        boundsBuilder.include(new LatLng(latitude - (height / 2), longitude - (width / 2)));
        boundsBuilder.include(new LatLng(latitude + (height / 2), longitude + (width / 2)));
        LatLngBounds bounds = boundsBuilder.build();
    }

    /**
     * visible, mapLayers, isOffline and nativeRef are not compared, so models that differ only in
     * those fields are equal. Polylines are compared element by element and in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MapViewModel that = (MapViewModel) o;

        if (highlighted != that.highlighted) return false;
        if (zIndex != that.zIndex) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) return false;
        return Arrays.equals(polylines, that.polylines);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(polylines);
        result = 31 * result + (highlighted ? 1 : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
        result = 31 * result + zIndex;
        return result;
    }
}
