package com.belsavik.justride.sdk.internal.models.purchase;

import com.belsavik.justride.sdk.models.account.LoginStatus;

/**
 * What a payment needs once it is checked: the finalised order, who pays, and the device's app id.
 */
public class PaymentVariables {

    private final FinalisedOrderInternal finalisedOrderInternal;
    private final LoginStatus loginStatus;
    private final String appId;

    public PaymentVariables(final FinalisedOrderInternal finalisedOrderInternal, final LoginStatus loginStatus, final String appId) {
        this.finalisedOrderInternal = finalisedOrderInternal;
        this.loginStatus = loginStatus;
        this.appId = appId;
    }

    public FinalisedOrderInternal getFinalisedOrderInternal() {
        return finalisedOrderInternal;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public String getAppId() {
        return appId;
    }
}
