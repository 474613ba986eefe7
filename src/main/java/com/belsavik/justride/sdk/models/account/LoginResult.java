/*
 * Two possible outcomes of a login attempt.
 */
package com.belsavik.justride.sdk.models.account;

public enum LoginResult {
    SUCCESS,
    FAILED_ACCOUNT_ASSIGNED_TO_ANOTHER_DEVICE
}
