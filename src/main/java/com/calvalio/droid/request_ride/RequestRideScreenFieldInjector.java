/*
 * Static setters that write the map controller into mapController2 and the RideshareSource into
 * paymentMethodLoader. The loader must be set before onViewCreated requests payment methods.
 */
package com.calvalio.droid.request_ride;

import nearby.rideshare.RideshareSource;

import com.calvalio.droid.shared.core.controller.MapController;

public final class RequestRideScreenFieldInjector {
    public static void setMapController(RequestRideScreen fragment, MapController mapController) {
        fragment.mapController2 = mapController;
    }

    public static void setPaymentMethodLoader(RequestRideScreen fragment, RideshareSource paymentMethodLoader) {
        fragment.paymentMethodLoader = paymentMethodLoader;
    }
}
