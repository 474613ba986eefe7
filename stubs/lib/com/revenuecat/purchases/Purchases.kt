// Stand-in for com.revenuecat.purchases.Purchases (RevenueCat purchases 4.x, not served here). There is no store
// and no server: the offerings are the store's offering for the app, read from the data file offerings.txt beside
// this file, a purchase is never completed (the device cannot pay), restore finds only what the user already holds,
// and the user holds an entitlement only when a test's own call grants it. Answers come on the main thread.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.SkuDetails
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
        val offerings = Offerings(storeOfferings.values.firstOrNull(), storeOfferings)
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
        val offered = storeOfferings[packageToPurchase.offering]?.availablePackages?.contains(packageToPurchase) == true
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
        /** The store's offerings by identifier, the current one first. */
        private val storeOfferings: Map<String, Offering> = readOfferings()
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

        /** offerings.txt: one package a line, its fields split by "|" (the file's head names them). */
        private fun readOfferings(): Map<String, Offering> {
            val lines = Purchases::class.java.getResourceAsStream("offerings.txt")!!.bufferedReader().readLines()
            val packages = lines.filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
                val f = line.split("|").map { it.trim() }
                val product = org.json.JSONObject().put("productId", f[2]).put("type", "subs").put("price", f[3])
                    .put("price_amount_micros", f[4].toLong()).put("price_currency_code", f[5]).put("subscriptionPeriod", f[6])
                    .put("freeTrialPeriod", if (f[7] == "-") "" else f[7]).put("title", f[8]).put("description", f[9])
                val type = PackageType.valueOf(f[1])
                Package(type.identifier ?: f[2], type, SkuDetails(product.toString()), f[0])
            }
            return packages.groupBy { it.offering }.mapValues { (id, available) -> Offering(id, id, available) }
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
