// Stand-in for com.revenuecat.purchases.Offerings (RevenueCat purchases 4.x, not served here).
package com.revenuecat.purchases

data class Offerings(val current: Offering?, val all: Map<String, Offering>) {
    operator fun get(identifier: String): Offering? = all[identifier]
}
