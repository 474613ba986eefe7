package com.belsavik.justride.sdk.ui.features.universalticket

import android.graphics.Bitmap
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayBundle
import com.belsavik.justride.sdk.jobs.barcode.EncodeBarcodeJob
import com.belsavik.justride.sdk.ui.base.presenter.BaseFragmentPresenter
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat

/**
 * The ticket screen's logic: the texts it shows and the image of the primary barcode.
 */
class UniversalTicketPresenter(
    fragment: UniversalTicketFragment,
    private val encodeBarcodeJob: EncodeBarcodeJob,
) : BaseFragmentPresenter<UniversalTicketFragment>(fragment) {

    fun productName(bundle: TicketDisplayBundle): String =
        bundle.ticketDetails.productName ?: bundle.brandName

    /**
     * The primary barcode drawn square at the given size; null when the ticket is not active or the
     * barcode can't be made.
     */
    fun barcodeImage(bundle: TicketDisplayBundle, size: Int): Bitmap? {
        val generator = bundle.barcodeGenerator ?: return null
        val result = generator.getPrimaryBarcode(bundle.selectedForValidationPredicate.test())
        if (result.hasFailed()) return null
        val barcode = result.barcode
        val format = if (barcode.symbology == "QR") BarcodeFormat.QR else BarcodeFormat.AZTEC
        val encoded = encodeBarcodeJob.encodeBarcode(barcode.payload, format, size)
        return if (encoded.hasFailed()) null else encoded.success
    }

    class Factory(private val encodeBarcodeJob: EncodeBarcodeJob) :
        BaseFragmentPresenter.Factory<UniversalTicketFragment, UniversalTicketPresenter> {
        override fun create(fragment: UniversalTicketFragment) = UniversalTicketPresenter(fragment, encodeBarcodeJob)
    }
}
