package com.belsavik.justride.sdk.error.constants;

/**
 * Codes of errors that the user service of the back end reports (domain "UserServiceError").
 */
public final class UserServiceErrorConstants {
    public static final Integer CODE_BLOCKED = 403;

    private UserServiceErrorConstants() {
    }
}
