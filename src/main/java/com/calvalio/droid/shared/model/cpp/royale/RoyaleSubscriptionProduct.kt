/*
 * Turns store SKU details from RevenueCat packages into serializable product records with Gson
 * field names, storing the subscription type and trial unit as enum ordinals. fromOfferings and
 * fromOffering call fromSkuDetails for each available package, and a null input gives an empty
 * list. The subscriptionType and trialSubscriptionPeriod properties turn those ordinals back into
 * enum values. They yield null when an ordinal is out of range, such as the -1 used when there is
 * no trial.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.android.billingclient.api.SkuDetails
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PackageType
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RoyaleSubscriptionProduct(
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("localized-name")
    val localizedName: String,
    @SerializedName("localized-description")
    val localizedDescription: String,
    @SerializedName("subscription-type")
    val _subscriptionType: Int,
    @SerializedName("currency-code")
    val currencyCode: String,
    @SerializedName("price")
    val price: Float,
    @SerializedName("localized-price")
    val localizedPrice: String,
    @SerializedName("trial-subscription-period")
    val _trialSubscriptionPeriod: Int,
    @SerializedName("trial-number-periods")
    val trialNumberOfPeriods: Int
) : Serializable {
    companion object {
        @JvmStatic
        fun fromSkuDetails(skuDetail: SkuDetails, packageType: PackageType): RoyaleSubscriptionProduct {
            // UNKNOWN and CUSTOM have no matching type, so they are recorded as Weekly.
            val subsType = when(packageType) {
                PackageType.LIFETIME -> SubscriptionType.Lifetime.ordinal
                PackageType.ANNUAL -> SubscriptionType.Annual.ordinal
                PackageType.SIX_MONTH -> SubscriptionType.SixMonth.ordinal
                PackageType.THREE_MONTH -> SubscriptionType.ThreeMonth.ordinal
                PackageType.TWO_MONTH -> SubscriptionType.TwoMonth.ordinal
                PackageType.MONTHLY -> SubscriptionType.Monthly.ordinal
                PackageType.WEEKLY -> SubscriptionType.Weekly.ordinal
                PackageType.UNKNOWN -> SubscriptionType.Weekly.ordinal
                PackageType.CUSTOM -> SubscriptionType.Weekly.ordinal
            }

            val trialSubsPeriod: Int
            val trialSubsNumberPeriod: Int
            // An empty free-trial string records -1 for both the trial unit and the count.
            if (skuDetail.freeTrialPeriod.isNotEmpty()) {
                val freeTrialPeriod = Period.parse(skuDetail.freeTrialPeriod) ?: Period()
                // Only the first nonzero unit is kept, checked in the order years, months, weeks,
                // days. For example, months = 1 with days = 3 gives Month with a count of 1, and
                // the days are dropped. If every unit is zero, both values are -1.
                when {
                    freeTrialPeriod.years > 0 -> {
                        trialSubsPeriod = SubscriptionPeriod.Year.ordinal; trialSubsNumberPeriod = freeTrialPeriod.years
                    }
                    freeTrialPeriod.months > 0 -> {
                        trialSubsPeriod = SubscriptionPeriod.Month.ordinal; trialSubsNumberPeriod = freeTrialPeriod.months
                    }
                    freeTrialPeriod.weeks > 0 -> {
                        trialSubsPeriod = SubscriptionPeriod.Week.ordinal; trialSubsNumberPeriod = freeTrialPeriod.weeks
                    }
                    freeTrialPeriod.days > 0 -> {
                        trialSubsPeriod = SubscriptionPeriod.Day.ordinal; trialSubsNumberPeriod = freeTrialPeriod.days
                    }
                    else -> {
                        trialSubsPeriod = -1; trialSubsNumberPeriod = -1
                    }
                }
            } else {
                trialSubsPeriod = -1; trialSubsNumberPeriod = -1
            }

            // Each parenthesised run is stripped from the title, so "Gold (My App)" becomes "Gold
            // " with the trailing space kept. The price is converted from micros, so 4990000
            // becomes 4.99.
            return RoyaleSubscriptionProduct(skuDetail.sku,
                skuDetail.title.replace("\\([^)]+\\)".toRegex(), ""),
                skuDetail.description,
                subsType,
                skuDetail.priceCurrencyCode,
                (skuDetail.priceAmountMicros / 1000000.0).toFloat(),
                skuDetail.price,
                trialSubsPeriod,
                trialSubsNumberPeriod)
        }

        @JvmStatic
        fun fromOfferings(offerings: Offerings?): List<RoyaleSubscriptionProduct> {
            return arrayListOf<RoyaleSubscriptionProduct>().apply {
                // Only the current offering is read, and packages in any other offering are
                // ignored.
                offerings?.current?.availablePackages?.forEach { add(fromSkuDetails(it.product, it.packageType)) }
            }
        }

        @JvmStatic
        fun fromOffering(offering: Offering?): List<RoyaleSubscriptionProduct> {
            return arrayListOf<RoyaleSubscriptionProduct>().apply {
                offering?.availablePackages?.forEach { add(fromSkuDetails(it.product, it.packageType)) }
            }
        }
    }

    /**
     * Computed once at construction from the stored ordinal, so it relies on SubscriptionType
     * keeping its declaration order. As a body property, it is left out of data-class equality.
     */
    val subscriptionType: SubscriptionType? = if (_subscriptionType >= 0 && _subscriptionType < SubscriptionType.values().size) {
        SubscriptionType.values()[_subscriptionType]
    } else null

    /**
     * The -1 stored when there is no trial maps to null here.
     */
    val trialSubscriptionPeriod: SubscriptionPeriod? = if (_trialSubscriptionPeriod >= 0 && _trialSubscriptionPeriod < SubscriptionPeriod.values().size) {
        SubscriptionPeriod.values()[_trialSubscriptionPeriod]
    } else null
}
