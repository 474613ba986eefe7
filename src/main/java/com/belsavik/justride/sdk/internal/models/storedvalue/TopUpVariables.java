/*
 * Groups the top-up info with the app id, account id and e-mail address so they travel together as
 * one immutable value; the constructor stores each argument as given.
 */
package com.belsavik.justride.sdk.internal.models.storedvalue;

/**
 * What a top-up payment needs once it is checked.
 */
public class TopUpVariables {

    /**
     * Held by reference, so its getter returns the same TopUpInfoInternal object that was passed
     * in.
     */
    private final TopUpInfoInternal topUpInfoInternal;
    private final String appId;
    private final String accountId;
    private final String emailAddress;

    public TopUpVariables(final TopUpInfoInternal topUpInfoInternal, final String appId,
                          final String accountId, final String emailAddress) {
        this.topUpInfoInternal = topUpInfoInternal;
        this.appId = appId;
        this.accountId = accountId;
        this.emailAddress = emailAddress;
    }

    public TopUpInfoInternal getTopUpInfoInternal() {
        return topUpInfoInternal;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
