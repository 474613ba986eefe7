/*
 * Creates the tile provider for the overlay of one map layer id. On subscription it registers the
 * refresh listener with native overlay code, makes sure the shared bitmap cache exists, and emits
 * one OverlayTileRenderer that reads this object's service and id.
 */
package com.calvalio.droid.shared.core.service;

import android.content.Context;

import com.calvalio.droid.shared.core.controller.MapController;
import com.calvalio.droid.shared.layer.BitmapThreadLocal;
import com.calvalio.droid.shared.util.DimensionUtils;

import com.google.android.gms.maps.model.TileProvider;

import io.reactivex.ObservableEmitter;

import io.reactivex.ObservableOnSubscribe;

class OverlayTileProvider implements ObservableOnSubscribe<TileProvider> {
    final MapBusinessService service;
    final MapController.OnTileRefreshListener listener;
    final Context context;
    final int id;

    OverlayTileProvider(MapBusinessService service, MapController.OnTileRefreshListener listener, Context context, int id) {
        this.service = service;
        this.listener = listener;
        this.context = context;
        this.id = id;
    }

    @Override
    public void subscribe(ObservableEmitter<TileProvider> emitter) {
        // The listener is registered before the renderer is emitted, so native overlay code has it
        // before any tile is requested.
        service.initMapLayersOverlay(listener);

        if (service.tileCache == null) {
            int size = DimensionUtils.dpToPixelsInt(256, context);
            service.tileCache = new BitmapThreadLocal(size);
        }

        emitter.onNext(new OverlayTileRenderer(this, service.tileCache));
    }
}
