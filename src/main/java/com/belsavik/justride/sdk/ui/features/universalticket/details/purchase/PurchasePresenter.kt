package com.belsavik.justride.sdk.ui.features.universalticket.details.purchase

import android.content.res.Resources
import com.belsavik.justride.sdk.R
import java.text.DateFormat
import java.util.Date

class PurchasePresenter(
    private val paymentCardInfoList: List<ParcelablePaymentCardInfo>?,
    private val purchaseDate: Date,
    private val resources: Resources
) {

    /**
     * Formatted purchased date, ready to display to a user.
     */
    fun getPurchaseDate(): String {
        // Uses the device's default locale and time zone, so the text follows device settings; the
        // date is medium length and the time short.
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        return dateFormat.format(purchaseDate)
    }

    val accessibilityText: String
        get() {
            // Recomputed on every read, so it always matches getPurchaseDate().
            return resources.getString(R.string.com_belsavik_justride_sdk_universal_ticket_details_accessibility_label_purchased_date, getPurchaseDate())
        }

    // A null list counts as available; an empty list or any entry without masked pan or card type does not.
    fun hasPaymentInfo(): Boolean {
        return !(paymentCardInfoList?.isEmpty() ?: false ||
                paymentCardInfoList?.any {
                    it.maskedPan.isEmpty() || it.paymentCardType.isEmpty()
                } ?: false)
    }

    /**
     * Can be null even when hasPaymentInfo() returns true.
     */
    fun getPaymentCardInfoList(): List<ParcelablePaymentCardInfo>? {
        return this.paymentCardInfoList
    }
}
