/*
 * Models a nearby row that groups several map placemarks under one name and logo, with a current
 * placemark index that selects the shown placemark and its accessibility label. The index may be
 * set freely; getCurrentPlacemark wraps an overlong index back to 0 and returns null when it is
 * negative or the list is empty. Favorite changes go to native code through the inherited ref.
 */
package com.calvalio.droid.shared.model.cpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NearbySimpleItems extends NearbyService {
    private static final long serialVersionUID = -8023016712332356443L;
    private String name;
    private String logoImageName;
    private List<MapLayerPlacemark> placemarks = new ArrayList<>();
    private int currentPlacemarkIndex = 0;
    private int sharingSystemId;
    private String[] accessibilityLabels;
    private String rightAction;

    public NearbySimpleItems() {
        super();
    }

    public NearbySimpleItems(long ref, long idRef, boolean favorite, int cellHeight, Colors color, Colors bottomGlossColor, Colors textColor, Colors backgroundColor, Colors foregroundColor, Colors foregroundDetailColor, boolean useWhiteTextColor, String title, String icon, MapLayerPlacemark[] placemarks, int sharingSystemId, boolean loading, String[] accessibilityLabels, String rightAction, int distance) {
        super(ref, idRef, favorite, cellHeight, color, bottomGlossColor, textColor, foregroundColor, foregroundDetailColor, useWhiteTextColor, loading, backgroundColor, distance);

        // placemarks must be non-null; its elements are copied into the list, so the array itself
        // is not kept.
        Collections.addAll(this.placemarks, placemarks);
        currentPlacemarkIndex = 0;
        name = title;
        logoImageName = icon;
        this.currentPlacemarkIndex = 0;
        this.sharingSystemId = sharingSystemId;
        this.accessibilityLabels = accessibilityLabels;
        this.rightAction = rightAction;
    }

    @Override
    protected void finalize() {
        // Delegates so NearbyService still releases the native ref.
        super.finalize();
    }

    public MapLayerPlacemark getCurrentPlacemark() {
        if (currentPlacemarkIndex < 0) {
            return null;
        }

        // Resets the stored index, so a later getCurrentPlacemarkIndex reports 0; e.g. with three
        // placemarks, index 3 becomes 0 and the first is returned.
        if (currentPlacemarkIndex >= placemarks.size()) {
            currentPlacemarkIndex = 0;
        }
        return placemarks.size() > 0 ? placemarks.get(currentPlacemarkIndex) : null;
    }

    public int getCurrentPlacemarkIndex() {
        return currentPlacemarkIndex;
    }

    public void setCurrentPlacemarkIndex(int currentPlacemarkIndex) {
        this.currentPlacemarkIndex = currentPlacemarkIndex;
    }

    public String getLogoImageName() {
        return logoImageName;
    }

    public List<MapLayerPlacemark> getPlacemarks() {
        // Returns the live list; changes made through it affect this row and its equals.
        return placemarks;
    }

    public String getName() {
        return name;
    }

    public int getSharingSystemId() {
        return sharingSystemId;
    }

    public String getCurrentAccessibilityLabel() {
        // Uses the label at the current index when one exists, else the row name; e.g. two labels
        // and index 2 fall back to getName.
        if (accessibilityLabels != null && currentPlacemarkIndex >= 0 && accessibilityLabels.length > currentPlacemarkIndex) {
            return accessibilityLabels[currentPlacemarkIndex];
        }

        return getName();
    }

    public String getRightAction() {
        return rightAction;
    }

    @Override
    public void setFavorite(boolean favorite) {
        setFavorite(get_ref(), favorite);
        super.setFavorite(favorite);
    }

    private native void setFavorite(long ref, boolean favorite);

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NearbySimpleItems that = (NearbySimpleItems) o;

        // Name and logo are ignored; placemarks are compared in order with their own equals.
        return sharingSystemId == that.sharingSystemId && Objects.equals(placemarks, that.placemarks) && Arrays.equals(accessibilityLabels, that.accessibilityLabels) && Objects.equals(rightAction, that.rightAction);
    }

    @Override
    public int hashCode() {
        // Uses only sharingSystemId, which equal objects share, so it agrees with equals.
        return 31 + sharingSystemId;
    }
}
