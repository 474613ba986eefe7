/*
 * Holds a transit route row for nearby lists, mirrored from native objects: the native-side
 * constructor fills every field, stamps each direction with a route-scoped key, and keeps two
 * handles, the inherited ref and recipeRef. Favorite changes and direction switches call native
 * code through those handles, and changeDirection copies back only the new direction index and
 * direction array. finalize hands recipeRef to FinalizeDispatcher before the base class releases
 * ref. Equality adds route ID, direction index, real-time flag and directions to the base checks.
 */
package com.calvalio.droid.shared.model.cpp;

import android.graphics.Color;
import android.text.TextUtils;

import com.calvalio.droid.shared.util.FinalizeDispatcher;

import java.util.Arrays;
import java.util.Objects;

public class NearbyRoute extends NearbyService implements NearbyService.DirectionedService {
    private static final long serialVersionUID = -5241804888576883800L;

    protected String shortName;
    protected String boxedText;
    protected boolean smallText;
    protected String longName;
    protected String brand;
    protected RouteDirection[] directions;
    protected String imageLeft;
    protected String imageRight;
    protected String displayShortName;

    /**
     * Second native handle, passed to setCurrentItinerary; it is transient, so a deserialized or
     * default-constructed route holds 0 and finalize skips it.
     */
    private transient long recipeRef;
    /**
     * Stays -1, as feedID does, unless the full constructor sets it; it also prefixes each
     * direction's global index.
     */
    private int globalRouteID = -1;
    private int feedID = -1;
    private String networks = "";
    /**
     * Index into directions, read through getDirectionAtIndex, which tolerates values past the
     * end.
     */
    private int currentDirectionIndex = 0;

    private boolean hideInAllRoute;
    private boolean forceShowLeftImage;
    private boolean stopPattern;
    private String vehicleImage;
    private String timeZone;
    private boolean withAgencyRealTime;
    private PaywallLimitType paywallLimitType;

    public NearbyRoute() {
        this.recipeRef = 0;
    }

    /**
     * Builds a display-only route with white text in both Colors slots; shortName, directions and
     * both native handles are left unset, so getCurrentDirection returns null.
     */
    public NearbyRoute(Colors mColor, String shortName) {
        this.color = mColor;
        this.displayShortName = shortName;
        textColor = new Colors(Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"));
    }

    public NearbyRoute(long ref,
                       long recipeRef,
                       long idRef,
                       int gRouteID,
                       int iFeedID,
                       String inetworks,
                       String idisplayShortName,
                       String ilongName,
                       String ibranding,
                       RouteDirection[] idirections,
                       int iCurrentDirectionIndex,
                       Colors icolor,
                       Colors ibottomGlossColor,
                       Colors itextColor,
                       Colors iforegroundColor,
                       Colors iforegroundDetailColor,
                       String iimageLeft,
                       String iimageRight,
                       String ishortName,
                       String iboxedText,
                       String ivehicleImage,
                       boolean isfavorite,
                       boolean issmallText,
                       boolean ihideInAllRoute,
                       boolean iforceShowLeftImage,
                       String itimeZone,
                       boolean istopPattern,
                       boolean iwithAgencyRealTime,
                       Colors ibackgroundColor,
                       int idistance,
                       int ipaywallLimitType) {
        // cellHeight is fixed at 100 and loading at false; the white-text flag is true only when
        // the light text color equals 0xFFFFFFFF, opaque white in ARGB.
        super(ref,
                idRef,
                isfavorite,
                100,
                icolor,
                ibottomGlossColor,
                itextColor,
                iforegroundColor,
                iforegroundDetailColor,
                (itextColor.getLight() & 0xffffffff) == 0xffffffff,
                false,
                ibackgroundColor,
                idistance);

        this.recipeRef = recipeRef;
        globalRouteID = gRouteID;
        feedID = iFeedID;
        networks = inetworks;
        shortName = ishortName;
        displayShortName = idisplayShortName;
        boxedText = iboxedText;
        smallText = issmallText;
        hideInAllRoute = ihideInAllRoute;
        forceShowLeftImage = iforceShowLeftImage;
        longName = ilongName;
        brand = ibranding;
        stopPattern = istopPattern;
        currentDirectionIndex = iCurrentDirectionIndex;
        directions = idirections;
        // idirections must be non-null; each non-null entry gets the key globalRouteID|position,
        // e.g. route 42 yields 42|0 and 42|1, and null entries are skipped.
        for (int i = 0; i < directions.length; i++) {
            RouteDirection direction = directions[i];
            if (direction != null) {
                direction.setGlobalDirectionIndex(globalRouteID + "|" + i);
            }
        }
        imageLeft = iimageLeft;
        imageRight = iimageRight;
        vehicleImage = ivehicleImage;
        timeZone = itimeZone;
        withAgencyRealTime = iwithAgencyRealTime;
        // Ordinals outside 0..2 fall back to NONE, e.g. 7 gives NONE.
        paywallLimitType = PaywallLimitType.byOrdinal(ipaywallLimitType);

    }

    public String getTimeZone() {
        return timeZone;
    }

    @Override
    protected void finalize() {
        try {
            // Zeroing the handle after dispatch keeps a repeated finalize from releasing it twice;
            // the finally still lets NearbyService release ref if dispatch throws.
            if (recipeRef != 0) {
                FinalizeDispatcher.dispatchFinalize(recipeRef);
                recipeRef = 0;
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void setFavorite(boolean favorite) {
        // Updates the native object through ref first, then the Java-side flag that equals
        // compares.
        setFavorite(get_ref(), favorite);
        super.setFavorite(favorite);
    }

    public static native NearbyRoute fromCppRef(long handle);

    private native void setFavorite(long ref, boolean favorite);

    public static native NearbyRoute setCurrentItinerary(long handle, int index, long recipeRef);

    public String getBoxedText() {
        return boxedText;
    }

    public boolean isForceShowLeftImage() {
        return forceShowLeftImage;
    }

    public int getGlobalRouteID() {
        return globalRouteID;
    }

    public int getFeedID() {
        return feedID;
    }

    public String getNetworks() {
        return networks;
    }

    public String getDisplayShortName() {
        return displayShortName;
    }

    public boolean isSmallText() {
        return smallText;
    }

    public String getLongName() {
        return longName;
    }

    public String getBrand() {
        return brand;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    @Override
    public int getCurrentDirectionIndex() {
        return currentDirectionIndex;
    }

    public boolean isHideInAllRoute() {
        return hideInAllRoute;
    }

    @Override
    public RouteDirection[] getDirections() {
        return directions;
    }

    public void setDirections(RouteDirection[] directions) {
        this.directions = directions;
    }

    public RouteDirection getDirectionAtIndex(int index) {
        // Returns null for missing or empty directions and for -1; an index past the end falls
        // back to 0, e.g. index 5 with two directions gives directions[0]. Callers pass -1 or a
        // non-negative index.
        if (directions == null || directions.length == 0 || index == -1) return null;
        return directions[index >= directions.length ? 0 : index];
    }

    public RouteDirection getCurrentDirection() {
        return getDirectionAtIndex(currentDirectionIndex);
    }

    public String getShortName() {
        return shortName;
    }

    public String getImageLeft() {
        return imageLeft;
    }

    public String getImageRight() {
        return imageRight;
    }

    public boolean isStopPattern() {
        return stopPattern;
    }

    public boolean isWithAgencyRealTime() {
        return withAgencyRealTime;
    }

    public PaywallLimitType getPaywallLimitType() {
        return paywallLimitType;
    }

    public boolean showsBoxedText() {
        // True only when small text is on, there is a display short name, and at least one side
        // image name is non-empty; e.g. smallText with only imageRight set qualifies.
        return smallText && !TextUtils.isEmpty(displayShortName) && (!TextUtils.isEmpty(imageLeft) || !TextUtils.isEmpty(imageRight));
    }

    public Float getPaywallAlpha() {
        // Only PAYWALLED dims to 0.6; NONE, GRACEPERIOD and a null type all give full opacity.
        if (PaywallLimitType.PAYWALLED == getPaywallLimitType()) {
            return 0.6f;
        }
        return 1.0f;
    }

    public long get_recipeRef() {
        return recipeRef;
    }

    public boolean isShowingMultipleHeadsigns() {
        // Requires a current direction: with no directions, getCurrentDirection returns null and
        // this call throws NullPointerException.
        return getCurrentDirection().hasMultipleHeadsigns();
    }

    /**
     * Native code rebuilds the route for direction index. Only the index and directions are copied
     * back; colors, names and handles stay as they were. If native returns null, nothing changes.
     */
    public void changeDirection(int index) {
        NearbyRoute newRoute = setCurrentItinerary(super.get_ref(), index, get_recipeRef());
        if (newRoute != null) {
            this.currentDirectionIndex = newRoute.currentDirectionIndex;
            this.directions = newRoute.directions;
        }
    }

    public enum PaywallLimitType {
        NONE, GRACEPERIOD, PAYWALLED;

        public static PaywallLimitType byOrdinal(int ordinal) {
            if (ordinal >= 0 && ordinal < values().length) {
                return values()[ordinal];
            }
            return NONE;
        }
    }

    public enum AlertSubscriptionType {
        ALL_TIME, COMMUTE_HOURS, NEVER;

        public static AlertSubscriptionType byOrdinal(int ordinal) {
            // Ordinals outside 0..2 map to NEVER, e.g. -1 gives NEVER.
            if (ordinal >= 0 && ordinal < values().length) {
                return values()[ordinal];
            }
            return NEVER;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NearbyRoute that = (NearbyRoute) o;
        // Names, images, colors and paywall state are ignored; directions are compared element by
        // element with their own equals.
        return globalRouteID == that.globalRouteID &&
                currentDirectionIndex == that.currentDirectionIndex &&
                withAgencyRealTime == that.withAgencyRealTime &&
                Arrays.equals(directions, that.directions);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches the element-wise Arrays.equals above, so routes that compare
        // equal hash alike.
        return 31 * Objects.hash(
                super.hashCode(),
                globalRouteID,
                currentDirectionIndex,
                withAgencyRealTime
        ) + Arrays.hashCode(directions);
    }
}
