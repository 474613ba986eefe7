/*
 * Mirrors the ride's placemarks as map markers keyed by placemark identifier. updatePlacemarks
 * replaces the placemark map on every call and, when a map is given, creates or moves the markers.
 * onCameraChanged stores the zoom and shows or hides each marker against its placemark's zoom
 * range. The lookup methods link markers, identifiers and map layer placemarks through these two
 * maps. The remaining methods handle the user location marker, the exit prompt and the call to the
 * driver.
 */
package placemarks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;
import com.calvalio.droid.shared.ui.AnimatedMapView;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.view_model.TransitLocationViewModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the ride's placemarks on the map: one marker per placemark identifier, tagged with the
 * map layer placemark when there is one (else with the placemark itself), shown only between the
 * placemark's zoom bounds.
 */
public class PlacemarkManager {
    private final TransitLocationViewModel locationViewModel;
    /**
     * The placemarks of the last update, filled even when no map was given, so lookups still work.
     */
    private final Map<String, PlacemarkViewModel> placemarks = new HashMap<>();
    private final Map<String, Marker> markers = new HashMap<>();
    /**
     * Stays at -1 until the first camera change; until then updates leave marker visibility as it
     * is.
     */
    private float zoom = -1;

    public PlacemarkManager(TransitLocationViewModel locationViewModel) {
        this.locationViewModel = locationViewModel;
    }

    /**
     * Markers of placemarks that are gone are removed, new ones are added, and kept ones move to
     * the placemark's new position.
     */
    public void updatePlacemarks(Context context, GoogleMap map,
                                 Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]> byType) {
        // If two placemarks share an identifier, the one read last wins.
        Map<String, PlacemarkViewModel> current = new HashMap<>();
        for (PlacemarkViewModel[] group : byType.values()) {
            if (group == null) continue;
            for (PlacemarkViewModel placemark : group) {
                current.put(placemark.getIdentifier(), placemark);
            }
        }
        // The iterator's remove is used so entries can be dropped during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Marker>> it = markers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Marker> entry = it.next();
            if (!current.containsKey(entry.getKey())) {
                entry.getValue().remove();
                it.remove();
            }
        }
        // Replaced before the null check, so the lookup methods follow the latest data even
        // without a map.
        placemarks.clear();
        placemarks.putAll(current);
        if (context == null || map == null) return;
        for (PlacemarkViewModel placemark : current.values()) {
            Marker marker = markers.get(placemark.getIdentifier());
            if (marker != null) {
                marker.setPosition(placemark.getPosition());
                marker.setTag(tagFor(placemark));
            } else {
                MarkerOptions options = new MarkerOptions()
                        .position(placemark.getPosition())
                        .title(placemark.getTitle())
                        .anchor(0.5f, 0.5f);
                if (!TextUtils.isEmpty(placemark.getIcon())) {
                    // A placemark without a colour passes 0 to the renderer.
                    int color = placemark.getColor() != null ? placemark.getColor().get(context) : 0;
                    Bitmap icon = MapMarkerRenderer.favoriteMarker(context, placemark.getIcon(), color);
                    // When the renderer returns no bitmap, the marker keeps the default icon.
                    if (icon != null) options.icon(BitmapDescriptorFactory.fromBitmap(icon));
                }
                marker = map.addMarker(options);
                marker.setTag(tagFor(placemark));
                markers.put(placemark.getIdentifier(), marker);
            }
            // Example: min zoom 12, max zoom 0, camera zoom 15 gives a visible marker; with max
            // zoom 15 it would be hidden.
            if (zoom >= 0) marker.setVisible(isInZoomRange(placemark, zoom));
        }
    }

    private static Object tagFor(PlacemarkViewModel placemark) {
        return placemark.getMapLayerPlacemark() != null ? placemark.getMapLayerPlacemark() : placemark;
    }

    private static boolean isInZoomRange(PlacemarkViewModel placemark, float zoom) {
        // A max zoom of 0 or below means no upper bound; the lower bound is inclusive and the
        // upper bound exclusive.
        return zoom >= placemark.getMinZoom() && (placemark.getMaxZoom() <= 0 || zoom < placemark.getMaxZoom());
    }

    public PlacemarkViewModel findPlacemarkViewModel(String identifier) {
        return identifier == null ? null : placemarks.get(identifier);
    }

    public Marker findMarker(MapLayerPlacemark mapLayerPlacemark) {
        // Linear scan; a null argument never matches, so it gives null.
        for (Map.Entry<String, PlacemarkViewModel> entry : placemarks.entrySet()) {
            if (mapLayerPlacemark != null && mapLayerPlacemark.equals(entry.getValue().getMapLayerPlacemark())) {
                return markers.get(entry.getKey());
            }
        }
        return null;
    }

    public PlacemarkViewModel getPlacemarkFor(Marker marker) {
        // Linear scan that compares markers with equals, then looks the placemark up by the
        // matching identifier.
        for (Map.Entry<String, Marker> entry : markers.entrySet()) {
            if (entry.getValue().equals(marker)) {
                return placemarks.get(entry.getKey());
            }
        }
        return null;
    }

    /** The ride draws its own vehicle on the user's position; the location dot shows otherwise. */
    public boolean isMyLocationEnabled(MapViewModel mapViewModel) {
        return !hasAnimatedMarker(mapViewModel);
    }

    /** A map model with a vehicle label shows the animated vehicle at the user's position. */
    public boolean hasAnimatedMarker(MapViewModel mapViewModel) {
        return mapViewModel != null && !TextUtils.isEmpty(mapViewModel.label);
    }

    /** Tells the rider the trip is over; dismissing the prompt lets the caller end the ride. */
    public void showExitPrompt(Context context, DialogInterface.OnDismissListener onDismiss) {
        if (context == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.go_trip_over)
                .setPositiveButton(R.string.go_continue, null)
                .create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    /** The static user pin and the animated vehicle follow the new location. */
    public void onLocationChanged(Context context, GoogleMap map, Location location, Marker userLocationMarker,
                                  AnimatedMapView animatedMapView) {
        // A null location leaves both markers where they are.
        if (location == null) return;
        if (userLocationMarker != null) {
            userLocationMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        if (animatedMapView != null) {
            animatedMapView.onLocationChanged(location);
        }
    }

    public void onCameraChanged(CameraPosition cameraPosition) {
        if (cameraPosition == null) return;
        // Stored so that markers created by later updates get the same visibility rule.
        zoom = cameraPosition.zoom;
        for (Map.Entry<String, Marker> entry : markers.entrySet()) {
            PlacemarkViewModel placemark = placemarks.get(entry.getKey());
            // A marker whose placemark is not in the map keeps its current visibility.
            if (placemark != null) entry.getValue().setVisible(isInZoomRange(placemark, zoom));
        }
    }

    /** The driver's phone number comes first in the action's arguments; the dialer opens on it. */
    public static void contactDriver(Context context, String[] arguments) {
        if (context == null || arguments == null || arguments.length == 0 || TextUtils.isEmpty(arguments[0])) {
            return;
        }
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + arguments[0]));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
