/*
 * Decides whether one configurable rule for a map layer currently holds: an OS or library version
 * range, an installed app, sign-in, the ability to unlock or purchase, proximity, or connectivity.
 * A condition is built from JSON or from explicit values, and its arguments are kept as one
 * "|"-joined string that each check splits for itself. validate picks a check from the id, stores
 * the outcome in valid, flips it when inverted and returns it. Checks whose answer cannot change
 * while the app runs mark the condition static, so later validate calls return the stored result
 * without recomputing. Version ranges go through validateVersion and the nested TransitVersion,
 * which compares major, minor and patch in that order.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.data.js_package.JsPackageService;
import com.calvalio.droid.shared.layer.SharingLoginLayer;
import com.calvalio.droid.shared.model.stats.InstalledApp;
import com.calvalio.droid.shared.util.LocationUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapLayerCondition implements Serializable {
    private static final long serialVersionUID = 3802939794561733805L;
    /**
     * Lookup key for Condition.getByValue; a null or unknown id maps to NO_CONDITION.
     */
    protected String conditionId;
    protected boolean inverted;
    /**
     * Only consulted for NO_CONDITION, where it makes validate return true at once, bypassing
     * inversion and the stored result.
     */
    protected boolean passthrough;
    /**
     * Set by the individual checks; once true, validate skips evaluation entirely and returns
     * valid as stored.
     */
    protected boolean staticCondition = false;
    /**
     * Result of the last validate, already inverted where needed; false until validate first runs.
     */
    protected boolean valid = false;
    /**
     * Arguments joined with "|"; what each segment means depends on the check, and the first
     * segment is usually the expected value or a bound.
     */
    protected String args;

    public MapLayerCondition() {
    }

    /**
     * Missing keys fall back to the optString/optBoolean defaults, and the args array is joined
     * with "|", so ["com.a","com.b"] becomes "com.a|com.b"; an absent array gives "" rather than
     * null.
     */
    public MapLayerCondition(JSONObject json) {
        this.conditionId = json.optString("id");
        this.passthrough = json.optBoolean("passthrough");
        this.inverted = json.optBoolean("inverted");

        JSONArray array = json.optJSONArray("args");
        if (array == null) {
            this.args = "";
            return;
        }

        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0)
                builder.append("|");

            builder.append(array.optString(i));
        }

        this.args = builder.toString();
    }

    /**
     * Unlike the JSON constructor, args may be null here, and then every check except NO_CONDITION
     * yields false before inversion.
     */
    public MapLayerCondition(String conditionId, String args, boolean passthrough, boolean inverted) {
        this.conditionId = conditionId;
        this.passthrough = passthrough;
        this.inverted = inverted;
        this.args = args;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapLayerCondition)) return false;
        MapLayerCondition that = (MapLayerCondition) o;
        if (passthrough != that.passthrough) return false;
        if (conditionId != null ? !conditionId.equals(that.conditionId) : that.conditionId != null)
            return false;
        if (args != null ? !args.equals(that.args) : that.args != null)
            return false;
        return true;
    }

    public String getArgs() {
        return args;
    }

    @Override
    public int hashCode() {
        int result = 31 + (conditionId != null ? conditionId.hashCode() : 0);
        result = 31 * result + (args != null ? args.hashCode() : 0);
        result = 31 * result + (passthrough ? 1 : 0);
        return result;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * from and to are used only by NEAR_LOCATION, context by the app, online and library checks,
     * and the two layers by the sign-in, unlock and purchase checks. Because a static condition
     * returns its cached result, later calls on it ignore new arguments.
     */
    public boolean validate(final Context context, final LatLng from, final LatLng to, final SharingLoginLayer sharingLoginLayer, final MapLayer loginLayer) {
        if (this.staticCondition)
            return this.valid;

        // Matching is case-insensitive, so an id of "Online" selects CONDITION_ONLINE.
        final Condition condition = Condition.getByValue(conditionId);
        switch (condition) {
            case OPERATING_SYSTEM: {
                this.valid = validateOperatingSystem();
                break;
            }

            case APP_INSTALLED: {
                this.valid = validateAppInstalled(context);
                break;
            }

            case SIGNED_IN: {
                this.valid = validateSignedIn(sharingLoginLayer, loginLayer);
                break;
            }

            case TRANSIT_LIB_VERSION: {
                this.valid = validateTransitLibVersion(context);
                break;
            }

            case TRANSIT_APP_VERSION: {
                this.valid = validateTransitAppVersion();
                break;
            }

            case NEAR_LOCATION: {
                this.valid = validateNearLocation(from, to);
                break;
            }

            case CONDITION_ONLINE: {
                this.valid = validateOnline(context);
                break;
            }

            case CAN_UNLOCK: {
                this.valid = validateUnlock(sharingLoginLayer, loginLayer);
                break;
            }

            case CAN_PURCHASE: {
                this.valid = validatePurchase(sharingLoginLayer, loginLayer);
                break;
            }

            // Without passthrough, valid keeps its previous value, which is false on a new object,
            // and is then inverted below if requested.
            case NO_CONDITION:
            default: {
                if (this.passthrough)
                    return true;

                break;
            }
        }

        // The stored result is inverted too, so static conditions return it as is later on
        if (this.inverted)
            this.valid = !this.valid;

        return this.valid;
    }

    /**
     * Succeeds as soon as any listed package is installed, so "a|b" passes if either a or b is
     * present. A null context or args fails before staticCondition is touched.
     */
    protected boolean validateAppInstalled(final Context context) {
        if (context == null || this.args == null)
            return false;

        this.staticCondition = false;
        String[] packageNames = this.args.split("\\|");
        for (String i : packageNames) {
            if (InstalledApp.isInstalled(context, i))
                return true;
        }

        return false;
    }

    /**
     * Only the first segment is used, as a threshold that the distanceBetween result must be
     * strictly below. A missing endpoint or a non-numeric first segment gives false.
     */
    protected boolean validateNearLocation(final LatLng from, final LatLng to) {
        this.staticCondition = false;
        if (this.args == null)
            return false;

        String[] argList = this.args.split("\\|");
        if (from == null || to == null)
            return false;

        try {
            double radiusKm = Double.parseDouble(argList[0]);
            return LocationUtils.distanceBetween(from, to) < radiusKm;
        } catch (NumberFormatException e) {

        }

        return false;
    }

    protected boolean validateOnline(final Context context) {
        this.staticCondition = false;
        if (this.args == null || context == null)
            return false;

        String[] parts = this.args.split("\\|");
        boolean expectedStatus = false;
        // "".split yields one empty segment, so empty args expect the device to be online; "false"
        // expects it offline, and any text other than "true" also parses as false.
        if (parts.length > 0)
            expectedStatus = TextUtils.isEmpty(parts[0]) || Boolean.valueOf(parts[0]);

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the check passes whatever status was expected.
        if (cm == null)
            return true;

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return expectedStatus;

        return !expectedStatus;
    }

    /**
     * Expects args like "android|min|max". The "android" test is a substring match over the whole
     * string, and the bounds come from the second and third segments, where empty or "*" means
     * unbounded.
     */
    protected boolean validateOperatingSystem() {
        this.staticCondition = true;
        if (this.args == null)
            return false;


        if (!this.args.contains("android"))
            return false;

        String[] parts = this.args.split("\\|");
        String minVersion = parts.length > 1 ? parts[1] : null;
        String maxVersion = parts.length > 2 ? parts[2] : null;

        // Characters other than digits and dots are stripped, so "8.1.0" stays as it is. If
        // nothing is left, "999" is used, which clears any ordinary minimum.
        String deviceVersion = Build.VERSION.RELEASE;
        if (deviceVersion != null)
            deviceVersion = deviceVersion.replaceAll("[^\\.0-9]", "");
        else
            deviceVersion = "";

        if (deviceVersion.length() == 0)
            deviceVersion = "999";

        return validateVersion(deviceVersion, minVersion, maxVersion);
    }

    protected boolean validatePurchase(final SharingLoginLayer sharingLoginLayer, final MapLayer loginLayer) {
        if (this.args == null)
            return false;

        this.staticCondition = false;
        String[] parts = this.args.split("\\|");
        // Only a literal "true" (case-insensitive) expects purchasing to be possible. A login
        // layer that is not a JsPackageService counts as unable to purchase, so the check then
        // passes only when false was expected.
        boolean expectedPurchase = parts.length > 0 && Boolean.valueOf(parts[0]);

        if (sharingLoginLayer instanceof JsPackageService)
            return expectedPurchase == ((JsPackageService) sharingLoginLayer).canPurchase(loginLayer);

        return !expectedPurchase;
    }

    protected boolean validateSignedIn(final SharingLoginLayer sharingLoginLayer, final MapLayer loginLayer) {
        if (this.args == null)
            return false;

        this.staticCondition = false;
        String[] parts = this.args.split("\\|");
        // A missing login layer counts as signed out, so the check then passes only when sign-in
        // is not required.
        boolean loggedInRequired = parts.length > 0 && Boolean.valueOf(parts[0]);

        return sharingLoginLayer != null ? loggedInRequired == sharingLoginLayer.isSignedIn(loginLayer) : !loggedInRequired;
    }

    protected boolean validateTransitAppVersion() {
        this.staticCondition = true;
        if (this.args == null)
            return false;

        String[] parts = this.args.split("\\|");
        String minVersion = parts.length > 0 ? parts[0] : null;
        String maxVersion = parts.length > 1 ? parts[1] : null;

        // The version checked is this fixed string, so args "5.0|*" pass and args "6|*" fail.
        final String DEVICE_VERSION = "5.9.18";
        return validateVersion(DEVICE_VERSION, minVersion, maxVersion);
    }

    protected boolean validateTransitLibVersion(final Context context) {
        if (context == null || this.args == null)
            return false;

        this.staticCondition = true;
        // The integer library version becomes a one-part version, so 42 compares as 42.0.0 against
        // the "min|max" args.
        final String transitLibVersion = Integer.toString(TransitLib.getInstance(context).getTransitLibVersion());

        if (this.args == null)
            return false;

        String[] parts = this.args.split("\\|");
        String minVersion = parts.length > 0 ? parts[0] : null;
        String maxVersion = parts.length > 1 ? parts[1] : null;

        return validateVersion(transitLibVersion, minVersion, maxVersion);
    }

    protected boolean validateUnlock(final SharingLoginLayer loginLayer, final MapLayer loginLayer1) {
        if (this.args == null)
            return false;

        this.staticCondition = false;
        String[] parts = this.args.split("\\|");
        // Same rule as the purchase check: a layer that is not a JsPackageService counts as unable
        // to unlock.
        boolean expectedUnlock = parts.length > 0 && Boolean.valueOf(parts[0]);

        if (loginLayer instanceof JsPackageService)
            return expectedUnlock == ((JsPackageService) loginLayer).canUnlock(loginLayer1);

        return !expectedUnlock;
    }

    /**
     * Both bounds are inclusive, and an empty or "*" bound becomes 0.0.0 or all MAX_VALUE.
     * Example: device "11", v1 "8", v2 "*" gives 11.0.0, which is neither below 8.0.0 nor above
     * the maximum, so true; with v2 "10" it is above 10.0.0 and fails. Only deviceVersion is
     * stripped of other characters; the bounds are parsed as given.
     */
    protected boolean validateVersion(final String deviceVersion, final String v1, final String v2) {
        if (TextUtils.isEmpty(deviceVersion))
            return false;

        final String cleanDeviceVersion = deviceVersion.replaceAll("[^\\.0-9]", "");
        final TransitVersion ZERO = new TransitVersion(0, 0, 0);
        final TransitVersion NINES = new TransitVersion(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

        final TransitVersion currentVersion = new TransitVersion(cleanDeviceVersion);
        final TransitVersion minVersion = !TextUtils.isEmpty(v1) && !"*".equals(v1) ? new TransitVersion(v1) : ZERO;
        final TransitVersion maxVersion = !TextUtils.isEmpty(v2) && !"*".equals(v2) ? new TransitVersion(v2) : NINES;

        return !(currentVersion.isLowerThan(minVersion) || maxVersion.isLowerThan(currentVersion));
    }

    public enum Condition {
        OPERATING_SYSTEM("operating-system"),
        APP_INSTALLED("app-installed"),
        SIGNED_IN("signed-in"),
        TRANSIT_LIB_VERSION("transit-lib-version"),
        TRANSIT_APP_VERSION("transit-app-version"),
        NEAR_LOCATION("near-location"),
        CONDITION_ONLINE("online"),
        CAN_UNLOCK("can-unlock"),
        CAN_PURCHASE("can-purchase"),
        NO_CONDITION(null);

        private final String value;

        Condition(final String value) {
            this.value = value;
        }

        /**
         * Linear scan that skips NO_CONDITION's null value, so a null or unmatched input falls
         * through to NO_CONDITION.
         */
        public static Condition getByValue(final String value) {
            for (Condition i : values()) {
                if (i.value != null && i.value.equalsIgnoreCase(value))
                    return i;
            }

            return NO_CONDITION;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Three-part version; parts that are missing or not parsed stay 0.
     */
    protected static class TransitVersion {
        int major;
        int minor;
        int patch;

        protected TransitVersion(final int major, final int minor, final int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        /**
         * Parses dot-separated integers left to right. A non-numeric part stops parsing and leaves
         * it and the later parts 0, so "4.x.2" gives 4.0.0; parts beyond the third are ignored,
         * and empty input gives 0.0.0.
         */
        protected TransitVersion(final String version) {
            if (TextUtils.isEmpty(version))
                return;

            List<String> parts = Arrays.asList(version.split("\\."));
            try {
                if (parts.size() > 0)
                    this.major = Integer.parseInt(parts.get(0));

                if (parts.size() > 1)
                    this.minor = Integer.parseInt(parts.get(1));

                if (parts.size() > 2)
                    this.patch = Integer.parseInt(parts.get(2));

            } catch (NumberFormatException e) {
                // ignore
            }
        }

        protected boolean isLowerThan(final TransitVersion other) {
            // Compares major, then minor, then patch. Equal versions are not lower, which is what
            // makes the bounds in validateVersion inclusive.
            return this.major < other.major || (this.major == other.major && this.minor < other.minor) || (this.major == other.major && this.minor == other.minor && this.patch < other.patch);
        }

        @Override
        public String toString() {
            return this.major + "." + this.minor + "." + this.patch;
        }
    }
}
