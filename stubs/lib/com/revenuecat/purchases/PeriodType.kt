// Stand-in for com.revenuecat.purchases.PeriodType (RevenueCat purchases 4.x, not served here).
package com.revenuecat.purchases

enum class PeriodType {
    NORMAL,
    INTRO,
    TRIAL;
}
