package com.belsavik.justride.sdk.internal.models.storedvalue;

/**
 * The account service's answer to a balance request.
 */
public class StoredValueBalanceResponse {

    private StoredValuePots pots;
    private String healthStatus;

    public StoredValuePots getPots() {
        return pots;
    }

    public String getHealthStatus() {
        return healthStatus;
    }
}
