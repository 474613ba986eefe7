/*
 * Pairs an app id with an account id as a value object whose equality and hash code both use the
 * two ids.
 */
package com.belsavik.justride.sdk.models.purchase;

import java.util.Objects;

public class UserIdentity {

    private final String appId;
    private final String accountId;

    public UserIdentity(String appId, String accountId) {
        this.appId = appId;
        this.accountId = accountId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final UserIdentity that = (UserIdentity) obj;
        // Objects.equals lets either id be null; two identities whose ids are both null compare
        // equal.
        return Objects.equals(appId, that.appId)
                && Objects.equals(accountId, that.accountId);
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, accountId);
    }
}
