package com.calvalio.droid.shared.layer;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;

/**
 * A set of map markers built from items. Each marker is keyed by its item's hashCode() and
 * tagged with the item; setItems adds markers for new items, drops markers whose item is gone,
 * and keeps the others (moving them to the item's new position when the layer tracks moving
 * items, such as vehicles). A subclass only says how an item looks (createMarkerOptions; null
 * means no marker). When the camera settles, items that got no marker yet (no context at the
 * time) are tried again.
 */
public abstract class ClusterMapLayer<T> implements GoogleMap.OnCameraIdleListener {
    /**
     * The same weak reference under the two names subclasses use.
     */
    protected WeakReference<Context> contextRef;
    protected WeakReference<Context> weakContext;
    protected SparseArray<Marker> markers = new SparseArray<>();
    private GoogleMap map;
    private final boolean movesItems;
    private T[] items;

    public ClusterMapLayer(Context context, GoogleMap map, boolean movesItems) {
        this.contextRef = new WeakReference<>(context);
        this.weakContext = contextRef;
        this.map = map;
        this.movesItems = movesItems;
    }

    protected abstract MarkerOptions createMarkerOptions(T item);

    public Marker getMarker(T item) {
        return markers.get(item.hashCode());
    }

    public synchronized void setItems(T[] newItems) {
        this.items = newItems;
        SparseArray<Marker> kept = new SparseArray<>();
        for (T item : newItems) {
            int key = item.hashCode();
            if (kept.indexOfKey(key) >= 0) {
                continue;
            }
            Marker marker = markers.get(key);
            if (marker == null) {
                MarkerOptions options = createMarkerOptions(item);
                if (options == null || map == null) {
                    continue;
                }
                marker = map.addMarker(options);
            } else if (movesItems) {
                MarkerOptions options = createMarkerOptions(item);
                if (options != null && options.getPosition() != null) {
                    marker.setPosition(options.getPosition());
                }
            }
            marker.setTag(item);
            markers.remove(key);
            kept.put(key, marker);
        }
        for (int i = 0; i < markers.size(); i++) {
            markers.valueAt(i).remove();
        }
        markers = kept;
    }

    @Override
    public synchronized void onCameraIdle() {
        if (items != null) {
            setItems(items);
        }
    }

    /**
     * Removes every marker of this layer from the map.
     */
    public synchronized void onReset() {
        for (int i = 0; i < markers.size(); i++) {
            markers.valueAt(i).remove();
        }
        markers.clear();
    }

    /**
     * Moves the layer to another map (a new screen's map): the markers are rebuilt there from the
     * last items.
     */
    public synchronized void attachMap(Context context, GoogleMap newMap) {
        onReset();
        this.contextRef = new WeakReference<>(context);
        this.weakContext = contextRef;
        this.map = newMap;
        if (items != null) {
            setItems(items);
        }
    }
}
