// Stand-in for com.revenuecat.purchases.Purchases (RevenueCat purchases 4.x, not served here). There is no store
// and no server: the offerings are the products this stand-in was given (none until a run or test adds them),
// a purchase is never completed (the device cannot pay), restore finds only what the user already holds, and
// the user holds an entitlement only when a test's own call grants it. Answers come on the main thread.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.common.PlatformInfo
import com.revenuecat.purchases.interfaces.MakePurchaseListener
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import com.revenuecat.purchases.interfaces.UpdatedPurchaserInfoListener

class Purchases private constructor(val apiKey: String, val appUserID: String) {

    var updatedPurchaserInfoListener: UpdatedPurchaserInfoListener? = null

    private val main = Handler(Looper.getMainLooper())

    private fun purchaserInfo(): PurchaserInfo =
        PurchaserInfo(appUserID, EntitlementInfos(synchronized(granted) { granted[appUserID]?.toMap() } ?: emptyMap()))

    fun getOfferings(listener: ReceiveOfferingsListener) {
        val offerings = synchronized(storeOfferings) {
            Offerings(currentOffering?.let { storeOfferings[it] }, LinkedHashMap(storeOfferings))
        }
        main.post { listener.onReceived(offerings) }
    }

    fun getPurchaserInfo(listener: ReceivePurchaserInfoListener) {
        val info = purchaserInfo()
        main.post { listener.onReceived(info) }
    }

    fun removeUpdatedPurchaserInfoListener() {
        updatedPurchaserInfoListener = null
    }

    /** No store can take payment here, so every purchase ends in an error and nothing is granted. */
    fun purchasePackage(activity: Activity, packageToPurchase: Package, listener: MakePurchaseListener) {
        val offered = synchronized(storeOfferings) {
            storeOfferings[packageToPurchase.offering]?.availablePackages?.contains(packageToPurchase) == true
        }
        val error = if (offered) {
            PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Billing is unavailable on this device.")
        } else {
            PurchasesError(PurchasesErrorCode.ProductNotAvailableForPurchaseError, packageToPurchase.product.sku)
        }
        main.post { listener.onError(error, false) }
    }

    fun restorePurchases(listener: ReceivePurchaserInfoListener) {
        val info = purchaserInfo()
        main.post { listener.onReceived(info) }
    }

    companion object {
        private var instance: Purchases? = null
        private val storeOfferings = LinkedHashMap<String, Offering>()
        private var currentOffering: String? = null
        private val granted = HashMap<String, MutableMap<String, EntitlementInfo>>()

        @JvmStatic
        var debugLogsEnabled: Boolean = false

        @JvmStatic
        var platformInfo: PlatformInfo = PlatformInfo("native", null)

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance
                ?: throw UninitializedPropertyAccessException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.")

        @JvmStatic
        @JvmOverloads
        fun configure(context: Context, apiKey: String, appUserID: String? = null): Purchases {
            val user = appUserID ?: ("\$RCAnonymousID:" + java.util.UUID.randomUUID().toString().replace("-", ""))
            return Purchases(apiKey, user).also { instance = it }
        }

        /** Stand-in only: adds an offering of store products, as the dashboard would configure it. */
        @JvmStatic
        fun addStoreOffering(offering: Offering, current: Boolean) {
            synchronized(storeOfferings) {
                storeOfferings[offering.identifier] = offering
                if (current) currentOffering = offering.identifier
            }
        }

        /** Stand-in only, for a test's own call: grants the user an entitlement and tells the update listener. */
        @JvmStatic
        fun grantEntitlement(appUserID: String, entitlement: EntitlementInfo) {
            synchronized(granted) { granted.getOrPut(appUserID) { LinkedHashMap() }[entitlement.identifier] = entitlement }
            instance?.takeIf { it.appUserID == appUserID }?.let { purchases ->
                val info = purchases.purchaserInfo()
                purchases.updatedPurchaserInfoListener?.let { listener -> purchases.main.post { listener.onReceived(info) } }
            }
        }
    }
}
