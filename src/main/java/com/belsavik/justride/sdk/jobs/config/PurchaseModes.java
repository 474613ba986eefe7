package com.belsavik.justride.sdk.jobs.config;

/**
 * How the brand lets riders pay: whether the SDK itself may take payments.
 */
public class PurchaseModes {

    private final boolean sdkPurchaseModeAvailable;

    public PurchaseModes(final boolean sdkPurchaseModeAvailable) {
        this.sdkPurchaseModeAvailable = sdkPurchaseModeAvailable;
    }

    public boolean isSDKPurchaseModeAvailable() {
        return sdkPurchaseModeAvailable;
    }
}
