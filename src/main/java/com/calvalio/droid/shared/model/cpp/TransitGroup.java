/*
 * Groups routes under a name and title by copying the non-null entries of a route array into its
 * own list. equals and hashCode use the name, the title and the route list, so the order of the
 * routes matters.
 */
package com.calvalio.droid.shared.model.cpp;

import java.util.ArrayList;
import java.util.List;

public class TransitGroup {
    private String name;
    private String title;
    private List<NearbyRoute> routes = new ArrayList<>();

    /**
     * A null array gives an empty list, and null elements are dropped, so {a, null, b} is stored
     * as [a, b].
     */
    public TransitGroup(String name, String title, NearbyRoute[] routes) {
        this.name = name;
        this.title = title;
        if (routes != null) {
            for (NearbyRoute v : routes) {
                if (v != null) {
                    this.routes.add(v);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TransitGroup)) return false;

        TransitGroup that = (TransitGroup) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return routes != null ? routes.equals(that.routes) : that.routes == null;
    }

    /**
     * Starts from 31 plus the name hash. With a null name, a null title and no routes it returns
     * 29792: 31, then 961, then 29791 plus 1, because an empty list hashes to 1.
     */
    @Override
    public int hashCode() {
        int result = 31 + (name != null ? name.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (routes != null ? routes.hashCode() : 0);
        return result;
    }
}
