/*
 * Checks how RoyaleStoreSubscriptionStatus is built from the billing library's purchaser info for
 * the configured user. status() asks Purchases for the info, runs the main looper so the callback
 * fires, and converts the result. With no entitlement the status is null. An expired Royale
 * entitlement is skipped in favour of an active Royale_Equity one, and an active Royale
 * entitlement then takes precedence over equity. Configuring another user id gives null again.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.PeriodType
import com.revenuecat.purchases.PurchaserInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener
import com.revenuecat.purchases.PurchasesError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.Date

/** The store status the app reads from the billing service's purchaser info (the service answers unpaid). */
@RunWith(RobolectricTestRunner::class)
class RoyaleStoreSubscriptionStatusTest {
    private fun status(): RoyaleStoreSubscriptionStatus? {
        var info: PurchaserInfo? = null
        // The listener only stores the info; onError leaves it null, so the !! below throws and
        // fails the test.
        Purchases.sharedInstance.getPurchaserInfo(object : ReceivePurchaserInfoListener {
            override fun onReceived(purchaserInfo: PurchaserInfo) { info = purchaserInfo }
            override fun onError(error: PurchasesError) {}
        })
        // The callback is delivered through the main looper, which has to be drained before info
        // is read.
        ShadowLooper.idleMainLooper()
        return RoyaleStoreSubscriptionStatus.fromPurchaserInfo(info!!)
    }

    /**
     * Every entitlement is active and shares the same two purchase dates; only the product, expiry
     * and period type vary. The first date becomes latestPurchaseDate.
     */
    private fun entitlement(id: String, product: String, expires: Date?, period: PeriodType) =
        EntitlementInfo(id, product, true, period, Date(2_000_000_000L), Date(1_000_000_000L), expires, null, null)

    @Test
    fun activeRoyaleWinsOverEquityAndInactiveOnesAreSkipped() {
        Purchases.configure(RuntimeEnvironment.getApplication(), "key", "rider-1")
        assertNull(status())

        val past = Date(System.currentTimeMillis() - 60_000L)
        val future = Date(System.currentTimeMillis() + 86_400_000L)
        Purchases.grantEntitlement("rider-1", entitlement("Royale", "royale.monthly", past, PeriodType.NORMAL))
        Purchases.grantEntitlement("rider-1", entitlement("Royale_Equity", "royale.equity", future, PeriodType.TRIAL))
        val equity = status()!!
        assertEquals("royale.equity", equity.productIdentifier)
        // Period types become numbers: TRIAL gives 1 here and INTRO gives 2 below.
        assertEquals(1, equity.subscriptionPeriodType)
        // Dates become whole seconds: the expiry in milliseconds divided by 1000, and
        // 2,000,000,000 ms gives 2,000,000.
        assertEquals(future.time / 1000L, equity.expirationDate)
        assertEquals(2_000_000L, equity.latestPurchaseDate)

        Purchases.grantEntitlement("rider-1", entitlement("Royale", "royale.annual", null, PeriodType.INTRO))
        val royale = status()!!
        assertEquals("royale.annual", royale.productIdentifier)
        assertEquals(2, royale.subscriptionPeriodType)
        // A null expiry is reported as 0.
        assertEquals(0L, royale.expirationDate)

        Purchases.configure(RuntimeEnvironment.getApplication(), "key", "rider-2")
        assertNull(status())
    }
}
