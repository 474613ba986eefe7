/*
 * A one-shot use case, built through its Factory with a product restriction and a proof id.
 * execute sends them as productRestrictionId and proofId to account/entitlement/create and
 * converts the reply into an EntitlementSummary.
 */
package com.belsavik.justride.sdk.jobs.account.create;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.models.account.EntitlementSummary;
import com.belsavik.justride.sdk.models.account.ProductRestriction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies for an entitlement (a concession such as a student fare) of a product restriction, with
 * the id of the proof the user gave.
 */
public class CreateEntitlementUseCase implements UseCase<EntitlementSummary> {

    private final AccountBrokerJob accountBrokerJob;
    private final ProductRestriction productRestriction;
    /**
     * Named paymentInformationId but sent as the proofId field.
     */
    private final String paymentInformationId;

    private CreateEntitlementUseCase(final AccountBrokerJob accountBrokerJob, final ProductRestriction productRestriction,
                                     final String paymentInformationId) {
        this.accountBrokerJob = accountBrokerJob;
        this.productRestriction = productRestriction;
        this.paymentInformationId = paymentInformationId;
    }

    @Override
    public JobResult<EntitlementSummary> execute() {
        final JSONObject body = new JSONObject();
        try {
            // productRestriction must not be null, because its id is read before anything is sent.
            // A null paymentInformationId makes put remove the key, so the request goes out
            // without proofId. A JSONException here becomes AccountError code 900.
            body.put("productRestrictionId", productRestriction.getProductRestrictionId()).put("proofId", paymentInformationId);
        } catch (JSONException e) {
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        // Network failures and replies that will not convert come back as AccountBrokerJob returns
        // them, not wrapped in AccountError.
        return accountBrokerJob.post("account/entitlement/create", body, EntitlementSummary.class);
    }

    public static class Factory {
        private final AccountBrokerJob accountBrokerJob;

        public Factory(final AccountBrokerJob accountBrokerJob) {
            this.accountBrokerJob = accountBrokerJob;
        }

        public CreateEntitlementUseCase create(final ProductRestriction productRestriction, final String paymentInformationId) {
            return new CreateEntitlementUseCase(accountBrokerJob, productRestriction, paymentInformationId);
        }
    }
}
