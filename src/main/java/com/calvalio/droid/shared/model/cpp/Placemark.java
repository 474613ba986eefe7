/*
 * Models a place (name, coordinates, address parts, favorite type and location type) and turns it
 * into titles, subtitles, Location objects and a directions URI. A place can be filled by the
 * native layer, by Gson through the annotated field names, from an Android geocoder Address, or
 * from a Bundle entry. Instances built with a nonzero ref hold a handle that finalize passes to
 * FinalizeDispatcher, while copies and deserialized objects hold 0. Enum values live as ordinals
 * in int fields and are decoded with values()[...], so the declaration order of FavoriteType and
 * LocationType is part of the stored data. equals and hashCode use the same identity fields.
 */
package com.calvalio.droid.shared.model.cpp;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.droid.shared.util.FinalizeDispatcher;
import com.calvalio.droid.shared.util.LocationUtils;

import com.calvalio.CAL.R;

import java.io.Serializable;

public class Placemark implements Serializable {
    /**
     * Prefix that getDirectionToUri completes with "name@lat,lng"; its from value is the same
     * "myl" token as MY_LOCATION, which createPlacemark treats as the current location.
     */
    public static final String DIRECTIONS_URI = "transit://directions?from=myl&to=";
    public static final String MY_LOCATION = "myl";
    private static final long serialVersionUID = 1150160672165797348L;
    private String address;
    private String country;
    @com.google.gson.annotations.SerializedName("country_code")
    private String countryCode;
    /**
     * Has no Gson name and is not passed by any constructor, so only setCurrentFavoriteName fills
     * it; when non-empty it wins over favoriteName and name in getTitle.
     */
    private String currentFavoriteName;
    @com.google.gson.annotations.SerializedName("favorite_name")
    private String favoriteName;

    @com.google.gson.annotations.SerializedName("firestore_id")
    private String firestoreId = "";
    @com.google.gson.annotations.SerializedName("google_reference")
    private String googleReference;
    private String image;
    private String locality;
    /**
     * Coordinates stay 0 until set; getSubtitle treats a 0 as having no coordinates, and
     * hasValidCoordinates treats 0 and -1 as unset.
     */
    @com.google.gson.annotations.SerializedName("lat")
    private double latitude;
    @com.google.gson.annotations.SerializedName("lng")
    private double longitude;
    private String name = "";
    private String region;

    private float matchProbability;

    @com.google.gson.annotations.SerializedName("missing_favorite_accessibility_label")
    private String missingFavoriteAccessibilityLabel;

    @com.google.gson.annotations.SerializedName("saved_with_royale")
    private boolean savedWithRoyale = false;

    /**
     * Has no Gson name and is not carried over by the copy constructor; only setStopSuggestion
     * changes it.
     */
    private boolean stopSuggestion;

    /**
     * feedId and routeId hold -1 when no value was supplied.
     */
    @com.google.gson.annotations.SerializedName("feed_id")
    private int feedId = -1;

    @com.google.gson.annotations.SerializedName("global_route_id")
    private int routeId = -1;

    /**
     * The default 0 decodes to FavoriteType.NONE; a value outside the enum's range makes
     * getFavoriteType throw ArrayIndexOutOfBoundsException, and the same holds for
     * missingFavoriteTypeInt.
     */
    @com.google.gson.annotations.SerializedName("favorite_type")
    private int favoriteTypeInt = 0;

    @com.google.gson.annotations.SerializedName("missing_favorite_type")
    private int missingFavoriteTypeInt = 0;

    /**
     * The default 0 decodes to LocationType.SEARCH.
     */
    @com.google.gson.annotations.SerializedName("location_type")
    private int locationTypeInt = 0;

    /**
     * Stays -1 until set; the full constructor assigns it through setEventStartTime.
     */
    @com.google.gson.annotations.SerializedName("timestamp_ms")
    private long eventStartTime = -0x1;

    @com.google.gson.annotations.SerializedName("sub_locality")
    private String subLocality;

    @com.google.gson.annotations.SerializedName("date")
    private long date;

    @com.google.gson.annotations.SerializedName("is_stop_code_match")
    private boolean matchStopCode = false;

    // Native handle, released in finalize()
    private transient long ref;

    @com.google.gson.annotations.SerializedName("stop_code")
    private String stopCode;

    private boolean useAllRouteImage = false;

    /**
     * Used by createPlacemark; name and firestoreId start as empty strings and the coordinates at
     * 0.
     */
    public Placemark() {
    }

    public Placemark(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Placemark(String name, double latitude, double longitude) {
        this(latitude, longitude);
        this.name = name;
    }

    public Placemark(String name, double latitude, double longitude, int favoriteTypeInt, int locationTypeInt) {
        this(latitude, longitude);
        this.name = name;
        this.favoriteTypeInt = favoriteTypeInt;
        this.locationTypeInt = locationTypeInt;
    }

    /**
     * Leaves both coordinates at 0, so hasValidCoordinates returns false until they are set.
     */
    public Placemark(LocationType locationType, String name) {
        this.locationTypeInt = locationType.ordinal();
        this.name = name;
    }

    /**
     * Copies through the full constructor with ref 0, so the copy owns no native handle and its
     * finalize releases nothing. Fields absent from that parameter list (currentFavoriteName,
     * googleReference, stopSuggestion and date) keep their defaults in the copy.
     */
    public Placemark(Placemark placemark) {
        this(
            0, placemark.firestoreId, placemark.name, placemark.favoriteName, placemark.address, placemark.locality,
            placemark.subLocality, placemark.country, placemark.countryCode, placemark.region, placemark.latitude,
            placemark.longitude, placemark.feedId, placemark.routeId, placemark.matchProbability, placemark.useAllRouteImage,
            placemark.image, placemark.locationTypeInt, placemark.favoriteTypeInt, placemark.missingFavoriteTypeInt,
            placemark.missingFavoriteAccessibilityLabel, placemark.matchStopCode, placemark.stopCode, placemark.eventStartTime,
            placemark.savedWithRoyale
        );

        this.eventStartTime = placemark.eventStartTime;
    }

    /**
     * ref is the handle this instance owns and passes to FinalizeDispatcher when finalized; id is
     * stored as firestoreId and may be null here, unlike the "" default.
     */
    public Placemark(
        long ref,
        String id,
        String name,
        String favoriteName,
        String address,
        String locality,
        String subLocality,
        String country,
        String countryCode,
        String region,
        double latitude,
        double longitude,
        int feedId,
        int routeId,
        float matchProbability,
        boolean useAllRouteImage,
        String image,
        int locationTypeInt,
        int favoriteTypeInt,
        int missingFavoriteTypeInt,
        String missingFavoriteAccessibilityLabel,
        boolean matchStopCode,
        String stopCode,
        long eventStartTime,
        boolean savedWithRoyale
    ) {
        this.ref = ref;

        this.firestoreId = id;

        this.name = name;
        this.favoriteName = favoriteName;
        this.latitude = latitude;
        this.longitude = longitude;

        this.address = address;
        this.locality = locality;
        this.subLocality = subLocality;
        this.country = country;
        this.countryCode = countryCode;
        this.region = region;

        this.feedId = feedId;
        this.routeId = routeId;
        this.matchProbability = matchProbability;
        this.useAllRouteImage = useAllRouteImage;
        this.image = image;

        this.locationTypeInt = locationTypeInt;
        this.favoriteTypeInt = favoriteTypeInt;
        this.missingFavoriteTypeInt = missingFavoriteTypeInt;
        this.missingFavoriteAccessibilityLabel = missingFavoriteAccessibilityLabel;

        this.matchStopCode = matchStopCode;
        this.stopCode = stopCode;
        this.savedWithRoyale = savedWithRoyale;

        this.setEventStartTime(eventStartTime);
    }

    /**
     * Reads the placemark stored under key name in a Bundle, either as a string or as a serialized
     * Placemark; a null bundle, a missing key or a value of any other type gives null. The
     * placemark argument is returned only for the "myl" string; otherwise it is replaced.
     */
    public static Placemark createPlacemark(Bundle bundle, String name, Placemark placemark) {
        if (bundle == null) {
            return null;
        }

        if (!bundle.containsKey(name)) {
            return null;
        }

        if (bundle.get(name) instanceof String) {
            String placemarkString = bundle.getString(name);
            if (placemarkString == null) {
                placemark = null;
            } else if (!"myl".equals(placemarkString)) {
                // Format: "name@lat,lng" or "lat,lng"
                String[] split = placemarkString.split("@");
                placemark = new Placemark();
                if (split.length > 1) {
                    placemark.setName(split[0]);
                    placemarkString = split[split.length - 1];
                } else {
                    placemark.setName(placemarkString);
                }

                split = placemarkString.split(",");
                // Exactly one comma is required: "45.5,-73.6" passes, while "45.5" or "1,2,3"
                // returns null.
                if (split.length != 2) {
                    return null;
                }

                // An unparsable half returns null and drops the partly filled placemark.
                try {
                    placemark.setLatitude(Double.parseDouble(split[0]));
                    placemark.setLongitude(Double.parseDouble(split[1]));
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
            // For "myl" this returns the caller's placemark unchanged, so the caller supplies what
            // the current location resolves to; a null string gives null.
            return placemark;
        }

        // A non-string value must be a serialized Placemark; anything else yields null.
        boolean instance = bundle.getSerializable(name) instanceof Placemark;
        if (!instance) {
            return null;
        }

        return (Placemark) bundle.getSerializable(name);
    }

    /**
     * Straight-line distance in meters from android.location.Location.distanceTo, built from both
     * coordinate pairs; a null argument gives 0, the same as a zero distance.
     */
    public double distanceTo(Placemark placemark) {
        if (placemark != null) {
            return this.getLocation().distanceTo(placemark.getLocation());
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Placemark)) {
            return false;
        }

        Placemark other = (Placemark) o;

        String thisFirestoreId = this.firestoreId;
        if (thisFirestoreId != null ? !thisFirestoreId.equals(other.firestoreId) : other.firestoreId != null) {
            return false;
        }

        String thisName = this.name;
        if (thisName != null ? !thisName.equals(other.name) : other.name != null) {
            return false;
        }

        String thisFavoriteName = this.favoriteName;
        if (thisFavoriteName != null ? !thisFavoriteName.equals(other.favoriteName) : other.favoriteName != null) {
            return false;
        }

        String thisCurrentFavoriteName = this.currentFavoriteName;
        if (thisCurrentFavoriteName != null ? !thisCurrentFavoriteName.equals(other.currentFavoriteName) : other.currentFavoriteName != null) {
            return false;
        }

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits values that hashCode uses.
        if (Double.compare(this.latitude, other.latitude) != 0) {
            return false;
        }

        if (Double.compare(this.longitude, other.longitude) != 0) {
            return false;
        }

        String thisGoogleRef = this.googleReference;
        if (thisGoogleRef != null ? !thisGoogleRef.equals(other.googleReference) : other.googleReference != null) {
            return false;
        }
        if (this.favoriteTypeInt != other.favoriteTypeInt) {
            return false;
        }

        if (this.missingFavoriteTypeInt != other.missingFavoriteTypeInt) {
            return false;
        }

        return this.locationTypeInt == other.locationTypeInt;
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

    public String getAddress() {
        return this.address;
    }

    public String getCountry() {
        return this.country;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public String getCurrentFavoriteName() {
        return this.currentFavoriteName;
    }

    public String getDirectionToUri() {
        String name = "";
        if (!TextUtils.isEmpty(this.favoriteName)) {
            name = this.favoriteName;
        } else if (!TextUtils.isEmpty(this.name)) {
            name = this.name;
        }

        return DIRECTIONS_URI + name + "@" + this.latitude + "," + this.longitude;
    }

    public long getEventStartTime() {
        return this.eventStartTime;
    }

    public String getFavoriteName() {
        return this.favoriteName;
    }

    public FavoriteType getFavoriteType() {
        return FavoriteType.values()[this.favoriteTypeInt];
    }

    public int getFeedId() {
        return this.feedId;
    }

    public String getFirestoreId() {
        return this.firestoreId;
    }

    public String getGoogleReference() {
        return this.googleReference;
    }

    public String getImage() {
        return this.image;
    }

    public LatLng getLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }

    public double getLatitude() {
        return this.latitude;
    }

    public String getLocality() {
        return this.locality;
    }

    /**
     * Builds a new Location on each call, with provider name "Transit" and only latitude and
     * longitude set.
     */
    public Location getLocation() {
        Location location = new Location("Transit");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);

        return location;
    }

    public LocationType getLocationType() {
        // Throws ArrayIndexOutOfBoundsException if locationTypeInt is not a valid LocationType
        // ordinal.
        return LocationType.values()[this.locationTypeInt];
    }

    public double getLongitude() {
        return this.longitude;
    }

    public float getMatchProbability() {
        return this.matchProbability;
    }

    public String getMissingFavoriteAccessibilityLabel() {
        return this.missingFavoriteAccessibilityLabel;
    }

    public FavoriteType getMissingFavoriteType() {
        return FavoriteType.values()[this.missingFavoriteTypeInt];
    }

    public String getName() {
        return this.name;
    }

    public String getRegion() {
        return this.region;
    }

    public int getRouteId() {
        return this.routeId;
    }

    public String getStopCode() {
        return this.stopCode;
    }

    public String getSubLocality() {
        return this.subLocality;
    }

    /**
     * Picks one line of secondary text in three stages: a nearby-place choice, then a region
     * fallback, then the bare address. REAL and CLIPBOARD placemarks return address as is, which
     * may be null.
     */
    public CharSequence getSubtitle(LatLng userLatlng) {
        double distance = 0;
        // A 0 latitude or longitude skips the distance lookup and keeps distance at 0, so such
        // places always count as nearby below.
        if (this.latitude != 0 && this.longitude != 0) {
            distance = LocationUtils.distanceBetween(this.getLatLng(), userLatlng);
        }

        if (this.getLocationType() == LocationType.REAL || this.getLocationType() == LocationType.CLIPBOARD) {
            return this.address;
        }

        StringBuilder subtitleStringBuilder = new StringBuilder();
        // Nearby choice: a favorite's address, else an address that differs from name, else
        // subLocality, else locality unless name already contains it. For example, name and
        // address "Main St" with no subLocality and locality "Springfield" give "Springfield".
        if (distance < 20000) {
            if (this.getFavoriteType() != FavoriteType.NONE && this.address != null) {
                subtitleStringBuilder.append(this.address);
            } else if (this.address != null && !this.address.equals(this.name)) {
                subtitleStringBuilder.append(this.address);
            } else if (this.subLocality != null && !this.subLocality.isEmpty()) {
                subtitleStringBuilder.append(this.subLocality);
            } else if (this.locality != null && !this.locality.isEmpty()) {
                if (!this.name.contains(this.locality)) {
                    subtitleStringBuilder.append(this.locality);
                }
            }
        }

        // Applies when the nearby stage produced nothing or the place is 20000 or more away. It
        // uses "locality, countryCode" when both locality and address are non-empty, otherwise
        // "region, country" or just the country.
        if (subtitleStringBuilder.length() == 0) {
            if (this.locality != null && !this.locality.isEmpty() && this.address != null && !this.address.isEmpty()) {
                subtitleStringBuilder.append(this.locality);
                if (this.countryCode != null && !this.countryCode.isEmpty()) {
                    if (subtitleStringBuilder.length() > 0) {
                        subtitleStringBuilder.append(", ");
                    }
                    subtitleStringBuilder.append(this.countryCode);
                }
            } else if (this.country != null && !this.country.isEmpty()) {
                if (this.region != null && !this.region.isEmpty()) {
                    subtitleStringBuilder.append(this.region);
                    subtitleStringBuilder.append(", ");
                }
                subtitleStringBuilder.append(this.country);
            }
        }

        // Falls back to the address itself; if even that is missing, an empty string is returned.
        if (subtitleStringBuilder.length() == 0 && this.address != null && !this.address.isEmpty()) {
            subtitleStringBuilder.append(this.address);
        }

        return subtitleStringBuilder.toString();
    }

    /**
     * Empty strings count as missing for the two favorite names, but name is returned even when it
     * is null or empty.
     */
    public String getTitle() {
        if (!TextUtils.isEmpty(this.currentFavoriteName)) {
            return this.currentFavoriteName;
        } else if (!TextUtils.isEmpty(favoriteName)) {
            return favoriteName;
        } else {
            return name;
        }
    }

    public long get_ref() {
        return this.ref;
    }

    /**
     * True when latitude is neither 0 nor -1; otherwise longitude alone decides. For example, (0,
     * 5) is valid, while (0, -1) and (-1, 0) are not.
     */
    public boolean hasValidCoordinates() {
        if (this.latitude != 0 && this.latitude != -1) {
            return true;
        }

        return this.longitude != 0 && this.longitude != -1;
    }

    /**
     * Folds the same fields equals compares, in the same order, with a multiplier of 31. Each
     * double goes through doubleToLongBits and is folded to an int by xoring its high and low
     * halves, so equal placemarks always hash alike.
     */
    @Override
    public int hashCode() {
        // firestoreId starts as "", but setFirestoreId and the full constructor can store null.
        int hash = (firestoreId != null ? firestoreId.hashCode() : 0) + 31;
        String name = this.name;
        hash *= 31;
        hash += (name != null ? name.hashCode() : 0);
        hash *= 31;

        String favoriteName = this.favoriteName;
        hash += (favoriteName != null ? favoriteName.hashCode() : 0);
        hash *= 31;

        String currentFavoriteName = this.currentFavoriteName;
        hash += (currentFavoriteName != null ? currentFavoriteName.hashCode() : 0);

        long latDouble = Double.doubleToLongBits(this.latitude);
        hash *= 31;
        hash += (int) (latDouble ^ (latDouble >>> 32));

        long lngDouble = Double.doubleToLongBits(this.longitude);
        hash *= 31;
        hash += (int) (lngDouble ^ (lngDouble >>> 32));

        String googleReference = this.googleReference;
        hash *= 31;
        hash += googleReference != null ? googleReference.hashCode() : 0;

        hash *= 31;
        hash += this.favoriteTypeInt;

        hash *= 31;
        hash += this.missingFavoriteTypeInt;

        hash *= 31;
        hash += this.locationTypeInt;

        return hash;
    }

    public boolean isMatchStopCode() {
        return this.matchStopCode;
    }

    public boolean isStopSuggestion() {
        return this.stopSuggestion;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrentFavoriteName(String currentFavoriteName) {
        this.currentFavoriteName = currentFavoriteName;
    }

    public void setEventStartTime(long eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public void setFavoriteName(String name) {
        this.favoriteName = name;
    }

    public void setFavoriteType(FavoriteType favoriteType) {
        this.favoriteTypeInt = favoriteType.ordinal();
    }

    public void setFirestoreId(String reference) {
        this.firestoreId = reference;
    }

    public void setGoogleReference(String reference) {
        this.googleReference = reference;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setLocationType(LocationType locationType) {
        this.locationTypeInt = locationType.ordinal();
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMatchProbability(float matchProbability) {
        this.matchProbability = matchProbability;
    }

    public void setMissingFavoriteType(FavoriteType favoriteType) {
        this.missingFavoriteTypeInt = favoriteType.ordinal();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStopSuggestion(boolean stopSuggestion) {
        this.stopSuggestion = stopSuggestion;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    /**
     * Overwrites coordinates and place fields from a geocoder Address; a null argument changes
     * nothing. The name joins subThoroughfare and thoroughfare with a space, so "12" and "Main St"
     * give "12 Main St". When both are null, name and address fall back to the locality, which may
     * itself be null.
     */
    public void updatePlacemarkFromAddress(Address addressResponse) {
        if (addressResponse == null) {
            return;
        }

        this.setLatitude(addressResponse.getLatitude());
        this.setLongitude(addressResponse.getLongitude());

        String addressName = "";
        if (addressResponse.getSubThoroughfare() != null) {
            addressName += addressResponse.getSubThoroughfare();
        }

        if (addressResponse.getThoroughfare() != null) {
            if (addressName.length() > 0) {
                addressName += " ";
            }
            addressName += addressResponse.getThoroughfare();
        }

        if (addressName.isEmpty()) {
            this.setName(addressResponse.getLocality());
            this.setAddress(addressResponse.getLocality());
        } else {
            this.setName(addressName);
            this.setAddress(addressName);
        }

        // region comes from the Address admin area; each of these fields is set even when the
        // Address value is null, replacing any earlier value.
        this.setLocality(addressResponse.getLocality());
        this.setSubLocality(addressResponse.getSubLocality());
        this.setCountry(addressResponse.getCountryName());
        this.setCountryCode(addressResponse.getCountryCode());
        this.setRegion(addressResponse.getAdminArea());
    }

    /**
     * Changes this instance and returns it for chaining; no copy is made.
     */
    public Placemark withLocationType(LocationType locationType) {
        this.locationTypeInt = locationType.ordinal();
        return this;
    }

    /**
     * Each constant carries a priority, a drawable resource id and an icon name; NONE has icon id
     * 0 and, as ordinal 0, is the default for both favorite int fields.
     */
    public enum FavoriteType {
        NONE(110, 0, "direction_arrow"),
        HOME(10, R.drawable.favoriteHome, "suggestion-favorite-1"),
        WORK(20, R.drawable.favoriteWork, "suggestion-favorite-2"),
        School(30, R.drawable.favoriteSchool, "suggestion-favorite-3"),
        Gym(40, R.drawable.favoriteGym, "suggestion-favorite-4"),
        Worship(50, R.drawable.favoriteWorship, "suggestion-favorite-5"),
        Couch(60, R.drawable.favoriteCouch, "suggestion-favorite-6"),
        Star(70, R.drawable.favoriteStar, "suggestion-favorite-7"),
        Heart(80, R.drawable.favoriteHeart, "suggestion-favorite-8"),
        Burger(90, R.drawable.favoriteBurger, "suggestion-favorite-9"),
        Bear(100, R.drawable.favoriteBear, "suggestion-favorite-10"),
        JavaCup(110, R.drawable.favoriteJavaCup, "suggestion-favorite-11"),
        PineTree(120, R.drawable.favoritePineTree, "suggestion-favorite-12"),
        Martini(130, R.drawable.favoriteMartini, "suggestion-favorite-13"),
        Dairy(140, R.drawable.favoriteDairy, "suggestion-favorite-14"),
        Basket(150, R.drawable.favoriteBasket, "suggestion-favorite-15"),
        Restaurant(160, R.drawable.favoriteRestaurant, "suggestion-favorite-16"),
        Petshop(170, R.drawable.favoritePetshop, "suggestion-favorite-17"),
        Castle(180, R.drawable.favoriteCastle, "suggestion-favorite-18"),
        Decoration(190, R.drawable.favoriteDecoration, "suggestion-favorite-19"),
        Music(200, R.drawable.favoriteMusic, "suggestion-favorite-20"),
        Arena(210, R.drawable.favoriteArena, "suggestion-favorite-21"),
        Trophy(220, R.drawable.favoriteTrophy, "suggestion-favorite-22"),
        Key(230, R.drawable.favoriteKey, "suggestion-favorite-23");

        private final int iconId;
        private final String iconName;
        private final int priority;

        FavoriteType(int priority, int iconId, String iconName) {
            this.priority = priority;
            this.iconId = iconId;
            this.iconName = iconName;
        }

        public int getIconId() {
            return this.iconId;
        }

        public String getIconName() {
            return this.iconName;
        }

        /**
         * Returns a string resource id only for HOME, WORK and Star; every other constant gives 0,
         * meaning there is no label resource.
         */
        public int getName() {
            if (this == FavoriteType.HOME) {
                return R.string.favoriteHome;
            } else if (this == FavoriteType.Star) {
                return R.string.favoriteStar;
            } else if (this == FavoriteType.WORK) {
                return R.string.favoriteWork;
            }

            return 0;
        }

        public int getPriority() {
            return this.priority;
        }
    }

    /**
     * SEARCH, as ordinal 0, is the default; getSubtitle gives REAL and CLIPBOARD their raw
     * address.
     */
    public enum LocationType {
        SEARCH,
        REAL,
        SIMULATED,
        CONTACT,
        RECENT,
        START,
        END,

        CLIPBOARD,
        CALENDAR,

        SEARCH_PLACEHOLDER,
        UNKNOWN,
        FAVORITE;
    }
}
