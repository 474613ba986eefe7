package com.belsavik.justride.sdk.models.storedvalue;

/**
 * The rider's stored value account: its balance and the service's health status for it.
 */
public class StoredValueInfo {

    private final com.belsavik.justride.sdk.models.common.Money balance;
    private final String healthStatus;

    public StoredValueInfo(
            final com.belsavik.justride.sdk.models.common.Money balance,
            final String healthStatus) {
        this.balance = balance;
        this.healthStatus = healthStatus;
    }

    public com.belsavik.justride.sdk.models.common.Money getBalance() {
        return balance;
    }

    public String getHealthStatus() {
        return healthStatus;
    }
}
