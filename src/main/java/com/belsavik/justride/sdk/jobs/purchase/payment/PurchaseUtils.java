package com.belsavik.justride.sdk.jobs.purchase.payment;

import com.belsavik.justride.sdk.models.account.LoginStatus;
import com.belsavik.justride.sdk.models.purchase.PurchaseOptions;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

final class PurchaseUtils {

    private PurchaseUtils() {
    }

    /**
     * @return the signed-in account's id, or null for a guest
     */
    static String getAccountIdNullSafe(final LoginStatus loginStatus) {
        return loginStatus != null && loginStatus.isLoggedIn() && loginStatus.getUserAccount() != null
                ? loginStatus.getUserAccount().getAccountId()
                : null;
    }

    /**
     * @return the purchase's effective date as ISO 8601 in UTC, or null to count from the purchase
     */
    static String getEffectivePurchaseDateUTC(final PurchaseOptions purchaseOptions) {
        if (purchaseOptions == null || purchaseOptions.getEffectivePurchaseDate() == null) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(purchaseOptions.getEffectivePurchaseDate());
    }
}
