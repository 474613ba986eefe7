// Stand-in for com.revenuecat.purchases.EntitlementInfos (RevenueCat purchases 4.x, not served here).
package com.revenuecat.purchases

data class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    val active: Map<String, EntitlementInfo>
        get() = all.filter { it.value.isActive }

    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}
