/*
 * Produces Barcode objects for one ticket, choosing a payload either by name or by its primary
 * flag. Static payloads keep their stored text; dynamic ones get their text from
 * GenerateDynamicPayloadJob, with the refresh flag passed on as forceGenerate. Each public method
 * returns a BarcodeGenerationResult holding either a Barcode or a TicketValidationError. Code 104
 * marks a failed dynamic generation and 105 an unknown barcode name.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TypedPayload;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.ticket.Barcode;

import java.util.List;

public class BarcodeInternalGenerator {

    private final GenerateDynamicPayloadJob generateDynamicPayloadJob;
    private final Ticket ticket;

    BarcodeInternalGenerator(
            GenerateDynamicPayloadJob generateDynamicPayloadJob,
            Ticket ticket
    ) {
        this.generateDynamicPayloadJob = generateDynamicPayloadJob;
        this.ticket = ticket;
    }

    private BarcodeGenerationResult getBarcodePayload(TypedPayload typedPayload, boolean forceGenerate) {
        // Comparing with Boolean.TRUE treats a null flag as false rather than throwing on
        // unboxing.
        if (Boolean.TRUE.equals(typedPayload.isDynamic())) {
            JobResult<String> dynamicPayloadResult = generateDynamicPayloadJob.generatePayload(typedPayload, ticket, forceGenerate);
            if (dynamicPayloadResult.hasFailed()) {
                return notifyError(
                        Integer.valueOf(104),
                        "Failed to generate barcode",
                        dynamicPayloadResult.getFailure()
                );
            }
            // The generated text replaces the stored payload, while every other Barcode field
            // still comes from the typed payload.
            return new BarcodeGenerationResult(getBarcode(typedPayload, dynamicPayloadResult.getSuccess()), null);
        }
        return new BarcodeGenerationResult(getBarcode(typedPayload), null);
    }

    private BarcodeGenerationResult notifyError(Integer code, String message) {
        return notifyError(code, message, null);
    }

    private BarcodeGenerationResult notifyError(Integer code, String message, Error cause) {
        TicketValidationError error = new TicketValidationError(code, message, cause);
        return new BarcodeGenerationResult(null, error);
    }

    public BarcodeGenerationResult getBarcode(String barcodeName) {
        return getBarcode(barcodeName, false);
    }

    /**
     * Matching is exact and case-sensitive; if names repeat, the first payload in list order wins.
     */
    public BarcodeGenerationResult getBarcode(String barcodeName, boolean refresh) {
        for (TypedPayload typedPayload : ticket.getPayloads()) {
            if (barcodeName.equals(typedPayload.getName())) {
                return getBarcodePayload(typedPayload, refresh);
            }
        }
        return notifyError(Integer.valueOf(105),
                "No Barcode found with name: " + barcodeName);
    }

    public BarcodeGenerationResult getPrimaryBarcode() {
        return getPrimaryBarcode(false);
    }

    /**
     * The first payload flagged primary wins, and the fallback below needs the ticket to hold at
     * least one payload.
     */
    public BarcodeGenerationResult getPrimaryBarcode(boolean refresh) {
        List<TypedPayload> typedPayloads = ticket.getPayloads();
        for (TypedPayload typedPayload : typedPayloads) {
            if (Boolean.TRUE.equals(typedPayload.isPrimary())) {
                return getBarcodePayload(typedPayload, refresh);
            }
        }
        // No payload is marked primary, so fall back to the first one.
        return getBarcodePayload(typedPayloads.get(0), refresh);
    }

    private Barcode getBarcode(TypedPayload typedPayload) {
        return getBarcode(typedPayload, typedPayload.getPayload());
    }

    private Barcode getBarcode(TypedPayload typedPayload, String payload) {
        // Null primary or dynamic flags become false in the Barcode.
        return new Barcode(payload,
                typedPayload.getEncodingType(),
                typedPayload.getEncodingFormat(),
                typedPayload.getSymbology(),
                typedPayload.getName(),
                Boolean.TRUE.equals(typedPayload.isPrimary()),
                Boolean.TRUE.equals(typedPayload.isDynamic()));
    }
}
