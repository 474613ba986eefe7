/*
 * Carries a ride-rating notification: ride id, sharing system identifier, whether to prompt for a
 * rating and a tip, the product and the driver, read from snake_case JSON keys through Gson. The
 * two flags are boxed so a missing JSON value stays null, and shouldRate and shouldTip treat null
 * as false.
 */
package com.calvalio.droid.shared.model.cpp;

import com.google.gson.annotations.SerializedName;

public class RideshareRatingNotificationPayload {
    @SerializedName("ride_id")
    private String rideId;

    @SerializedName("sharing_system_identifier")
    private SharingSystemIdentifier sharingSystemIdentifier;

    @SerializedName("should_rate")
    private Boolean shouldRate;

    @SerializedName("should_tip")
    private Boolean shouldTip;

    @SerializedName("product")
    private RideshareProduct product;

    @SerializedName("driver")
    private RideshareDriver driver;

    public RideshareRatingNotificationPayload(String sharingSystemIdentifier, boolean shouldRate, boolean shouldTip, RideshareProduct product, RideshareDriver driver) {
        // The identifier arrives as a JSON string; if parsing fails, fromJSON returns an
        // identifier with -1 ids instead of throwing.
        this.sharingSystemIdentifier = SharingSystemIdentifier.fromJSON(sharingSystemIdentifier);
        this.shouldRate = shouldRate;
        this.shouldTip = shouldTip;
        this.product = product;
        this.driver = driver;
    }

    public RideshareDriver getDriver() {
        return driver;
    }

    /**
     * Only Gson fills rideId; the constructor leaves it null.
     */
    public String getRideId() {
        return rideId;
    }

    public RideshareProduct getProduct() {
        return product;
    }

    public SharingSystemIdentifier getSharingSystemIdentifier() {
        return sharingSystemIdentifier;
    }

    public boolean shouldRate() {
        return shouldRate != null && shouldRate;
    }

    public boolean shouldTip() {
        return shouldTip != null && shouldTip;
    }
}
