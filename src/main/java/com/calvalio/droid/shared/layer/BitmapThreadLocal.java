/*
 * Gives each thread one reusable square ARGB_8888 bitmap, created on its first get() with the
 * configured side length.
 */
package com.calvalio.droid.shared.layer;

import android.graphics.Bitmap;

public class BitmapThreadLocal extends ThreadLocal<Bitmap> {
    private int size;

    public BitmapThreadLocal(int tileSize) {
        this.size = tileSize;
    }

    @Override
    protected Bitmap initialValue() {
        return Bitmap.createBitmap(this.size, this.size, Bitmap.Config.ARGB_8888);
    }
}
