/*
 * One leg of a trip, holding a service and a rideshare product that are compared by value, plus a
 * transient long handle that finalize passes to FinalizeDispatcher.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.io.Serializable;
import java.util.Objects;

public class Leg implements Serializable {
    private static final long serialVersionUID = 8692373097476085695L;

    public NearbyService service;
    public RideshareProduct rideshareProduct;
    /**
     * Transient, so a deserialized Leg holds 0 here and its finalize dispatches nothing.
     */
    public transient long _ref;

    public Leg() {
        _ref = 0;
    }

    public Leg(long _ref, NearbyService service, RideshareProduct product) {
        this._ref = _ref;
        this.service = service;
        this.rideshareProduct = product;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Leg leg = (Leg) o;
        return Objects.equals(service, leg.service) &&
                Objects.equals(rideshareProduct, leg.rideshareProduct);
    }

    @Override
    protected void finalize() throws Throwable {
        // Dispatches a nonzero handle once and then zeroes it, so a second call does nothing.
        // super.finalize still runs if the dispatch throws.
        try {
            if (_ref != 0) {
                FinalizeDispatcher.dispatchFinalize(_ref);
                _ref = 0;
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(service, rideshareProduct);
    }

    public enum Type {
        WALK,
        TRANSIT,
        DRIVE,
        BIKE,
        RIDESHARE,
    }
}
