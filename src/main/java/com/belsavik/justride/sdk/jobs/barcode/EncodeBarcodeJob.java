/*
 * Renders a barcode payload into an Android Bitmap using ZXing Writer implementations.
 * encodeBarcode maps the SDK BarcodeFormat to a writer: QR uses QR, and every other format uses
 * Aztec. It encodes with the ISO-8859-1 character set and zero margin, then convertBitMatrix
 * paints the matrix and scales it by a whole-number factor. A WriterException is converted to an
 * SDK error and returned as a TicketValidationError with code 108.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.ui.configuration.screens.ticket.BarcodeFormat;

import app.aztec.AztecWriter;
import app.qrcode.QrImageWriter;

import java.util.HashMap;

public class EncodeBarcodeJob {

    private final ExceptionToErrorConverter exceptionToErrorConverter;

    public EncodeBarcodeJob(ExceptionToErrorConverter exceptionToErrorConverter) {
        this.exceptionToErrorConverter = exceptionToErrorConverter;
    }

    private Bitmap convertBitMatrix(BitMatrix bitMatrix, int bitmapDimensions) {
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();

        // RGB_565 is enough because only black and white pixels are written.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565);

        // Each matrix module becomes one pixel (set modules black, unset ones white), giving a 1:1
        // image before scaling.
        for (int i = 0; i < bitMatrixWidth; i++) {
            for (int j = 0; j < bitMatrixHeight; j++) {
                bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
            }
        }

        // Integer division keeps each module a whole number of pixels. For example, a 27-module
        // code with 300 requested gives 300 / 27 = 11, so the bitmap is 297 by 297, slightly
        // smaller than asked. Filtering is off to keep module edges sharp.
        return Bitmap.createScaledBitmap(
                bitmap,
                bitMatrixWidth * (bitmapDimensions / bitMatrixWidth),
                bitMatrixHeight * (bitmapDimensions / bitMatrixHeight),
                false);
    }

    private JobResult<Bitmap> notifyError(int errorCode, Error cause) {
        TicketValidationError ticketValidationError =
                new TicketValidationError(errorCode, cause);
        return new JobResult<>(null, ticketValidationError);
    }

    public JobResult<Bitmap> encodeBarcode(String payload, BarcodeFormat encodingFormat, int measurements) {
        Writer barcodeWriter;
        com.google.zxing.BarcodeFormat zxingEncodingFormat;
        switch (encodingFormat) {
            case QR:
                barcodeWriter = new QrImageWriter();
                zxingEncodingFormat = com.google.zxing.BarcodeFormat.QR_CODE;
                break;
            // Any format other than QR is encoded as Aztec.
            default:
                barcodeWriter = new AztecWriter();
                zxingEncodingFormat = com.google.zxing.BarcodeFormat.AZTEC;
        }
        return encodeBarcode(barcodeWriter, payload, zxingEncodingFormat, measurements);
    }

    private JobResult<Bitmap> encodeBarcode(Writer barcodeWriter,
                                            String data,
                                            com.google.zxing.BarcodeFormat barcodeFormat,
                                            int bitmapDimensions) {
        BitMatrix bitMatrix = null;

        try {
            HashMap<EncodeHintType, Object> hints =
                    new HashMap<>();
            // The character set hint makes the writer encode the payload as ISO-8859-1. MARGIN 0
            // drops the quiet zone, so the bitmap holds only the code modules.
            hints.put(EncodeHintType.CHARACTER_SET, "ISO_8859_1");
            hints.put(EncodeHintType.MARGIN, 0);
            // Width and height of 0 leave the matrix size to the writer; scaling to
            // bitmapDimensions happens afterwards in convertBitMatrix.
            bitMatrix = barcodeWriter.encode(data, barcodeFormat, 0, 0, hints);

            return new JobResult<>(convertBitMatrix(bitMatrix, bitmapDimensions), null);
        } catch (WriterException e) {
            return notifyError(108, exceptionToErrorConverter.convertExceptionToError(e));
        }
    }
}
