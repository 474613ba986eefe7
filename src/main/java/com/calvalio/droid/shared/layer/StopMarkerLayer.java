/*
 * Builds the markers for transit stops in a clustering layer. Each marker is centred on the stop's
 * position, has the stop name as its title and uses the shared icon from MapMarkerRenderer.
 */
package com.calvalio.droid.shared.layer;

import android.content.Context;

import com.google.android.gms.maps.model.MarkerOptions;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.util.MapMarkerRenderer;

import com.google.android.gms.maps.GoogleMap;

public class StopMarkerLayer extends ClusterMapLayer<Stop> {
    public StopMarkerLayer(Context context, GoogleMap map) {
        super(context, map, false);
    }

    @Override
    protected MarkerOptions createMarkerOptions(Stop item) {
        Context context = this.weakContext.get();
        if (context == null) {
            // Returns null once the weakly held context has been collected, so no marker is built
            // without a context.
            return null;
        }
        MarkerOptions options = new MarkerOptions();
        options.icon(MapMarkerRenderer.getBitmapPool(context));
        options.anchor(0.5f, 0.5f);
        options.infoWindowAnchor(0.5f, 0.5f);
        options.title(item.getName());
        options.position(item.getPosition());
        return options;
    }
}
