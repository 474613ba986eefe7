/*
 * Builds a serializable snapshot of an active subscription entitlement from RevenueCat purchaser
 * info, using Gson field names for its JSON form. fromPurchaserInfo looks first for an active
 * "Royale" entitlement and falls back to an active "Royale_Equity" one. It returns null when
 * neither is active. Dates are stored as whole seconds since the epoch, and 0 stands for an
 * optional date that is absent.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.PurchaserInfo
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RoyaleStoreSubscriptionStatus(
    @SerializedName("product-identifier")
    val productIdentifier: String,
    @SerializedName("is-active")
    val isActive: Boolean,
    @SerializedName("is-set-to-auto-renew")
    val isSetToAutoRenew: Boolean,
    @SerializedName("subscription-period-type")
    val subscriptionPeriodType: Int, // 0 = regular ; 1 = trial ; 2 = intro
    @SerializedName("original-purchase-date")
    val originalPurchaseDate: Long, // Unix Timestamp
    @SerializedName("latest-purchase-date")
    val latestPurchaseDate: Long, // Unix Timestamp
    @SerializedName("expiration-date")
    val expirationDate: Long, // Unix Timestamp
    @SerializedName("billing-issue-detected-date")
    val billingIssueDetectedAt: Long, // Unix Timestamp
    @SerializedName("unsubscribe-detected-at")
    val unsubscribeDetectedAt: Long // Unix Timestamp
) : Serializable {
    companion object {
        @JvmStatic
        fun fromPurchaserInfo(purchaserInfo: PurchaserInfo): RoyaleStoreSubscriptionStatus? {
            var entitlementInfo: EntitlementInfo? = null
            // An entitlement that exists but is inactive is skipped, so the fallback lookup below
            // still runs.
            purchaserInfo.entitlements["Royale"]?.let { if (it.isActive) entitlementInfo = it }
            if (entitlementInfo == null) {
                purchaserInfo.entitlements["Royale_Equity"]?.let { if (it.isActive) entitlementInfo = it }
            }

            return entitlementInfo?.takeIf { it.isActive }?.let {
                // The period type maps NORMAL to 0, TRIAL to 1 and INTRO to 2. Dates are divided
                // from milliseconds by 1000, so 1,700,000,000,123 ms becomes 1,700,000,000 s, and
                // a null optional date gives 0.
                RoyaleStoreSubscriptionStatus(
                    it.productIdentifier,
                    it.isActive,
                    it.willRenew,
                    when (it.periodType) { PeriodType.NORMAL -> 0; PeriodType.TRIAL -> 1; PeriodType.INTRO -> 2},
                    it.originalPurchaseDate.time / 1000L,
                    it.latestPurchaseDate.time / 1000L,
                    (it.expirationDate?.time ?: 0L) / 1000L,
                    (it.billingIssueDetectedAt?.time ?: 0L) / 1000L,
                    (it.unsubscribeDetectedAt?.time ?: 0L) / 1000L
                )
            }
        }
    }
}
