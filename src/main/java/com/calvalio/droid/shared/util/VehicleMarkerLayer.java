/*
 * Map layer showing vehicles as flat, centred markers drawn above other markers, each tinted by
 * its placemark colour and turned to its bearing. Icons are cached per colour: a tinted car
 * drawable is used at once while the placemark's icon URL downloads, and the downloaded bitmap
 * then replaces the cached entry for later markers of that colour. updateVehicles passes the
 * placemarks to the base layer, then sets each marker's rotation directly on the first batch and
 * animates it on later ones. Rotation animations run on per-marker Handlers, which onReset
 * cancels.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.HashSet;
import java.util.Set;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.layer.ClusterMapLayer;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;

import androidx.appcompat.content.res.AppCompatResources;

public class VehicleMarkerLayer extends ClusterMapLayer<PlacemarkViewModel> {
    /**
     * Rotation Handlers keyed by the marker's hashCode, so a marker's new animation can cancel its
     * previous one; an entry is removed when its animation finishes.
     */
    private SparseArray<Handler> handlers = new SparseArray<>();
    /**
     * Icons keyed by colour alone, so placemarks that share a colour share one icon whatever URL
     * they carry.
     */
    private SparseArray<BitmapDescriptor> iconCache = new SparseArray<>();
    /**
     * Picasso holds targets weakly, so pending download targets are kept here until they complete.
     */
    private final Set<Target> pendingTargets = new HashSet<>();

    public VehicleMarkerLayer(Context context, GoogleMap map) {
        super(context, map, true);
    }

    @Override
    protected MarkerOptions createMarkerOptions(PlacemarkViewModel placemark) {
        MarkerOptions marker = new MarkerOptions();
        marker.anchor(.5f, .5f);
        // A very high z-index keeps vehicles above markers with ordinary z-index values; flat
        // makes the icon lie on the map and turn with it.
        marker.zIndex(999999.0F);
        marker.position(placemark.getPosition());
        marker.flat(true);

        BitmapDescriptor icon = getIconForColor(placemark.getIcon(), placemark.getColor().get(contextRef.get()));
        marker.icon(icon);

        return marker;
    }

    private BitmapDescriptor getIconForColor(String iconUrl, int color) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        BitmapDescriptor icon = iconCache.get(color);
        // On a miss both paths start: createCarIcon caches the tinted car right away, and the
        // download later overwrites that entry, so only markers created after it finishes get the
        // downloaded image.
        if (icon == null) {
            icon = createCarIcon(color, context);
            loadIconAsync(iconUrl, color);
        }
        return icon;
    }

    private void loadIconAsync(String iconUrl, int color) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                if (bitmap != null) {
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
                    iconCache.put(color, icon);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                pendingTargets.remove(this);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Holding the target here keeps it reachable until Picasso calls back; both the success
        // and the failure callback remove it.
        pendingTargets.add(target);
        com.squareup.picasso.Picasso.get().load(iconUrl).into(target);
    }

    private BitmapDescriptor createCarIcon(int color, Context context) {
        // mutate() keeps the colour filter on this drawable instead of the shared resource state;
        // layer 1 is the tinted part, with SRC_ATOP painting the colour over its opaque pixels.
        LayerDrawable icon = (LayerDrawable) AppCompatResources.getDrawable(context, R.drawable.ridesharing_car).mutate();

        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable shape = icon.getDrawable(1);
        shape.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        icon.draw(canvas);

        BitmapDescriptor iconDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        iconCache.put(color, iconDescriptor);
        return iconDescriptor;
    }

    private void animateRotation(final Marker marker, final float targetRotation) {
        if (marker == null) {
            return;
        }

        final Handler newHandler;
        final int markerHashCode = marker.hashCode();

        if (handlers.indexOfKey(markerHashCode) >= 0) {
            newHandler = handlers.get(markerHashCode);
            newHandler.removeCallbacksAndMessages(null);
        } else {
            newHandler = new Handler();
            handlers.put(markerHashCode, newHandler);
        }

        final Handler postHandler = newHandler;
        final int DURATION_MS = 500;
        final float startRotation = marker.getRotation();
        // The first frame runs after 1500 ms, when start is reached, so elapsed begins near 0; the
        // turn then lasts 500 ms in 16 ms steps, so at 250 ms t is 0.5 and the rotation lies
        // midway between start and target.
        final long start = SystemClock.uptimeMillis() + 1500;
        final Interpolator interpolator = new LinearInterpolator();

        postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(Math.min(1f, elapsed / (float) DURATION_MS));
                float rotation = t * targetRotation + (1 - t) * startRotation;
                // Rotations below -180 are halved, so -200 becomes -100, matching the check
                // applied on first placement in updateVehicles.
                if (-rotation > 180) {
                    rotation = rotation / 2;
                }
                marker.setRotation(rotation);
                if (t < 1.0) {
                    // Post again 16ms later.
                    postHandler.postDelayed(this, 16);
                } else {
                    // animation ended
                    handlers.remove(markerHashCode);
                }
            }
        }, 1500);
    }

    @Override
    public synchronized void onReset() {
        super.onReset();

        // Cancels every pending rotation frame before dropping the handlers, so no queued callback
        // moves a marker after a reset.
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(handlers.keyAt(i)).removeCallbacksAndMessages(null);
        }
        handlers.clear();
    }

    public synchronized void updateVehicles(PlacemarkViewModel[] placemarks) {
        // If the layer held no markers before this call, rotations are set directly; later updates
        // animate from each marker's current rotation.
        boolean firstAppend = (markers.size() == 0);
        super.setItems(placemarks);
        for (PlacemarkViewModel placemark : placemarks) {
            Marker m = getMarker(placemark);

            if (firstAppend) {
                m.setRotation((float) (-placemark.getBearing() > 180 ? placemark.getBearing() / 2 : placemark.getBearing()));
            } else {
                animateRotation(m, (float) placemark.getBearing());
            }
        }
    }
}
