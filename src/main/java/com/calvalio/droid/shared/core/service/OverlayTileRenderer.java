/*
 * Draws one overlay tile per request: it asks native code for a recorded renderer for z/x/y, the
 * provider's layer id and the current dark-mode flag, then replays it into a cached bitmap.
 */
package com.calvalio.droid.shared.core.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calvalio.droid.shared.layer.BitmapThreadLocal;
import com.calvalio.droid.shared.layer.BitmapTileProvider;
import com.calvalio.droid.shared.layer.MapLayerRenderer;
import com.calvalio.droid.shared.util.ThemeHelper;

class OverlayTileRenderer extends BitmapTileProvider {
    final OverlayTileProvider provider;

    OverlayTileRenderer(OverlayTileProvider provider, BitmapThreadLocal cache) {
        super(cache);
        this.provider = provider;
    }

    @Override
    public Bitmap renderTile(int z, int x, int y) {
        MapLayerRenderer renderer = provider.service.renderMapLayerTile(z, x, y, provider.id, ThemeHelper.isDarkMode());
        // An empty renderer returns null and takes no bitmap from the cache; otherwise the
        // renderer replays onto the bitmap, given its width.
        if (!renderer.isEmpty()) {
            Bitmap bitmap = super.obtainBitmap();
            Canvas c = new Canvas(bitmap);
            renderer.replay(bitmap.getWidth(), c);
            return bitmap;
        }
        return null;
    }
}
