/*
 * Holds a trip plan as legs, start and end placemarks and an itinerary type, optionally linked to
 * a native object through _ref. Plans from native code use the five-argument constructor, which
 * maps an int index onto ItineraryType. Plans built from a RoutingRequest carry no handle.
 * finalize passes a non-zero handle to FinalizeDispatcher once.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import com.calvalio.droid.shared.model.RoutingRequest;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RideshareProduct;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.io.Serializable;
import java.util.Arrays;

public class TripPlan implements Serializable {
    private static final long serialVersionUID = -3294757963689922292L;
    public Leg[] legs;
    public ItineraryType itineraryType;
    public Placemark start;
    public Placemark end;
    /**
     * transient, so a deserialized copy holds 0 and its finalize dispatches nothing; only the
     * instance originally given the handle passes it on.
     */
    public transient long _ref = 0;

    public enum ItineraryType {
        TRANSIT,
        WALK,
        BIKE,
        BIKESHARE,
        RIDESHARE,
        MULTIMODAL,
    }

    public TripPlan() {
    }

    public TripPlan(Leg[] legs, RoutingRequest routingRequest) {
        // No native handle and index 0, so itineraryType becomes TRANSIT; start and end come from
        // the request.
        this(0, legs, routingRequest.getStart(), routingRequest.getEnd(), 0);
    }

    @SuppressWarnings("WeakerAccess")
    public TripPlan(long _ref, Leg[] legs, Placemark start, Placemark end, int itineraryType) {
        this._ref = _ref;
        this.legs = legs;
        // The int indexes the enum in declaration order, e.g. 4 gives RIDESHARE; values outside 0
        // to 5 throw ArrayIndexOutOfBoundsException, and reordering constants changes the mapping.
        this.itineraryType = TripPlan.ItineraryType.values()[itineraryType];
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "TripPlan{" +
                "_ref=" + _ref +
                ", legs=" + Arrays.toString(legs) +
                ", itineraryType=" + itineraryType +
                ", start=" + start +
                ", end=" + end +
                '}';
    }

    public boolean isRideshare() {
        return itineraryType == ItineraryType.RIDESHARE;
    }

    /**
     * Returns the rideshareProduct of the first leg, in leg order, that has one; null when legs is
     * null or no leg carries a product.
     */
    public RideshareProduct getProduct() {
        RideshareProduct result;
        if (legs != null) {
            for (Leg leg : legs) {
                if ((result = leg.rideshareProduct) != null) {
                    return result;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Compares legs element by element, plus start and end; itineraryType and _ref are not
        // compared, so a handle-backed plan equals a plain one with the same route.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripPlan tripPlan = (TripPlan) o;

        if (!Arrays.equals(legs, tripPlan.legs)) return false;
        if (start != null ? !start.equals(tripPlan.start) : tripPlan.start != null) return false;
        return end != null ? end.equals(tripPlan.end) : tripPlan.end == null;

    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals with the usual 31 multiplier, which keeps
        // equal plans on equal hashes.
        int result = Arrays.hashCode(legs);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Zeroing after dispatch means a second finalize call on this instance does nothing.
            if (_ref != 0) {
                FinalizeDispatcher.dispatchFinalize(_ref);
                _ref = 0;
            }
        } finally {
            super.finalize();
        }
    }
}
