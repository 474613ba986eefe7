/*
 * A serializable value holder that pairs a nearby route with a headsign and a branch code. The
 * constructor sets the fields once and getters only read them. The no-argument constructor leaves
 * all three null.
 */
package com.calvalio.droid.shared.model.cpp;

import java.io.Serializable;

public class AlternateRoute implements Serializable{
    private NearbyRoute route;
    private String headsign;
    private String branchCode;

    public AlternateRoute() {}

    public AlternateRoute(NearbyRoute route, String headsign, String branchCode) {
        this.route = route;
        this.headsign = headsign;
        this.branchCode = branchCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getHeadsign() {
        return headsign;
    }

    public NearbyRoute getRoute() {
        return route;
    }
}
