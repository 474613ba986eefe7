package com.belsavik.justride.sdk.jobs.token;

import com.belsavik.justride.sdk.jobs.JobResult;

/**
 * The bearer token of requests to the account (ETA) service: the device's session token.
 */
public class ETAAuthenticationTokenRepository {

    private final GetTokenJob getTokenJob;

    public ETAAuthenticationTokenRepository(final GetTokenJob getTokenJob) {
        this.getTokenJob = getTokenJob;
    }

    public JobResult<String> getToken() {
        return getTokenJob.getDataToken();
    }
}
