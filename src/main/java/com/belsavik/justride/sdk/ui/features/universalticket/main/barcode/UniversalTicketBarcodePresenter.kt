/*
 * Tracks which of a ticket's barcode summaries is chosen for display and turns the generator's
 * result into a Barcode the screen can show, or into a small integer error code. create builds the
 * presenter from a TicketDisplayBundle. selectPrimaryBarcode and selectSecondaryBarcode set the
 * shared currentBarcodeIndex, which getBarcode and primaryBarcodeSelected read, so a selection
 * only takes effect on the next getBarcode call. With fewer than two summaries the index is
 * ignored and the primary barcode is always requested.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.main.barcode

import android.util.Base64
import com.belsavik.justride.sdk.internal.models.ticket.SelectedForValidationConfiguration
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayBundle
import com.belsavik.justride.sdk.internal.models.ticket.TicketDisplayConfiguration
import com.belsavik.justride.sdk.jobs.barcode.BarcodeGenerationResult
import com.belsavik.justride.sdk.jobs.barcode.BarcodeInternalGenerator
import com.belsavik.justride.sdk.jobs.ticket.state.SelectedForValidationPredicate
import com.belsavik.justride.sdk.models.ticket.Barcode
import com.belsavik.justride.sdk.models.ticket.BarcodeSummary
import java.nio.charset.StandardCharsets

internal class UniversalTicketBarcodePresenter private constructor(

    private val barcodeGenerator: BarcodeInternalGenerator,
    private val ticketDisplayConfiguration: TicketDisplayConfiguration,
    private val barcodeSummaries: List<BarcodeSummary>,
    internal val selectedForValidationPredicate: SelectedForValidationPredicate,
    internal val primaryBarcodeName: String
) {
    // 0 means Primary, 1 means Secondary
    private var currentBarcodeIndex = 0

    internal fun selectPrimaryBarcode() {
        currentBarcodeIndex = 0
    }

    internal fun selectSecondaryBarcode() {
        currentBarcodeIndex = 1
    }

    /**
     * Also true for an empty summary list, so zero summaries take the primary path too.
     */
    internal val hasSingleBarcode: Boolean
        get() = barcodeSummaries.size < 2

    internal val primaryBarcodeSelected: Boolean
        get() = currentBarcodeIndex == 0

    /**
     * Returns either a barcode with a null code, or a null barcode with code 1 or 2; for the
     * ticket.validation 101 failure both values are null.
     */
    internal fun getBarcode(selectedForValidation: Boolean): Pair<Barcode?, Int?> {

        val result: BarcodeGenerationResult
        // Skipping the index here keeps a stale selectSecondaryBarcode call from indexing past the
        // end of a short summary list.
        if (hasSingleBarcode) {
            result = barcodeGenerator.getPrimaryBarcode(selectedForValidation)
        } else {
            // Error code 2: the selected barcode summary has no name
            val selectedBarcodeName = barcodeSummaries[currentBarcodeIndex].name
                ?: return Pair(null, 2)
            result = barcodeGenerator.getBarcode(selectedBarcodeName, selectedForValidation)
        }

        if (result.hasFailed()) {
            // Error 101 in the "ticket.validation" domain carries no error code; anything else is error code 1
            val messageId = if (result.error.containsError("ticket.validation", 101))
                null
            else
                1
            return Pair(null, messageId)
        }

        with(result.barcode) {
            // In some cases the barcode payload is base 64 encoded. Decode it and return the
            // ISO_8859_1 byte array as string. For now, this is only necessary for Aztec barcodes.
            val decodedPayload =
                if (encodingFormat == "BINARY" && symbology == "AZTEC")
                    // ISO_8859_1 maps each byte 0 to 255 to one char, so the decoded bytes survive
                    // the trip through a String unchanged.
                    String(Base64.decode(payload, Base64.DEFAULT), charset = StandardCharsets.ISO_8859_1)
                else
                    payload

            // Only the payload may differ from the generator's barcode; every other field is
            // passed through as is.
            val decodedBarcode = Barcode(
                decodedPayload,
                encodingType,
                encodingFormat,
                symbology,
                name,
                isPrimary,
                isDynamic
            )

            return Pair(decodedBarcode, null)
        }
    }

    internal fun getProductNameBackgroundColour(): Int {
        return ticketDisplayConfiguration.productNameBackgroundColour
    }

    /**
     * For example, with two summaries whose second is named "X", this returns
     * getSecondaryBarcodeName("X"); with one summary or an unnamed second, it returns the default
     * name.
     */
    internal val secondaryBarcodeName: String
        get() {
            if (barcodeSummaries.size < 2) {
                return ticketDisplayConfiguration.defaultSecondaryBarcodeName
            }
            val name = barcodeSummaries[1].name
            if (name != null) {
                return ticketDisplayConfiguration.getSecondaryBarcodeName(name)
            }
            return ticketDisplayConfiguration.defaultSecondaryBarcodeName
        }

    internal val selectedForValidationConfiguration: SelectedForValidationConfiguration
        get() {
            return ticketDisplayConfiguration.selectedForValidationConfiguration
        }

    internal companion object {
        /**
         * Returns null only when the bundle has no barcode generator; every other field is read
         * from the bundle directly, and primaryBarcodeName comes from brandName.
         */
        internal fun create(ticketDisplayBundle: TicketDisplayBundle): UniversalTicketBarcodePresenter? {
            val barcodeGenerator = ticketDisplayBundle.barcodeGenerator ?: return null
            val ticketDisplayConfiguration = ticketDisplayBundle.ticketDisplayConfiguration
            val barcodeSummaries = ticketDisplayBundle.ticketDetails.barcodeSummaries
            val selectedForValidationPredicate = ticketDisplayBundle.selectedForValidationPredicate
            val primaryBarcodeName = ticketDisplayBundle.brandName

            return UniversalTicketBarcodePresenter(
                barcodeGenerator,
                ticketDisplayConfiguration,
                barcodeSummaries,
                selectedForValidationPredicate,
                primaryBarcodeName
            )
        }
    }
}
