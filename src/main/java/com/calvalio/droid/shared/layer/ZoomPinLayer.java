/*
 * Draws entrance placemarks as clustered markers whose pin style depends on the camera zoom: a
 * badged pin inside the placemark's zoom range, which extends 1.5 below its minimum, and a plain
 * coloured pin outside it. createMarkerOptions picks the style from the last known zoom, and
 * onCameraChanged compares each marker's visibility at the old and new zoom, replacing the icon
 * only when the range is crossed. lastZoom is 0 until the first camera change.
 */
package com.calvalio.droid.shared.layer;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.MapLayerAnnotationInfo;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.SmartStringFormatter;

public class ZoomPinLayer extends ClusterMapLayer<PlacemarkViewModel> {
    /**
     * Zoom seen at the last onCameraChanged; both new markers and the crossing test rely on it.
     */
    private float lastZoom;

    public ZoomPinLayer(Context context, GoogleMap map) {
        super(context, map, false);
    }

    @Override
    protected MarkerOptions createMarkerOptions(PlacemarkViewModel placemark) {
        Context context = contextRef.get();
        if (context == null) return null;

        MarkerOptions markerOptions = new MarkerOptions();
        // Bottom-centre anchor puts the pin tip on the placemark position.
        markerOptions.anchor(0.5f, 1);
        Bitmap bitmap = isVisibleAtZoom(this.lastZoom, placemark)
                ? buildBadgedPin(placemark, context)
                : buildPlainPin(placemark, context);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        markerOptions.title(SmartStringFormatter.getPlainTextAccessible(placemark.getMapLayerPlacemark().getAnnotationInfo().getTitle(), context));
        markerOptions.snippet(SmartStringFormatter.getPlainTextAccessible(placemark.getMapLayerPlacemark().getAnnotationInfo().getSubtitle(), context));
        markerOptions.visible(true);
        markerOptions.position(placemark.getPosition());
        return markerOptions;
    }

    private Bitmap buildBadgedPin(PlacemarkViewModel placemark, Context context) {
        MapLayerAnnotationInfo pin = placemark.getMapLayerPlacemark().getAnnotationInfo();
        // A badge name with no known resource becomes -1.
        return MapMarkerRenderer.entranceBitmap(context, pin.getColor(context), pin.getLayoutTypes(), badgeResId(pin.getBadgeIcon()));
    }

    private Bitmap buildPlainPin(PlacemarkViewModel placemark, Context context) {
        return MapMarkerRenderer.entranceIcon(context, placemark.getMapLayerPlacemark().getAnnotationInfo().getColor(context));
    }

    // Returns -1 when the badge icon has no matching resource
    private int badgeResId(String badgeIcon) {
        // Each badge maps to the same id in both its plain and "-big" form.
        if (badgeIcon == null) return -1;
        switch (badgeIcon) {
            case "pin-entrance-alert-severe":
            case "pin-entrance-alert-severe-big":
                return R.id.closed;
            case "pin-entrance-accessibility-unknown":
            case "pin-entrance-accessibility-unknown-big":
                return R.id.wheelchair_unknown;
            case "pin-entrance-alert-info-big":
            case "pin-entrance-alert-info":
                return R.id.notice;
            case "pin-entrance-alert-warning":
            case "pin-entrance-alert-warning-big":
                return R.id.alert;
            case "pin-entrance-accessibility-available-big":
            case "pin-entrance-accessibility-available":
                return R.id.wheelchair_accessible;
            case "pin-entrance-accessibility-not-available-big":
            case "pin-entrance-accessibility-not-available":
                return R.id.wheelchair_disable;
        }
        return -1;
    }

    public void onCameraChanged(CameraPosition cameraPosition) {
        float currentZoom = cameraPosition.zoom;
        for (int i = 0; i < markers.size(); i++) {
            Marker actionContext = markers.get(markers.keyAt(i));
            if (!(actionContext.getTag() instanceof PlacemarkViewModel)) continue;

            PlacemarkViewModel viewModel = (PlacemarkViewModel) actionContext.getTag();
            boolean previous = this.isVisibleAtZoom(this.lastZoom, viewModel);
            boolean current = this.isVisibleAtZoom(currentZoom, viewModel);
            // Stays null when the zoom does not cross the range, leaving that marker untouched.
            Bitmap icon = null;

            // Only swap the pin style when the zoom crosses the visibility range
            if (current && !previous) {
                icon = buildBadgedPin(viewModel, this.contextRef.get());
            } else if (!current && previous) {
                icon = buildPlainPin(viewModel, this.contextRef.get());
            }

            if (icon != null) {
                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(icon);
                actionContext.setVisible(true);
                actionContext.setIcon(markerIcon);
            }
        }
        // Saved after the loop so that every marker is compared against the same previous zoom.
        this.lastZoom = currentZoom;
    }

    public boolean isVisibleAtZoom(float zoom, PlacemarkViewModel viewModel) {
        // For example, with a min zoom of 16 and a max of 20, zoom 14.5 and 20 count as visible,
        // while 14.4 and 20.5 do not.
        return zoom >= viewModel.getMinZoom() - 1.5 && zoom <= viewModel.getMaxZoom();
    }
}
