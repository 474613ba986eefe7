/*
 * Holds one ride-share category: identifier, name, image, accessibility text, color and its
 * products, optionally tied to a native handle that finalize releases once through
 * FinalizeDispatcher. equals covers identifier, name, image and the products array element by
 * element. hashCode leaves out identifier, which still gives equal categories the same hash.
 * Accessibility strings and color play no part in either.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.io.Serializable;
import java.util.Arrays;

public class RideshareCategory implements Serializable {
    private static final long serialVersionUID = -8502009887235242819L;
    private String accessibilityHint;
    private String accessibilityString;
    private Colors color;
    private String identifier;
    private String name;
    private String image;
    // Native handle, released in finalize()
    private transient long ref;
    private RideshareProduct[] products;

    /**
     * Takes ownership of the native handle ref; title is stored as name and id as identifier.
     */
    public RideshareCategory(long ref, String id, String title, String image, RideshareProduct[] rideshareProducts, String accessibilityString, String accessibilityHint, Colors color) {
        this.ref = ref;
        this.identifier = id;
        this.name = title;
        this.image = image;
        this.products = rideshareProducts;
        this.accessibilityString = accessibilityString;
        this.accessibilityHint = accessibilityHint;
        this.color = color;
    }

    public RideshareCategory() {
    }

    /**
     * Wraps one product in a single-element array; identifier, name, image and the other fields
     * stay null, and ref stays 0, so finalize releases nothing.
     */
    public RideshareCategory(RideshareProduct product) {
        this.products = new RideshareProduct[] { product };
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof RideshareCategory)) {
            return false;
        }

        RideshareCategory other = (RideshareCategory) obj;

        String id = this.identifier;
        if (id != null ? !id.equals(other.identifier) : other.identifier != null) {
            return false;
        }

        String n = this.name;
        if (n != null ? !n.equals(other.name) : other.name != null) {
            return false;
        }

        String img = this.image;
        if (img != null ? !img.equals(other.image) : other.image != null) {
            return false;
        }

        // Arrays.equals compares the lengths and then each element with RideshareProduct.equals;
        // two null arrays count as equal.
        if (!Arrays.equals(this.products, other.products)) {
            return false;
        }

        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (this.ref != 0) {
                FinalizeDispatcher.dispatchFinalize(this.ref);
                this.ref = 0;
            }
        } finally {
            super.finalize();
        }

    }

    public String getAccessibilityHint() {
        return this.accessibilityHint;
    }

    public String getAccessibilityString() {
        return this.accessibilityString;
    }

    public Colors getColor() {
        return this.color;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public RideshareProduct[] getProducts() {
        return this.products;
    }

    public long get_ref() {
        return this.ref;
    }

    @Override
    public int hashCode() {
        // With name, image and products all null: (0 + 31) * 31 = 961, then 961 * 31 = 29791, plus
        // Arrays.hashCode(null) = 0, gives 29791.
        String n = this.name;
        int hash = ((n != null ? n.hashCode() : 0) + 31) * 31;

        String img = this.image;
        hash = (hash + (img != null ? img.hashCode() : 0)) * 31;

        return hash + Arrays.hashCode(this.products);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProducts(RideshareProduct[] rideshareProducts) {
        this.products = rideshareProducts;
    }
}
