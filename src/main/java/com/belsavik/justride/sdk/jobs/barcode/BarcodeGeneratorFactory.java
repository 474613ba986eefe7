/*
 * Turns a ticket's typed payloads into barcode summaries, each with its name, symbology and
 * primary flag, and moves every primary summary to the front of the list.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.internal.models.ticket.TypedPayload;
import com.belsavik.justride.sdk.models.ticket.BarcodeSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the barcodes a ticket's payloads give, primary first.
 */
public class BarcodeGeneratorFactory {

    public List<BarcodeSummary> createSummaries(final List<TypedPayload> payloads) {
        final List<BarcodeSummary> summaries = new ArrayList<>();
        if (payloads == null) {
            return summaries;
        }
        for (final TypedPayload payload : payloads) {
            final BarcodeSummary summary = new BarcodeSummary(payload.getName(), payload.getSymbology(),
                    Boolean.TRUE.equals(payload.isPrimary()));
            if (summary.isPrimary()) {
                // Inserting at index 0 puts the last primary seen first: payloads A (primary), B,
                // C (primary) give C, A, B.
                summaries.add(0, summary);
            } else {
                summaries.add(summary);
            }
        }
        return summaries;
    }
}
