// Stand-in for com.revenuecat.purchases.common.PlatformInfo (RevenueCat purchases 4.x, not served here).
package com.revenuecat.purchases.common

data class PlatformInfo(val flavor: String, val version: String?)
