/*
 * Describes a map layer for a sharing system: its identifier, name, colors, logo, zoom levels,
 * account links, display mask and refresh timing. It can be built from full values, from a
 * SharingSystemFeed, or from just an identifier and a name, which leaves the rest zero or null.
 * Identity rests only on the identifier, and isCached judges staleness from lastUpdate and
 * updateInterval.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;

import java.io.Serializable;

public class MapLayer implements Serializable {
    private static final long serialVersionUID = -1564334255747790268L;

    private SharingSystemIdentifier identifier;
    private String name;
    private int displayMask;
    private int annotationZoomLevel;
    private int overlayZoomLevel;
    private Colors color;
    private String logo;
    private int updateInterval;
    private Colors textColor;
    private long lastUpdate;
    private String accountUrl;
    private String passwordRecoveryUrl;

    public MapLayer(String identifier,
                    String name,
                    int updateInterval,
                    int annotationZoomLevel,
                    int overlayZoomLevel,
                    long lastUpdate,
                    Colors color,
                    Colors textColor,
                    String logo,
                    String accountUrl,
                    String passwordRecoveryUrl,
                    int displayMask) {
        // The identifier arrives as a string and is parsed by SharingSystemIdentifier.fromJSON.
        // The other constructors take an already built identifier.
        this.identifier = SharingSystemIdentifier.fromJSON(identifier);
        this.name = name;
        this.annotationZoomLevel = annotationZoomLevel;
        this.overlayZoomLevel = overlayZoomLevel;
        this.updateInterval = updateInterval;
        // lastUpdate arrives in seconds and is stored in milliseconds so that isCached can compare
        // it with System.currentTimeMillis. For example, 1700 is stored as 1,700,000.
        this.lastUpdate = lastUpdate * 1000L;
        this.color = color;
        this.textColor = textColor;
        this.logo = logo;
        this.accountUrl = accountUrl;
        this.passwordRecoveryUrl = passwordRecoveryUrl;
        this.displayMask = displayMask;
    }

    public MapLayer(SharingSystemIdentifier identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public MapLayer() {}

    public MapLayer(SharingSystemFeed feed) {
        this.identifier = feed.getIdentifier();
        this.name = feed.getName();
        this.color = feed.getColor();
        this.textColor = feed.getTextColor();
        this.logo = feed.getLogo();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof MapLayer))
            return false;

        // Layers are equal when their identifiers are equal, whatever their other fields hold. The
        // identifier must be non-null here, and the no-argument constructor leaves it null.
        return this.identifier.equals(((MapLayer) obj).identifier);
    }

    public String getAccountUrl() {
        return this.accountUrl;
    }

    public int getAnnotationZoomLevel() {
        return this.annotationZoomLevel;
    }

    /**
     * This delegates to Colors.get with the context. color is null for layers built from only an
     * identifier and name, so call it only on fully built layers. The same holds for getTextColor.
     */
    public int getColor(Context context) {
        return this.color.get(context);
    }

    public int getDisplayMask() {
        return displayMask;
    }

    public SharingSystemIdentifier getIdentifier() {
        return this.identifier;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getName() {
        return this.name;
    }

    public int getOverlayZoomLevel() {
        return this.overlayZoomLevel;
    }

    public String getPasswordRecoveryUrl() {
        return this.passwordRecoveryUrl;
    }

    public int getTextColor(Context context) {
        return this.textColor.get(context);
    }

    public int getUpdateInterval() {
        return this.updateInterval;
    }

    @Override
    public int hashCode() {
        // Only the identifier is hashed, matching equals, so two layers with the same identifier
        // land in the same hash bucket.
        return 31 + this.identifier.hashCode();
    }

    public boolean isCached() {
        // A layer counts as cached once lastUpdate is more than five update intervals old, with
        // updateInterval treated as seconds (5 × 1000 ms). For example, an interval of 60 gives a
        // 300,000 ms window, so a layer updated six minutes ago returns true. An interval of 0
        // makes any past update count as cached.
        return this.lastUpdate < System.currentTimeMillis() - (this.updateInterval * 5000);
    }

    public Colors getColor() {
        return color;
    }
}
