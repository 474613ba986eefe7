/*
 * Renders one placemark tile per request from the native recording for the provider's layer id,
 * replaying it into a bitmap from the shared cache.
 */
package com.calvalio.droid.shared.core.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calvalio.droid.shared.layer.BitmapThreadLocal;
import com.calvalio.droid.shared.layer.BitmapTileProvider;
import com.calvalio.droid.shared.layer.MapLayerRenderer;
import com.calvalio.droid.shared.util.ThemeHelper;

class PlacemarkTileRenderer extends BitmapTileProvider {
    final PlacemarkTileProvider provider;

    PlacemarkTileRenderer(PlacemarkTileProvider provider, BitmapThreadLocal cache) {
        super(cache);
        this.provider = provider;
    }

    @Override
    public Bitmap renderTile(int z, int x, int y) {
        // The id comes first here, unlike in renderMapLayerTile; an empty result returns null
        // without taking a bitmap, and dark mode is read again for every tile.
        MapLayerRenderer renderer = provider.service.renderMapLayerPlacemarksTile(provider.id, z, x, y, ThemeHelper.isDarkMode());
        if (!renderer.isEmpty()) {
            Bitmap bitmap = super.obtainBitmap();
            Canvas c = new Canvas(bitmap);
            renderer.replay(bitmap.getWidth(), c);
            return bitmap;
        }
        return null;
    }
}
