/*
 * Holds a user's username, account id and email address, with the email getter falling back to the
 * username.
 */
package com.belsavik.justride.sdk.models.account;

import com.belsavik.justride.sdk.helpers.StringUtils;

import java.util.Objects;

/**
 * Holds the user information.
 */
public class UserAccount {
    private final String username;
    private final String accountId;
    private final String emailAddress;

    public UserAccount(String username, String accountId, String emailAddress) {
        this.username = username;
        this.accountId = accountId;
        this.emailAddress = emailAddress;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmailAddress() {
        // When StringUtils.isEmpty reports the stored email as empty, the username is returned
        // instead. For example, an empty email with username "rider1" yields "rider1".
        return StringUtils.isEmpty(emailAddress) ? username : emailAddress;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserAccount that = (UserAccount) o;
        // equals uses the stored emailAddress, not the fallback. So an account with an empty email
        // and one whose email equals its username are unequal, even though getEmailAddress returns
        // the same value for both.
        return username.equals(that.username)
                && accountId.equals(that.accountId)
                && Objects.equals(emailAddress, that.emailAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, accountId, emailAddress);
    }
}
