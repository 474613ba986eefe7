/*
 * Registers a GetTokenJob built from the token repository, the device authentication job and a
 * time provider. All three are taken from the service locator, so they must already be bound when
 * this module populates.
 */
package com.belsavik.justride.sdk.jobs.authentication;

import com.belsavik.justride.sdk.jobs.authentication.authenticate.DeviceAuthenticationJob;
import com.belsavik.justride.sdk.jobs.token.ETAAuthenticationTokenRepository;
import com.belsavik.justride.sdk.jobs.token.GetTokenJob;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * The job that hands out a valid token, authenticating the device again when the kept one has
 * expired.
 */
public class AuthenticationTokenJobsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        final GetTokenJob getTokenJob = new GetTokenJob(
                serviceLocator.get(AuthenticationTokenRepository.class),
                serviceLocator.get(DeviceAuthenticationJob.class),
                serviceLocator.get(CurrentTimeProvider.class));
        addToMap(dependencies, getTokenJob);
        // The ETA token repository wraps the same GetTokenJob instance registered just above, so
        // both share one token source.
        addToMap(dependencies, new ETAAuthenticationTokenRepository(getTokenJob));
    }
}
