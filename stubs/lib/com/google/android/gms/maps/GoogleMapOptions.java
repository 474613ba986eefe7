// Stand-in for com.google.android.gms.maps.GoogleMapOptions (play-services-maps, not served here): what a new
// map starts with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Unlike the library class, this one is not Parcelable and has no getters; its values stay in
 * package fields.
 */
public final class GoogleMapOptions {
    CameraPosition camera;
    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean useViewLifecycleInFragment;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    public GoogleMapOptions useViewLifecycleInFragment(boolean useViewLifecycleInFragment) {
        this.useViewLifecycleInFragment = useViewLifecycleInFragment;
        return this;
    }
}
