/*
 * Fetches the account's entitlements by posting an empty JSON body to the entitlements endpoint
 * and converting the reply into a Response holder. Failures pass through, and a list missing from
 * the reply is turned into an empty one.
 */
package com.belsavik.justride.sdk.jobs.account.get;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.models.account.EntitlementSummary;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's entitlements, whatever their status.
 */
public class GetEntitlementUseCase implements UseCase<List<EntitlementSummary>> {

    /**
     * Reply shape for the conversion; only its entitlements field is used.
     */
    static class Response {
        List<EntitlementSummary> entitlements;
    }

    private final AccountBrokerJob accountBrokerJob;

    public GetEntitlementUseCase(final AccountBrokerJob accountBrokerJob) {
        this.accountBrokerJob = accountBrokerJob;
    }

    @Override
    public JobResult<List<EntitlementSummary>> execute() {
        final JobResult<Response> result = accountBrokerJob.post("account/entitlements", new JSONObject(), Response.class);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        final List<EntitlementSummary> entitlements = result.getSuccess().entitlements;
        // A reply without the list yields an empty list rather than null.
        return new JobResult<>(entitlements == null ? new ArrayList<EntitlementSummary>() : entitlements, null);
    }
}
