/*
 * Holds the display settings for one map annotation: text, level, icon, colours, overlay, centre
 * offsets and badge icon, set by the long constructor or by setters. Supported layouts arrive as a
 * pipe-separated string. getSupportedLayouts parses that string into LayoutType values on its
 * first call and caches the list, so a later setLayoutTypes does not change what it returns.
 * getPinScale relies on that list, and the context-taking colour getters resolve Colors values
 * through Colors.get.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MapLayerAnnotationInfo implements Serializable {

    private static final long serialVersionUID = -1073949353307640105L;
    private String title;
    private String subtitle;
    private double level;
    private String icon;
    private Colors color;
    private Colors iconColor;
    private double whiteInterpolatorFactor;
    private double overlayAlpha;
    private Colors overlayBorderColor;
    private int centerOffsetX;
    private int centerOffsetY;
    private String layoutTypes;
    private String badgeIcon;
    /**
     * Lazily built cache of parsed layoutTypes; null until getSupportedLayouts first runs.
     */
    private List<LayoutType> supportedLayouts;

    public MapLayerAnnotationInfo(final String title, final String subtitle, final double level, final String icon, final Colors color, final Colors iconColor, final double overlayAlpha, final Colors overlayBorderColor, final int centerOffsetX, final int centerOffsetY, final String layoutTypes, final double whiteInterpolatorFactor, final String badgeIcon) {
        this.title = title;
        this.subtitle = subtitle;
        this.level = level;
        this.icon = icon;
        this.color = color;
        this.iconColor = iconColor;
        this.overlayAlpha = overlayAlpha;
        this.overlayBorderColor = overlayBorderColor;
        this.centerOffsetX = centerOffsetX;
        this.centerOffsetY = centerOffsetY;
        this.layoutTypes = layoutTypes;
        this.whiteInterpolatorFactor = whiteInterpolatorFactor;
        this.badgeIcon = badgeIcon;
    }

    public MapLayerAnnotationInfo() {
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final MapLayerAnnotationInfo that = (MapLayerAnnotationInfo) o;
        // Requires the exact same class. Double.compare treats NaN as equal to NaN and 0.0 as
        // different from -0.0. badgeIcon and the cached layout list take no part in equality.
        return Double.compare(that.level, level) == 0 &&
                Double.compare(that.whiteInterpolatorFactor, whiteInterpolatorFactor) == 0 &&
                Double.compare(that.overlayAlpha, overlayAlpha) == 0 &&
                centerOffsetX == that.centerOffsetX &&
                centerOffsetY == that.centerOffsetY &&
                Objects.equals(title, that.title) &&
                Objects.equals(subtitle, that.subtitle) &&
                Objects.equals(icon, that.icon) &&
                Objects.equals(color, that.color) &&
                Objects.equals(iconColor, that.iconColor) &&
                Objects.equals(overlayBorderColor, that.overlayBorderColor) &&
                Objects.equals(layoutTypes, that.layoutTypes);
    }

    public String getBadgeIcon() {
        return badgeIcon;
    }

    public int getCenterOffsetX() {
        return centerOffsetX;
    }

    public int getCenterOffsetY() {
        return centerOffsetY;
    }

    public int getColor(final Context context) {
        // Requires color to be set; with a null color this call throws NullPointerException. The
        // same holds for iconColor below.
        return color.get(context);
    }

    public Colors getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public int getIconColor(final Context context) {
        return iconColor.get(context);
    }

    public Colors getIconColor() {
        return iconColor;
    }

    public String getLayoutTypes() {
        return layoutTypes;
    }

    public double getLevel() {
        return level;
    }

    public double getOverlayAlpha() {
        return overlayAlpha;
    }

    public Colors getOverlayBorderColor() {
        return overlayBorderColor;
    }

    public float getPinScale() {
        final List<LayoutType> supportedLayouts = getSupportedLayouts();
        // The list is empty only when layoutTypes is null, and that case falls back to DEFAULT,
        // giving a scale of 1.
        LayoutType layoutType = !supportedLayouts.isEmpty() ? supportedLayouts.get(0) : LayoutType.DEFAULT;
        // Only the first layout decides the scale. "pin-selected|level" gives 2, while
        // "level|pin-selected" gives 1.
        switch (layoutType) {
            case DEFAULT_SELECTED:
            case LEVEL_SELECTED:
            case PIN_SELECTED:
            case SAVED_LOCATION:
            case RESERVE:
                return 2;
            default:
                return 1;
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<LayoutType> getSupportedLayouts() {
        if (supportedLayouts == null) {
            supportedLayouts = new ArrayList<>();
            if (layoutTypes != null) {
                // Tokens that map to DEFAULT are dropped, whether they are unknown or literally
                // "default". So "pin|foo|level-selected" yields [PIN, LEVEL_SELECTED].
                for (String layoutType : layoutTypes.split("\\|")) {
                    LayoutType type = LayoutType.getByType(layoutType);
                    if (type != LayoutType.DEFAULT) {
                        supportedLayouts.add(type);
                    }
                }
                // Guarantees a non-empty list whenever layoutTypes is non-null: "default", "foo"
                // and "" all end up as [DEFAULT].
                if (supportedLayouts.size() == 0) {
                    supportedLayouts.add(LayoutType.DEFAULT);
                }
            }
        }
        return supportedLayouts;
    }

    public String getTitle() {
        return title;
    }

    public double getWhiteInterpolatorFactor() {
        return whiteInterpolatorFactor;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares. Boxed Double hashing uses the same bit pattern
        // as Double.compare, so equal objects get equal hashes.
        return Objects.hash(title, subtitle, level, icon, color, iconColor, whiteInterpolatorFactor, overlayAlpha, overlayBorderColor, centerOffsetX, centerOffsetY, layoutTypes);
    }

    public void setCenterOffsetX(int centerOffsetX) {
        this.centerOffsetX = centerOffsetX;
    }

    public void setCenterOffsetY(int centerOffsetY) {
        this.centerOffsetY = centerOffsetY;
    }

    public void setColor(Colors color) {
        this.color = color;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconColor(Colors iconColor) {
        this.iconColor = iconColor;
    }

    public void setLayoutTypes(String layoutTypes) {
        this.layoutTypes = layoutTypes;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "MapLayerAnnotationInfo{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", level=" + level +
                ", icon='" + icon + '\'' +
                ", color=" + color +
                ", iconColor=" + iconColor +
                ", whiteInterpolatorFactor=" + whiteInterpolatorFactor +
                ", overlayAlpha=" + overlayAlpha +
                ", overlayBorderColor=" + overlayBorderColor +
                ", centerOffsetX=" + centerOffsetX +
                ", centerOffsetY=" + centerOffsetY +
                ", layoutTypes='" + layoutTypes + '\'' +
                ", badgeIcon='" + badgeIcon + '\'' +
                ", supportedLayouts=" + supportedLayouts +
                '}';
    }

    /**
     * Each constant carries the token used in layoutTypes. SAVED_LOCATION_SMALL has a null token,
     * so getByType can never return it from a string.
     */
    public enum LayoutType {
        LEVEL("level"),
        PIN("pin"),
        RESERVE("reserve"),
        DEFAULT("default"),
        SAVED_LOCATION("saved-location"),
        SAVED_LOCATION_SMALL(null),
        PIN_SELECTED("pin-selected"),
        LEVEL_SELECTED("level-selected"),
        DEFAULT_SELECTED("default-selected");

        private final String type;

        LayoutType(final String type) {
            this.type = type;
        }

        public static LayoutType getByType(final String type) {
            for (final LayoutType layoutType : LayoutType.values()) {
                // Null tokens are skipped so that a null argument cannot match
                // SAVED_LOCATION_SMALL.
                if (layoutType.type != null && layoutType.type.equals(type)) {
                    return layoutType;
                }
            }
            // Unknown or null input returns DEFAULT, the same result as "default", so a caller
            // cannot tell the two apart.
            return DEFAULT;
        }

        public String getType() {
            return type;
        }
    }
}
