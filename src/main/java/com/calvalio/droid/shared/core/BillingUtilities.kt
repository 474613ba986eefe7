/*
 * Wraps the shared RevenueCat Purchases instance in callback helpers for loading offerings and
 * products, reading subscription status, buying, restoring and building a subscription-management
 * link. Every call goes through Purchases.sharedInstance, so Purchases must be configured before
 * any of these methods runs. Store errors become a null, empty or Failed result for the caller,
 * and several are also recorded as non-fatal exceptions in Crashlytics. Status changes are not
 * pushed to callers directly; the update listener asks TransitLib to refresh the stored
 * subscription status.
 */
package com.calvalio.droid.shared.core

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.revenuecat.purchases.Offering
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import com.revenuecat.purchases.interfaces.UpdatedPurchaserInfoListener
import com.revenuecat.purchases.purchasePackageWith
import com.revenuecat.purchases.restorePurchasesWith
import com.calvalio.droid.royale.service.UpsellBusinessService
import com.calvalio.droid.shared.data.TransitLib
import com.calvalio.droid.shared.model.cpp.royale.RoyaleStoreSubscriptionStatus
import com.calvalio.droid.shared.model.cpp.royale.RoyaleSubscriptionProduct
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import androidx.fragment.app.FragmentActivity

object BillingUtilities {
    /**
     * Cancelled is reported only when the store flags the error as a user cancellation; any other
     * purchase error is Failed.
     */
    enum class BuyCompletionResult {
        Succeed,
        Failed,
        Cancelled;
    }

    @JvmStatic
    fun fetchOfferings(completion: (offerings: Offerings?) -> Unit) {
        Purchases.sharedInstance.getOfferings(object : ReceiveOfferingsListener {
            override fun onError(error: PurchasesError) {
                // Completion runs before the Crashlytics report, so callers get the null result
                // even if recording is slow; a null here always means the fetch failed.
                completion(null)

                val exception =
                    RuntimeException("Could not get the offerings\n" + error.message)
                FirebaseCrashlytics.getInstance().recordException(exception)
            }

            override fun onReceived(offerings: Offerings) {
                completion(offerings)
            }
        })
    }

    // Completes only when the named offering exists and has packages.
    @JvmStatic
    fun getOffering(offeringName: String, completion: (offering: Offering?) -> Unit) {
        Purchases.sharedInstance.getOfferingsWith(
            onError = { it.message },
            onSuccess = { offerings ->
                if (offerings[offeringName]?.availablePackages.isNullOrEmpty().not()) {
                    completion(offerings[offeringName])
                }
            }
        )
    }

    @JvmStatic
    fun getProducts(
        offeringName: String?,
        completion: (products: List<RoyaleSubscriptionProduct>) -> Unit
    ) {
        // A null name builds products from every offering, and a name limits them to that one
        // offering.
        if (offeringName == null) {
            fetchOfferings { offerings ->
                completion(offerings?.let { RoyaleSubscriptionProduct.fromOfferings(it) }
                    ?: emptyList())
            }
        } else {
            getOffering(offeringName) { offering ->
                completion(offering?.let { RoyaleSubscriptionProduct.fromOffering(it) }
                    ?: emptyList())
            }
        }
    }

    /**
     * The status is null when the purchaser info fetch fails, and fromPurchaserInfo may also
     * return null for info it cannot map.
     */
    @JvmStatic
    fun getSubscriptionStatus(completion: (status: RoyaleStoreSubscriptionStatus?) -> Unit) {
        Purchases.sharedInstance.getPurchaserInfo(object : ReceivePurchaserInfoListener {
            override fun onError(error: PurchasesError) {
                completion(null)
            }

            override fun onReceived(purchaserInfo: PurchaserInfo) {
                val status = RoyaleStoreSubscriptionStatus.fromPurchaserInfo(purchaserInfo)
                completion(status)
            }
        })
    }

    /**
     * Subscribing installs the single update listener that Purchases holds, replacing any earlier
     * one. Disposing any subscription removes whichever listener is installed at that moment.
     */
    @JvmStatic
    fun observeSubscriptionStatus(): Observable<Boolean> =
        Observable.create<Boolean> { emitter -> addUpdateListener(emitter) }
            .doOnDispose { removeUpdateListener() }

    private fun addUpdateListener(emitter: ObservableEmitter<Boolean>) {
        Purchases.sharedInstance.updatedPurchaserInfoListener = object : UpdatedPurchaserInfoListener {
            override fun onReceived(purchaserInfo: PurchaserInfo) {
                onPurchaserInfoUpdated(purchaserInfo)
            }
        }
    }

    private fun onPurchaserInfoUpdated(purchaserInfo: PurchaserInfo) {
        // The update itself is not read here; TransitLib is asked to reload the subscription
        // status.
        TransitLib.refreshRoyaleStoreSubscriptionStatus()
    }

    private fun removeUpdateListener() {
        Purchases.sharedInstance.removeUpdatedPurchaserInfoListener()
    }

    /**
     * The sku is the current subscription's product identifier, or an empty string when the status
     * or its identifier is missing. The package parameter is taken from the activity's package
     * name.
     */
    fun getManageSubscriptionUrl(activity: FragmentActivity, completion: (String) -> Unit) {
        getSubscriptionStatus {
            val productIdentifier = it?.productIdentifier ?: ""
            val url = String.format(
                "https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                productIdentifier,
                activity.packageName
            )

            completion(url)
        }
    }

    fun purchase(identifier: String, activity: FragmentActivity, completion: (result: BuyCompletionResult) -> Unit) {
        fetchOfferings { offerings ->
            var product: Package? = null
            // When the offerings fetch failed, offerings is null and the loop runs over an empty
            // list. Product stays null, so the call ends in Failed.
            for (offering in offerings?.all?.values ?: emptyList()) {
                // The match is the first package whose product sku equals the identifier, so if
                // several offerings hold it, the one found first in map iteration order wins.
                val p = offering.availablePackages.firstOrNull { it.product.sku == identifier }
                if (p != null) {
                    product = p
                    break
                }
            }

            if (product == null) {
                val exception =
                    RuntimeException("Could not find product with identifier: '$identifier'")
                FirebaseCrashlytics.getInstance().recordException(exception)

                completion(BuyCompletionResult.Failed)
                // Returning here skips the purchase flow, so completion runs exactly once with
                // Failed.
                return@fetchOfferings
            }

            // The activity is passed so the store can show its purchase screen. Completion gets
            // Succeed or a single error result.
            Purchases.sharedInstance.purchasePackageWith(activity, product,
                onError = { error, userCancelled ->
                    val result = if (userCancelled) BuyCompletionResult.Cancelled else BuyCompletionResult.Failed
                    completion(result)

                    val message = error.message

                    val exception = RuntimeException(
                        "Could not purchase product with identifier: '$identifier'\n$message"
                    )

                    FirebaseCrashlytics.getInstance().recordException(exception)
                },
                onSuccess = { _, _ ->
                    completion(BuyCompletionResult.Succeed)
                })
        }
    }

    /**
     * Failed means the restore call itself errored. NoSubscription means it succeeded but the
     * mapped status was null or not active.
     */
    fun restorePurchases(completion: (result: UpsellBusinessService.RestorePurchaseResult) -> Unit) {
        Purchases.sharedInstance.restorePurchasesWith(onError = { error ->
            completion(UpsellBusinessService.RestorePurchaseResult.Failed)

            val exception =
                RuntimeException("Could not restore purchase\n" + error.message)
            FirebaseCrashlytics.getInstance().recordException(exception)
        }, onSuccess = { purchaserInfo: PurchaserInfo ->
            val status = RoyaleStoreSubscriptionStatus.fromPurchaserInfo(purchaserInfo)
            if (status != null && status.isActive) {
                // Succeed requires both a non-null status and isActive true; restoring an expired
                // subscription reports NoSubscription.
                completion(UpsellBusinessService.RestorePurchaseResult.Succeed)
            } else {
                completion(UpsellBusinessService.RestorePurchaseResult.NoSubscription)
            }
        })
    }
}
