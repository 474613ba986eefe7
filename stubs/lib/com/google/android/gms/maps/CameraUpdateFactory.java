// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, not served here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only three of the library's factories are here; zoomTo, zoomIn, newLatLngZoom, scrollBy and the
 * sized newLatLngBounds are not.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(map -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(latLng, now.zoom, now.tilt, now.bearing);
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit in the map's view less the padding. Like the
     * library, this throws IllegalStateException while the map's view has not been laid out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            int width = map.viewWidth() - map.padding[0] - map.padding[2] - 2 * padding;
            int height = map.viewHeight() - map.padding[1] - map.padding[3] - 2 * padding;
            if (map.viewWidth() <= 0 || map.viewHeight() <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double world0 = Projection.worldSize(0);
            double east = bounds.northeast.longitude, west = bounds.southwest.longitude;
            double spanX = Projection.worldX(east, world0) - Projection.worldX(west, world0);
            if (spanX < 0) spanX += world0;
            double spanY = Projection.worldY(bounds.southwest.latitude, world0) - Projection.worldY(bounds.northeast.latitude, world0);
            double zoomX = spanX <= 0 ? map.getMaxZoomLevel() : Math.log(Math.max(1, width) / spanX) / Math.log(2);
            double zoomY = spanY <= 0 ? map.getMaxZoomLevel() : Math.log(Math.max(1, height) / spanY) / Math.log(2);
            float zoom = (float) Math.max(map.getMinZoomLevel(), Math.min(map.getMaxZoomLevel(), Math.min(zoomX, zoomY)));
            return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
        });
    }
}
