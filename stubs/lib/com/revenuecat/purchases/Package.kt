// Stand-in for com.revenuecat.purchases.Package (RevenueCat purchases 4.x, not served here): a store product
// (Play Billing's SkuDetails, served) offered under a package type.
package com.revenuecat.purchases

import com.android.billingclient.api.SkuDetails

data class Package(
    val identifier: String,
    val packageType: PackageType,
    val product: SkuDetails,
    val offering: String
)
