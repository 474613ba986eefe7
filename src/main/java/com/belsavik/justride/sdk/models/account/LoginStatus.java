/*
 * Records whether a user is logged in, deriving the flag from whether a UserAccount was supplied.
 */
package com.belsavik.justride.sdk.models.account;

import java.util.Objects;

/**
 * The result of a call to check the login status of the SDK.
 */
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class LoginStatus {

    // Equivalent to a logged out UserAccount
    public static final UserAccount LOGGED_OUT_USER_ACCOUNT = null;

    private final UserAccount userAccount;
    private final boolean loggedIn;

    public LoginStatus(UserAccount userAccount) {
        this.userAccount = userAccount;
        // The flag is fixed at construction. Passing LOGGED_OUT_USER_ACCOUNT, which is null, gives
        // loggedIn false, and any account gives true.
        this.loggedIn = (userAccount != null);
    }

    public UserAccount getUserAccount() {
        return userAccount;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LoginStatus that = (LoginStatus) o;
        // Both the flag and the account are compared, and Objects.equals lets two logged-out
        // statuses with null accounts match.
        return loggedIn == that.loggedIn
                && Objects.equals(userAccount, that.userAccount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userAccount, loggedIn);
    }
}
