/*
 * Turns one stored barcode token into a payload string. Each generatePayload call hands the
 * token's id and payload data to GenerateDynamicPayloadJob, then wraps the job's success or
 * failure. Instances come from Factory, which binds one shared job so callers supply only a token.
 */
package com.belsavik.justride.sdk.generators.abt;

import com.belsavik.justride.sdk.internal.models.abt.BarcodeTokenInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.barcode.GenerateDynamicPayloadJob;

/**
 * Makes the payload of the account's barcode from its stored barcode token, fresh on each request
 * once the refresh interval has passed.
 */
public class AccountBarcodeGenerator {

    private final GenerateDynamicPayloadJob generateDynamicPayloadJob;
    private final BarcodeTokenInternal barcodeToken;

    /**
     * Package-private, so code outside this package must build generators through Factory.
     */
    AccountBarcodeGenerator(final GenerateDynamicPayloadJob generateDynamicPayloadJob, final BarcodeTokenInternal barcodeToken) {
        this.generateDynamicPayloadJob = generateDynamicPayloadJob;
        this.barcodeToken = barcodeToken;
    }

    public PayloadGenerationResult generatePayload() {
        final JobResult<String> result = generateDynamicPayloadJob.generateAccountPayload(
                barcodeToken.getTokenId(), barcodeToken.getPayloadData());
        // Copies both sides of the job result; hasFailed on the returned object depends only on
        // whether the failure was non-null.
        return new PayloadGenerationResult(result.getSuccess(), result.getFailure());
    }

    public static class Factory {
        private final GenerateDynamicPayloadJob generateDynamicPayloadJob;

        public Factory(final GenerateDynamicPayloadJob generateDynamicPayloadJob) {
            this.generateDynamicPayloadJob = generateDynamicPayloadJob;
        }

        public AccountBarcodeGenerator create(final BarcodeTokenInternal barcodeToken) {
            return new AccountBarcodeGenerator(generateDynamicPayloadJob, barcodeToken);
        }
    }
}
