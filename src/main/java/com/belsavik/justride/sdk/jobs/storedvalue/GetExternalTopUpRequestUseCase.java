/*
 * Assembles, but does not send, the request an external payment page uses to top up the stored
 * value. getExternalTopUpRequest prepares the top-up from its cached info and the signed-in
 * account, then checks the amount against the limits. It next fetches a data token and the
 * external headers, and builds a JSON body and the brand's top-up path. Each step's failure is
 * returned at once, so no token is fetched for an amount out of range.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.error.storedvalue.StoredValueError;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpVariables;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.network.forc.FOrcEndpoint;
import com.belsavik.justride.sdk.jobs.purchase.get.GetExternalFOrcHeadersJob;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.models.storedvalue.ExternalTopUpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What an outside payment page needs to top the balance up by an amount within the top-up's
 * limits: the payment service's top-up path for the brand, headers with the token, and a body.
 */
public class GetExternalTopUpRequestUseCase {

    private final PrepareForTopUpJob prepareForTopUpJob;
    private final GetTokenJob getTokenJob;
    private final GetExternalFOrcHeadersJob getExternalFOrcHeadersJob;
    private final String brandId;

    public GetExternalTopUpRequestUseCase(final PrepareForTopUpJob prepareForTopUpJob,
                                          final GetTokenJob getTokenJob,
                                          final GetExternalFOrcHeadersJob getExternalFOrcHeadersJob,
                                          final String brandId) {
        this.prepareForTopUpJob = prepareForTopUpJob;
        this.getTokenJob = getTokenJob;
        this.getExternalFOrcHeadersJob = getExternalFOrcHeadersJob;
        this.brandId = brandId;
    }

    public JobResult<ExternalTopUpRequest> getExternalTopUpRequest(final String topUpRequestId, final long amount) {
        final JobResult<TopUpVariables> prepared = prepareForTopUpJob.prepareTopUpVariables(topUpRequestId);
        if (prepared.hasFailed()) {
            return new JobResult<>(null, prepared.getFailure());
        }
        final TopUpInfoInternal info = prepared.getSuccess().getTopUpInfoInternal();
        // The limits are inclusive and use the same units as the cached minimum and maximum
        // amounts. With a minimum of 500 and a maximum of 10000, both 500 and 10000 pass, while
        // 499 and 10001 fail.
        if (amount < info.getMinimumTopUp().getAmount() || amount > info.getMaximumTopUp().getAmount()) {
            return new JobResult<>(null, new StoredValueError(900, "Top-up amount outside its limits"));
        }
        final JobResult<String> token = getTokenJob.getDataToken();
        if (token.hasFailed()) {
            return new JobResult<>(null, token.getFailure());
        }
        final JobResult<Map<String, String>> headers = getExternalFOrcHeadersJob.getHeaders();
        if (headers.hasFailed()) {
            return new JobResult<>(null, headers.getFailure());
        }
        // Adds the bearer token to the map the headers job returned, overwriting any Authorization
        // entry already in it.
        headers.getSuccess().put("Authorization", "Bearer " + token.getSuccess());
        final JSONObject body = new JSONObject();
        try {
            body.put("topUpRequestId", topUpRequestId);
            body.put("amount", amount);
            body.put("currencyCode", info.getCurrentBalance().getCurrencyCode());
            body.put("accountId", prepared.getSuccess().getAccountId());
            body.put("appId", prepared.getSuccess().getAppId());
            // putOpt leaves ledgerPosition out of the body when the cached info has none.
            body.putOpt("ledgerPosition", info.getLedgerPosition());
        } catch (JSONException e) {
            return new JobResult<>(null, new StoredValueError(900, e.getMessage()));
        }
        // The path is the top-up endpoint path followed by a slash and the brand id.
        return new JobResult<>(new ExternalTopUpRequest(topUpRequestId,
                FOrcEndpoint.TOP_UP.getPath() + "/" + brandId, headers.getSuccess(), body.toString()), null);
    }
}
