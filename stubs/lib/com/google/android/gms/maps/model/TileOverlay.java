// Stand-in for com.google.android.gms.maps.model.TileOverlay (play-services-maps, not served here): an overlay
// the stand-in GoogleMap keeps until removed. Its tiles are asked of the provider and cached, as the renderer
// would; clearTileCache drops them so they are asked again.
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {
    /** What an overlay needs from the map that holds it. */
    public interface OverlayHost {
        void onOverlayRemoved(TileOverlay overlay);
    }

    private final OverlayHost host;
    private final TileProvider provider;
    public final boolean fadeIn;
    public final float zIndex;
    private final Map<String, Tile> cache = new HashMap<>();

    public TileOverlay(OverlayHost host, TileOverlayOptions options) {
        this.host = host;
        this.provider = options.tileProvider;
        this.fadeIn = options.fadeIn;
        this.zIndex = options.zIndex;
    }

    public TileProvider getTileProvider() {
        return provider;
    }

    /** The tile at x, y, zoom, from the cache or asked of the provider. */
    public synchronized Tile tileAt(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        Tile tile = cache.get(key);
        if (tile == null && provider != null) {
            tile = provider.getTile(x, y, zoom);
            if (tile != null && tile != TileProvider.NO_TILE) cache.put(key, tile);
        }
        return tile;
    }

    public synchronized void clearTileCache() {
        cache.clear();
    }

    public void remove() {
        clearTileCache();
        host.onOverlayRemoved(this);
    }
}
