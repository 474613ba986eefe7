// Stand-in for com.revenuecat.purchases.EntitlementInfo (RevenueCat purchases 4.x, not served here). Active while
// it has no expiration date or the date is still ahead.
package com.revenuecat.purchases

import java.util.Date

data class EntitlementInfo(
    val identifier: String,
    val productIdentifier: String,
    val willRenew: Boolean,
    val periodType: PeriodType,
    val latestPurchaseDate: Date,
    val originalPurchaseDate: Date,
    val expirationDate: Date?,
    val unsubscribeDetectedAt: Date?,
    val billingIssueDetectedAt: Date?
) {
    val isActive: Boolean
        get() = expirationDate == null || expirationDate.after(Date())
}
