/*
 * Returns the session token string from AuthenticationTokenRepository. If the read fails, or the
 * token is missing, has no token string or has expired by the CurrentTimeProvider clock, it runs
 * DeviceAuthenticationJob and reads the repository again. The whole check and re-authentication
 * runs under the instance's lock.
 */
package com.belsavik.justride.sdk.jobs.token;

import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.authentication.AuthenticationTokenRepository;
import com.belsavik.justride.sdk.jobs.authentication.authenticate.DeviceAuthenticationJob;
import com.belsavik.justride.sdk.models.authentication.AuthenticationToken;

/**
 * Gives the session token that requests to the back end carry. When none is stored, or the stored
 * one has expired, the device authenticates again first.
 */
public class GetTokenJob {

    private final AuthenticationTokenRepository authenticationTokenRepository;
    private final DeviceAuthenticationJob deviceAuthenticationJob;
    private final CurrentTimeProvider currentTimeProvider;

    public GetTokenJob(final AuthenticationTokenRepository authenticationTokenRepository,
                       final DeviceAuthenticationJob deviceAuthenticationJob,
                       final CurrentTimeProvider currentTimeProvider) {
        this.authenticationTokenRepository = authenticationTokenRepository;
        this.deviceAuthenticationJob = deviceAuthenticationJob;
        this.currentTimeProvider = currentTimeProvider;
    }

    private boolean isValid(final AuthenticationToken token) {
        // A null expiry means the token never expires. Otherwise the expiry must be strictly later
        // than now, so a token that expires exactly now is refreshed.
        return token != null && token.getToken() != null
                && (token.getExpiry() == null || token.getExpiry() > currentTimeProvider.provide());
    }

    /**
     * Synchronized so that concurrent callers on one instance do not each start a device
     * authentication; a waiting caller then reads the token stored by the first.
     */
    public synchronized JobResult<String> getDataToken() {
        JobResult<AuthenticationToken> stored = authenticationTokenRepository.getToken();
        if (stored.hasFailed() || !isValid(stored.getSuccess())) {
            final JobResult<Void> authentication = deviceAuthenticationJob.execute();
            if (authentication.hasFailed()) {
                return new JobResult<>(null, authentication.getFailure());
            }
            // The token is read again but not checked again; a token still missing here gives a
            // success with a null value at the return below.
            stored = authenticationTokenRepository.getToken();
            if (stored.hasFailed()) {
                return new JobResult<>(null, stored.getFailure());
            }
        }
        return new JobResult<>(stored.getSuccess() == null ? null : stored.getSuccess().getToken(), null);
    }
}
