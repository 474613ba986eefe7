/*
 * Renders the primary barcode of a ticket, found by id, as a bitmap. It gets a generator for the
 * ticket, asks it for the primary barcode, picks QR or Aztec from the barcode's symbology, and has
 * EncodeBarcodeJob draw the payload at the requested size. A failure at any step is returned at
 * once.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import android.graphics.Bitmap;

import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat;

/**
 * The image of a ticket's primary barcode, square, of the given size in pixels.
 */
public class GetBarcodeJob implements Job<Bitmap> {

    private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
    private final EncodeBarcodeJob encodeBarcodeJob;
    private final String ticketId;
    private final int size;

    GetBarcodeJob(final GetBarcodeGeneratorJob getBarcodeGeneratorJob, final EncodeBarcodeJob encodeBarcodeJob,
                  final String ticketId, final int size) {
        this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
        this.encodeBarcodeJob = encodeBarcodeJob;
        this.ticketId = ticketId;
        this.size = size;
    }

    @Override
    public JobResult<Bitmap> execute() {
        final JobResult<BarcodeInternalGenerator> generator = getBarcodeGeneratorJob.getBarcodeGenerator(ticketId);
        if (generator.hasFailed()) {
            return new JobResult<>(null, generator.getFailure());
        }
        // Only the primary barcode is drawn; any other barcodes the ticket has are ignored here.
        final BarcodeGenerationResult barcode = generator.getSuccess().getPrimaryBarcode();
        if (barcode.hasFailed()) {
            // The barcode's own error is returned as the failure, so a generation failure ends the
            // job before anything is encoded.
            return new JobResult<>(null, barcode.getError());
        }
        // Only the exact string "QR" picks QR; any other symbology, lowercase "qr" or null
        // included, is drawn as Aztec.
        final BarcodeFormat format = "QR".equals(barcode.getBarcode().getSymbology()) ? BarcodeFormat.QR : BarcodeFormat.AZTEC;
        // The size is passed through as given, with no check of its range.
        return encodeBarcodeJob.encodeBarcode(barcode.getBarcode().getPayload(), format, size);
    }

    /**
     * Keeps the two shared jobs, so each GetBarcodeJob only needs a ticket id and a size.
     */
    public static class Factory {
        private final GetBarcodeGeneratorJob getBarcodeGeneratorJob;
        private final EncodeBarcodeJob encodeBarcodeJob;

        public Factory(final GetBarcodeGeneratorJob getBarcodeGeneratorJob, final EncodeBarcodeJob encodeBarcodeJob) {
            this.getBarcodeGeneratorJob = getBarcodeGeneratorJob;
            this.encodeBarcodeJob = encodeBarcodeJob;
        }

        public GetBarcodeJob create(final String ticketId, final int size) {
            return new GetBarcodeJob(getBarcodeGeneratorJob, encodeBarcodeJob, ticketId, size);
        }
    }
}
