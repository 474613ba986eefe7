// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, not served here):
// holds the bitmap the marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
