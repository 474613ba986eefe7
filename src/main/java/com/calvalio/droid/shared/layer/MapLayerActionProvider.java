/*
 * Base for map layers that offer actions on placemarks. Subclasses decide which actions are
 * allowed and which placemarks are visible, carry the actions out, and report back through
 * ActionListener callbacks. Listeners and the context are held only through weak references, so
 * registering does not keep them alive, and getListeners hands out a fresh set of those still
 * reachable.
 */
package com.calvalio.droid.shared.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MapLayerActionProvider {
    static {
        new AtomicInteger(1);
    }

    /**
     * WeakReference does not override equals, so adding the same listener twice keeps two entries.
     */
    private Set<WeakReference<ActionListener>> listeners = new HashSet();
    private WeakReference<Context> contextRef;

    public interface ActionListener {
        void onPlacemarksLoaded(MapLayer mapLayer, Object data);

        void onActionResult(MapLayer mapLayer, MapLayerPlacemark placemark, CarActionResult result);
    }

    public abstract boolean isActionAllowed(MapLayerAction action, Context context, MapLayerPlacemark placemark, MapLayer mapLayer);

    public abstract boolean isVisible(MapLayer mapLayer, MapLayerPlacemark placemark);

    public abstract void performAction(Activity activity, MapLayer mapLayer, MapLayerPlacemark placemark, Marker actionContext, int Id);

    protected static int newViewId() {
        return View.generateViewId();
    }

    public MapLayerActionProvider(Context context) {
        setContext(context);
    }

    public void addListener(ActionListener listener) {
        this.listeners.add(new WeakReference(listener));
    }

    public Context getContext() {
        // Returns null once the context has been collected.
        return this.contextRef.get();
    }

    /**
     * Cleared references are skipped but stay in the field; the returned copy can be iterated
     * while listeners are added or removed.
     */
    public Set<ActionListener> getListeners() {
        Set<ActionListener> listeners = new HashSet();
        for (WeakReference<ActionListener> listenerRef : this.listeners) {
            if (listenerRef.get() != null) {
                listeners.add(listenerRef.get());
            }
        }
        return listeners;
    }

    public List<MapLayerAction> getAllowedActions(MapLayerPlacemark placemark, MapLayer mapLayer) {
        List<MapLayerAction> list = new ArrayList<>();
        TransitActivity activity = null;
        // isActionAllowed receives null as its context unless the held context is a
        // TransitActivity.
        if (this.contextRef.get() instanceof TransitActivity) {
            activity = (TransitActivity) this.contextRef.get();
        }
        for (MapLayerAction action : placemark.getModelInfo().getActions()) {
            if (isActionAllowed(action, activity, placemark, mapLayer)) {
                list.add(action);
            }
        }
        return list;
    }

    /**
     * Removes only the first entry whose referent equals the listener, so a listener added twice
     * needs two calls.
     */
    public void removeListener(ActionListener listener) {
        WeakReference<ActionListener> target = null;
        for (WeakReference<ActionListener> listenerRef : this.listeners) {
            if (listenerRef.get() != null && listenerRef.get().equals(listener)) {
                target = listenerRef;
                break;
            }
        }
        if (target != null) {
            this.listeners.remove(target);
        }
    }

    public void setContext(Context context) {
        this.contextRef = new WeakReference(context);
    }
}
