/*
 * Returns the common headers plus the same SDK version and platform headers that FOrcHttpJob adds.
 * It leaves out Authorization, account and location headers.
 */
package com.belsavik.justride.sdk.jobs.purchase.get;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.info.get.GetLocalEnvironmentInfoUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.models.info.LocalEnvironmentInfo;

import java.util.Map;

/**
 * The headers an outside payment page sends with its call to the payment service, as the SDK's
 * own calls carry them (without the token, which the caller adds).
 */
public class GetExternalFOrcHeadersJob {

    private final CommonHeadersProvider commonHeadersProvider;
    private final GetLocalEnvironmentInfoUseCase getLocalEnvironmentInfoUseCase;

    public GetExternalFOrcHeadersJob(final CommonHeadersProvider commonHeadersProvider,
                                     final GetLocalEnvironmentInfoUseCase getLocalEnvironmentInfoUseCase) {
        this.commonHeadersProvider = commonHeadersProvider;
        this.getLocalEnvironmentInfoUseCase = getLocalEnvironmentInfoUseCase;
    }

    public JobResult<Map<String, String>> getHeaders() {
        // An environment failure is returned unchanged, and no headers are built.
        final JobResult<LocalEnvironmentInfo> environment = getLocalEnvironmentInfoUseCase.execute();
        if (environment.hasFailed()) {
            return new JobResult<>(null, environment.getFailure());
        }
        // The two JR- headers are put onto the map that provide returns. They replace any common
        // header with the same name.
        final Map<String, String> headers = commonHeadersProvider.provide();
        headers.put("JR-SDKVersion", environment.getSuccess().getSdkVersion());
        headers.put("JR-PlatformName", environment.getSuccess().getPlatformName());
        return new JobResult<>(headers, null);
    }
}
