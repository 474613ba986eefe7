/*
 * Holds refund sheet content, turning non-positive prices into null and the currency code into a
 * Currency when it parses.
 */
package com.calvalio.droid.shared.model.cpp.account_history

import com.calvalio.droid.shared.model.cpp.Colors
import java.util.Currency

class RefundSheet(
    val title: String,
    val subtitle: String?,
    originalPrice: Double,
    refundedPrice: Double,
    serviceFee: Double,
    val amount: Double,
    currencyCode: String?,
    val refundButton: AccountHistorySheetButton,
    val secondaryButton: AccountHistorySheetButton?,
    val serviceColor: Colors,
) {
    /**
     * Zero or negative becomes null, e.g. 0.0 gives null and 4.5 stays 4.5; amount is kept as
     * given.
     */
    val originalPrice: Double? = originalPrice.takeIf { it > 0 }
    val refundedPrice: Double? = refundedPrice.takeIf { it > 0 }
    val serviceFee: Double? = serviceFee.takeIf { it > 0 }
    /**
     * A null code gives null, and a code rejected by Currency.getInstance throws, is caught and
     * also gives null.
     */
    val currency = currencyCode?.let { try { Currency.getInstance(it) } catch (e: Exception) { null } }
}
