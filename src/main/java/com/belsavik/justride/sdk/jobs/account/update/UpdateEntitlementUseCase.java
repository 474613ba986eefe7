/*
 * Posts entitlement changes to the broker and converts the reply into an EntitlementSummary. Both
 * methods take the entitlement's id from the given summary. The update method also sends the new
 * proof id and calls the update endpoint, while the cancel method sends only the id to the cancel
 * endpoint.
 */
package com.belsavik.justride.sdk.jobs.account.update;

import com.belsavik.justride.sdk.error.account.AccountError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.models.account.EntitlementSummary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes an entitlement: a new proof id, or its cancellation. The backend answers with the
 * entitlement as it now stands.
 */
public class UpdateEntitlementUseCase {

    private final AccountBrokerJob accountBrokerJob;

    public UpdateEntitlementUseCase(final AccountBrokerJob accountBrokerJob) {
        this.accountBrokerJob = accountBrokerJob;
    }

    public JobResult<EntitlementSummary> updateProofId(final EntitlementSummary entitlementSummary, final String newProofId) {
        final JSONObject body = new JSONObject();
        try {
            // Only the summary's id is sent, not its other fields.
            body.put("entitlementId", entitlementSummary.getEntitlementId()).put("proofId", newProofId);
        } catch (JSONException e) {
            // Code 900 marks a JSON failure; no request goes out.
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        return accountBrokerJob.post("account/entitlement/update", body, EntitlementSummary.class);
    }

    public JobResult<EntitlementSummary> cancelEntitlement(final EntitlementSummary entitlementSummary) {
        final JSONObject body = new JSONObject();
        try {
            // Cancelling needs only the entitlement id.
            body.put("entitlementId", entitlementSummary.getEntitlementId());
        } catch (JSONException e) {
            return new JobResult<>(null, new AccountError(900, e.getMessage()));
        }
        return accountBrokerJob.post("account/entitlement/cancel", body, EntitlementSummary.class);
    }
}
