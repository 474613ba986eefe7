/*
 * Groups a title icon with an array of MapLayerCellItem values and an array of MapLayerAction
 * entries. The constructor stores the passed arrays without copying them. Equality and hashing
 * compare both arrays element by element, which delegates to the element classes' own equals and
 * hashCode.
 */
package com.calvalio.droid.shared.model.cpp;

import java.io.Serializable;
import java.util.Arrays;

public class MapLayerCellInfo implements Serializable {

    private static final long serialVersionUID = -7327159383628137167L;
    private String titleIcon;
    private MapLayerAction[] actions;
    private MapLayerCellItem[] items;

    public MapLayerCellInfo(final String titleIcon, final MapLayerCellItem[] items, final MapLayerAction[] actions) {
        this.titleIcon = titleIcon;
        this.actions = actions;
        this.items = items;
    }

    public MapLayerCellInfo() {
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MapLayerCellInfo)) return false;

        final MapLayerCellInfo that = (MapLayerCellInfo) o;

        if (titleIcon != null ? !titleIcon.equals(that.titleIcon) : that.titleIcon != null)
            return false;
        // Arrays.equals treats two null arrays as equal and compares in order, so the same actions
        // in a different order are unequal.
        if (!Arrays.equals(actions, that.actions)) return false;
        return Arrays.equals(items, that.items);

    }

    public MapLayerAction[] getActions() {
        return actions;
    }

    public MapLayerCellItem[] getItems() {
        return items;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    @Override
    public int hashCode() {
        int result = 31 + (titleIcon != null ? titleIcon.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(actions);
        result = 31 * result + Arrays.hashCode(items);
        return result;
    }
}
