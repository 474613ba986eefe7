/*
 * Draws trip tiles by asking the service for a native renderer built from the trip model's
 * nativeRef and the current dark-mode flag, then replaying it onto a cached bitmap.
 */
package com.calvalio.droid.shared.core.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calvalio.droid.shared.layer.BitmapThreadLocal;
import com.calvalio.droid.shared.layer.BitmapTileProvider;
import com.calvalio.droid.shared.layer.MapLayerRenderer;
import com.calvalio.droid.shared.util.ThemeHelper;

class TripTileRenderer extends BitmapTileProvider {
    final TripTileProvider provider;

    TripTileRenderer(TripTileProvider provider, BitmapThreadLocal cache) {
        super(cache);
        this.provider = provider;
    }

    @Override
    public Bitmap renderTile(int z, int x, int y) {
        MapLayerRenderer renderer = provider.service.renderTrip(z, x, y, provider.model, ThemeHelper.isDarkMode());
        // An empty renderer returns null, so no bitmap is taken from the cache and nothing is
        // drawn for this tile.
        if (!renderer.isEmpty()) {
            Bitmap bitmap = super.obtainBitmap();
            Canvas c = new Canvas(bitmap);
            renderer.replay(bitmap.getWidth(), c);
            return bitmap;
        }
        return null;
    }
}
