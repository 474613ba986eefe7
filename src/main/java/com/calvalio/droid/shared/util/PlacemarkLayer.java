/*
 * Map layer that draws each PlacemarkViewModel as a centred pin tinted with the placemark's colour
 * and titled with a plain-text accessible form of its title.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.calvalio.droid.shared.layer.ClusterMapLayer;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;

public class PlacemarkLayer extends ClusterMapLayer<PlacemarkViewModel> {

    public PlacemarkLayer(Context context, GoogleMap map) {
        super(context, map, false);
    }

    @Override
    protected MarkerOptions createMarkerOptions(PlacemarkViewModel placemark) {
        // Returns null when the layer's context is no longer available, since building the pin
        // bitmap and resolving the colour both need it.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        MarkerOptions marker = new MarkerOptions();
        marker.icon(BitmapDescriptorFactory.fromBitmap(MapMarkerRenderer.createMePin(placemark.getColor().get(context), context)));
        // Centres the pin on the position instead of anchoring its bottom edge there.
        marker.anchor(.5f, .5f);
        marker.title(SmartStringFormatter.getPlainTextAccessible(placemark.getTitle(), context));
        marker.visible(true);
        marker.position(placemark.getPosition());

        return marker;
    }
}
