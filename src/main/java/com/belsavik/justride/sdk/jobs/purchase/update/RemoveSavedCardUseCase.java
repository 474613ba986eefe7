/*
 * Deletes a saved card at the payment service for the account used for payments. removeSavedCard
 * first checks that the brand allows purchases through the SDK, then resolves the payment account
 * id. It builds the card's path from the tokenized-cards endpoint, the brand id, that account id
 * and the card's id, and sends a DELETE through the payment service's HTTP job. Each step that
 * fails ends the call with its own error.
 */
package com.belsavik.justride.sdk.jobs.purchase.update;

import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.config.PurchaseModes;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcHttpJob;
import com.belsavik.justride.sdk.jobs.purchase.get.GetAccountIdForPaymentsJob;
import com.belsavik.justride.sdk.models.purchase.Card;

/**
 * Deletes one of the account's saved cards at the payment service.
 */
public class RemoveSavedCardUseCase {

    private final PurchaseModes purchaseModes;
    private final GetAccountIdForPaymentsJob getAccountIdForPaymentsJob;
    private final FOrcHttpJob fOrcHttpJob;
    private final String brandId;

    public RemoveSavedCardUseCase(final PurchaseModes purchaseModes,
                                  final GetAccountIdForPaymentsJob getAccountIdForPaymentsJob,
                                  final FOrcHttpJob fOrcHttpJob,
                                  final String brandId) {
        this.purchaseModes = purchaseModes;
        this.getAccountIdForPaymentsJob = getAccountIdForPaymentsJob;
        this.fOrcHttpJob = fOrcHttpJob;
        this.brandId = brandId;
    }

    public JobResult<Void> removeSavedCard(final Card card) {
        if (!purchaseModes.isSDKPurchaseModeAvailable()) {
            return new JobResult<>(null, new PurchaseError(PurchaseError.CODE_SDK_PURCHASE_MODE_NOT_FOUND,
                    "Purchases through the SDK are not enabled for this brand"));
        }
        final JobResult<String> accountId = getAccountIdForPaymentsJob.getAccountIdForPayments();
        if (accountId.hasFailed()) {
            // A failed account lookup is wrapped in an error with code 900 that keeps the original
            // failure as its cause.
            return new JobResult<>(null, new PurchaseError(900, "Unexpected error", accountId.getFailure()));
        }
        // The card must not be null, because its id is read to finish the path.
        final String path = FOrcEndpoint.TOKENIZED_CARDS.getPath() + "/" + brandId + "/" + accountId.getSuccess() + "/" + card.getId();
        final JobResult<HttpResponse> result = fOrcHttpJob.makeRequest(HttpMethod.DELETE, path);
        // Only a failed request counts as an error, wrapped with code 200. The response body is
        // never read, so any result that is not a failure returns an empty success.
        if (result.hasFailed()) {
            return new JobResult<>(null, new PurchaseError(200, "Underlying network error.", result.getFailure()));
        }
        return new JobResult<>(null, null);
    }
}
