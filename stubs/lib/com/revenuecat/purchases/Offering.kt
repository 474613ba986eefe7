// Stand-in for com.revenuecat.purchases.Offering (RevenueCat purchases 4.x, not served here).
package com.revenuecat.purchases

data class Offering(
    val identifier: String,
    val serverDescription: String,
    val availablePackages: List<Package>
)
