/*
 * Looks up a TopUpInfoInternal that was stored earlier in TopUpInfoCache under topUpId and
 * converts it into the public TopUpInfo through TopUpInfoFactory. No network request is made, so
 * the entry must already exist; GetTopUpInfoInternalJob adds entries to this cache. A cache miss
 * yields CODE_NO_TOP_UP_INFO_FOUND, and a JSONException during conversion yields code 900 wrapping
 * a JsonError.
 */
package com.belsavik.justride.sdk.jobs.storedvalue;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.purchase.PurchaseError;
import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.storedvalue.TopUpInfo;
import com.belsavik.justride.sdk.state.TopUpInfoCache;

import org.json.JSONException;

public class GetTopUpInfoByIdUseCase {

    private final TopUpInfoCache topUpInfoCache;
    private final TopUpInfoFactory topUpInfoFactory;

    public GetTopUpInfoByIdUseCase(
            TopUpInfoCache topUpInfoCache,
            TopUpInfoFactory topUpInfoFactory) {
        this.topUpInfoCache = topUpInfoCache;
        this.topUpInfoFactory = topUpInfoFactory;
    }

    public JobResult<TopUpInfo> getTopUpInfoById(final String topUpId) {

        // A null result covers both unknown ids and ids that were never cached.
        final TopUpInfoInternal topUpInfoInternal = topUpInfoCache.getTopUpInfoInternal(topUpId);

        if (topUpInfoInternal == null) {
            final PurchaseError error = new PurchaseError(
                    PurchaseError.CODE_NO_TOP_UP_INFO_FOUND,
                    "See the 'Handling Errors from the SDK' page "
                            + "(https://wiki.example/wiki/spaces/SDK/pages/57455398) for "
                            + "information about this error."
            );
            return new JobResult<>(null, error);

        }

        try {
            final TopUpInfo topUpInfo = topUpInfoFactory.convert(topUpInfoInternal);

            return new JobResult<>(
                    topUpInfo,
                    null
            );
        } catch (JSONException exception) {
            // The exception's message is kept as the cause of the PurchaseError.
            final Error error = new JsonError(exception.getMessage());

            final PurchaseError purchaseError = new PurchaseError(
                    900,
                    "See the 'Handling Errors from the SDK' page "
                            + "(https://wiki.example/wiki/spaces/SDK/pages/57455398) for "
                            + "information about this error.",
                    error
            );

            return new JobResult<>(null, purchaseError);
        }
    }
}
