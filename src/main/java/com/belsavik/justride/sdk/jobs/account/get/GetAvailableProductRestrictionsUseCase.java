/*
 * Posts an empty JSON body to the product restrictions endpoint and converts the reply into a
 * Response holder, returning its list. A broker failure is passed on as the failure, and a missing
 * list becomes an empty one.
 */
package com.belsavik.justride.sdk.jobs.account.get;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.jobs.account.AccountBrokerJob;
import com.belsavik.justride.sdk.models.account.ProductRestriction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The product restrictions (concessions) the account can apply for.
 */
public class GetAvailableProductRestrictionsUseCase implements UseCase<List<ProductRestriction>> {

    /**
     * Shape that the broker reply is converted into; only the productRestrictions field is read.
     */
    static class Response {
        List<ProductRestriction> productRestrictions;
    }

    private final AccountBrokerJob accountBrokerJob;

    public GetAvailableProductRestrictionsUseCase(final AccountBrokerJob accountBrokerJob) {
        this.accountBrokerJob = accountBrokerJob;
    }

    @Override
    public JobResult<List<ProductRestriction>> execute() {
        final JobResult<Response> result = accountBrokerJob.post("account/product-restrictions", new JSONObject(), Response.class);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        final List<ProductRestriction> restrictions = result.getSuccess().productRestrictions;
        // A null list becomes an empty ArrayList, so callers never get null on success.
        return new JobResult<>(restrictions == null ? new ArrayList<ProductRestriction>() : restrictions, null);
    }
}
