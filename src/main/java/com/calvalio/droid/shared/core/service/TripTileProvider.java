/*
 * On subscription, makes sure the shared bitmap cache exists and emits one TripTileRenderer bound
 * to the given trip model. The stream never completes; getTripTiles cleans up native trip state on
 * disposal.
 */
package com.calvalio.droid.shared.core.service;

import android.content.Context;

import com.calvalio.droid.shared.layer.BitmapThreadLocal;
import com.calvalio.droid.shared.model.cpp.riding.MapViewModel;
import com.calvalio.droid.shared.util.DimensionUtils;

import com.google.android.gms.maps.model.TileProvider;

import io.reactivex.ObservableEmitter;

import io.reactivex.ObservableOnSubscribe;

class TripTileProvider implements ObservableOnSubscribe<TileProvider> {
    final MapBusinessService service;
    final Context context;
    final MapViewModel model;

    TripTileProvider(MapBusinessService service, Context context, MapViewModel model) {
        this.service = service;
        this.context = context;
        this.model = model;
    }

    @Override
    public void subscribe(ObservableEmitter<TileProvider> emitter) {
        // The cache size comes from DimensionUtils.dpToPixelsInt(256, context) and is set only
        // once for the whole service.
        if (service.tileCache == null) {
            int size = DimensionUtils.dpToPixelsInt(256, context);
            service.tileCache = new BitmapThreadLocal(size);
        }

        emitter.onNext(new TripTileRenderer(this, service.tileCache));
    }
}
