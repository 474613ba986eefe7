/*
 * Nearby-service view model bound to NearbyRoute items, with an extra constructor passing a null
 * application.
 */
package com.calvalio.droid.shared.view_model;

import android.app.Application;

import com.calvalio.droid.shared.model.cpp.NearbyRoute;

public class NearbyRouteViewModel extends NearbyServiceViewModel<NearbyRoute> {

    public NearbyRouteViewModel(Application application) {
        super(application);
    }

    public NearbyRouteViewModel() {
        this(null);
    }
}
