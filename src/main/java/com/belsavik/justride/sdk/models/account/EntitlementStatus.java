/*
 * Three fixed states an entitlement can have.
 */
package com.belsavik.justride.sdk.models.account;

public enum EntitlementStatus {
    ACTIVE,
    CANCELLED,
    EXPIRED
}
