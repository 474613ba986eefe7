// Stand-in for com.revenuecat.purchases.PurchaserInfo (RevenueCat purchases 4.x, not served here).
package com.revenuecat.purchases

data class PurchaserInfo(val originalAppUserId: String, val entitlements: EntitlementInfos)
