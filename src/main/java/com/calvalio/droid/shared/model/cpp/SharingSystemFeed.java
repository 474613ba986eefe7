/*
 * Describes one sharing system feed: its parsed identifier, name, logo, colors, flags, slug and
 * package type, plus a long handle used to reach native code. Favorite status is not kept in a
 * Java field; isFavorite and setIsFavorite pass the handle to native methods, so the result
 * reflects native state. equals compares the descriptive fields but not the handle, and hashCode
 * uses only the identifier.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;

import java.io.Serializable;
import java.util.Objects;

public class SharingSystemFeed implements Serializable {
    public static final String PACKAGE_TYPE_RIDESHARE = "rideshare-legacy";
    public static final String PACKAGE_TYPE_WEB_FLOW = "web-flow";

    /**
     * The handle passed to the native favorite methods; it is 0 for instances from the no-arg
     * constructor.
     */
    private long _cppRef;
    private SharingSystemIdentifier identifier;
    private String name;
    private boolean enabled;
    private boolean mapLayer;
    private boolean authEnabled;
    private String logo;
    private Colors color;
    private Colors textColor;
    protected String slug;
    private String packageType;

    public SharingSystemFeed() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SharingSystemFeed feed = (SharingSystemFeed) o;
        return enabled == feed.enabled && mapLayer == feed.mapLayer && authEnabled == feed.authEnabled && Objects.equals(identifier, feed.identifier) && Objects.equals(name, feed.name) && Objects.equals(logo, feed.logo) && Objects.equals(color, feed.color) && Objects.equals(textColor, feed.textColor) && Objects.equals(slug, feed.slug) && Objects.equals(packageType, feed.packageType);
    }

    public Colors getColor() {
        return color;
    }

    public SharingSystemIdentifier getIdentifier() {
        return identifier;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getPackageType() {
        return packageType;
    }

    public long getRef() {
        return _cppRef;
    }

    public String getSlug() {
        return slug;
    }

    public Colors getTextColor() {
        return textColor;
    }

    @Override
    public int hashCode() {
        int result = identifier != null ? identifier.hashCode() : 0;
        // Hashing only the identifier keeps equal feeds at equal hashes, since equals also
        // requires equal identifiers; feeds that differ only in other fields collide.
        result = 31 + result;
        return result;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavorite() {
        return isFavorite(_cppRef);
    }

    public boolean isMapLayer() {
        return mapLayer;
    }

    public void setIsFavorite(boolean isFavorite) {
        setIsFavorite(isFavorite, _cppRef);
    }

    public SharingSystemFeed(long _ref, String identifier, String name, boolean enabled, boolean mapLayer, boolean authEnabled, String logo, Colors color, Colors textColor, String packageType, String slug) {
        this._cppRef = _ref;
        // The identifier arrives as a JSON string; if parsing fails, fromJSON returns an
        // identifier with -1 ids rather than throwing.
        this.identifier = SharingSystemIdentifier.fromJSON(identifier);
        this.name = name;
        this.enabled = enabled;
        this.mapLayer = mapLayer;
        this.authEnabled = authEnabled;
        this.logo = logo;
        this.color = color;
        this.textColor = textColor;
        this.slug = slug;
        this.packageType = packageType;
    }

    public int getColor(Context context) {
        // Resolves the color through Colors.get with the given Context; color must be set first.
        return color.get(context);
    }

    public int getTextColor(Context context) {
        return textColor.get(context);
    }

    private native boolean isFavorite(long ref);

    private native void setIsFavorite(boolean isFavorite, long ref);
}
