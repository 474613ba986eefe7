package com.calvalio.droid.shared.model;

import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RidesharePaymentMethod;

/**
 * What the rider confirmed before a ride is requested: the pickup place, the payment method
 * (null when the service needs none) and the ride options, the number of seats.
 */
public class PickupConfirmation {
    private final Placemark pickup;
    private final RidesharePaymentMethod paymentMethod;
    private final int rideOptions;

    public PickupConfirmation(Placemark pickup, RidesharePaymentMethod paymentMethod, int rideOptions) {
        this.pickup = pickup;
        this.paymentMethod = paymentMethod;
        this.rideOptions = rideOptions;
    }

    public Placemark getPickup() {
        return pickup;
    }

    public RidesharePaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public int getRideOptions() {
        return rideOptions;
    }
}
