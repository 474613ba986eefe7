/*
 * Turns each throttled zoom signal into a new placemark tile renderer for one layer id, creating
 * the shared bitmap cache on first use.
 */
package com.calvalio.droid.shared.core.service;

import android.content.Context;

import com.calvalio.droid.shared.layer.BitmapThreadLocal;
import com.calvalio.droid.shared.util.DimensionUtils;

import com.google.android.gms.maps.model.TileProvider;

import io.reactivex.functions.Function;

class PlacemarkTileProvider implements Function<Object, TileProvider> {
    final MapBusinessService service;
    final Context context;
    final int id;

    PlacemarkTileProvider(MapBusinessService service, Context context, int id) {
        this.service = service;
        this.context = context;
        this.id = id;
    }

    @Override
    public TileProvider apply(Object o) {
        if (service.tileCache == null) {
            int size = DimensionUtils.dpToPixelsInt(256, context);
            service.tileCache = new BitmapThreadLocal(size);
        }

        // The input value is ignored; the native placemark tile overlay is cleared before each new
        // renderer is handed out.
        service.cleanupMapLayerPlacemarkTileOverlay();

        return new PlacemarkTileRenderer(this, service.tileCache);
    }
}
