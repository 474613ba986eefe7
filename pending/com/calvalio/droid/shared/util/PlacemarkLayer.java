package com.calvalio.droid.shared.util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.calvalio.droid.shared.layer.ClusterMapLayer;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;

/**
 * Each placemark gets its own colored bitmap and formatted title. No icon cache is used.
 */
public class PlacemarkLayer extends ClusterMapLayer<PlacemarkViewModel> {

    public PlacemarkLayer(Context context, GoogleMap clusterManager) {
        super(context, clusterManager, false);
    }

    @Override
    protected MarkerOptions createMarkerOptions(PlacemarkViewModel placemark) {
        // Returns null instead of options once the context has been released.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        MarkerOptions marker = new MarkerOptions();
        marker.h0(BitmapDescriptorFactory.a(ColorUtil.createColoredBitmap(placemark.getColor().get(context), context)));
        marker.T(.5f, .5f);
        marker.o0(TextUtil.formatTitle(placemark.getTitle(), context));
        marker.p0(true);
        marker.m0(placemark.getPosition());

        return marker;
    }
}
