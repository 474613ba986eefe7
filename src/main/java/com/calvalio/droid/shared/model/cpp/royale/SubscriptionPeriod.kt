/*
 * Lists the lengths a subscription period can have: day, week, month or year.
 */
package com.calvalio.droid.shared.model.cpp.royale

enum class SubscriptionPeriod {
    Day,
    Week,
    Month,
    Year,
}
