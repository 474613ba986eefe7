/*
 * Turns subclass-rendered bitmaps into map tiles. getTile asks renderTile for a bitmap, encodes it
 * as full-quality PNG and wraps it in a 256 by 256 tile, or returns NO_TILE when rendering gives
 * null. Subclasses draw into obtainBitmap, which hands back the calling thread's shared bitmap.
 */
package com.calvalio.droid.shared.layer;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Tile;

import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

public abstract class BitmapTileProvider implements TileProvider {
    private final BitmapThreadLocal bitmapHolder;

    public abstract Bitmap renderTile(int x, int y, int zoom);

    protected static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public BitmapTileProvider(BitmapThreadLocal bitmapHolder) {
        this.bitmapHolder = bitmapHolder;
    }

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        Bitmap bitmap = renderTile(x, y, zoom);
        if (bitmap != null) {
            return new Tile(256, 256, toPngBytes(bitmap));
        }
        return TileProvider.NO_TILE;
    }

    protected final Bitmap obtainBitmap() {
        Bitmap bitmap = this.bitmapHolder.get();
        // The bitmap is shared by every tile rendered on this thread, so the previous tile's
        // pixels are cleared to transparent first.
        bitmap.eraseColor(0);
        return bitmap;
    }
}
