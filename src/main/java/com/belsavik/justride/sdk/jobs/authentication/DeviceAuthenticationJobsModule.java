/*
 * Creates the device account jobs over credential storage and registers them. It then wires
 * DeviceAuthenticationJob from install and login clients, the device account reader, a factory for
 * saving the app id and password, the token repository, a password generator and the events
 * notifier. Each helper is created once, and that same instance is both registered and handed to
 * the jobs that use it. The install and login clients share a broker factory made in this module
 * rather than fetched from the locator.
 */
package com.belsavik.justride.sdk.jobs.authentication;

import com.belsavik.justride.sdk.api.broker.authentication.authenticate.DeviceInstallClient;
import com.belsavik.justride.sdk.api.broker.authentication.authenticate.DeviceLoginClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.jobs.authentication.authenticate.DeviceAuthenticationJob;
import com.belsavik.justride.sdk.jobs.authentication.delete.DeleteAppIdAndPasswordJob;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppIdJob;
import com.belsavik.justride.sdk.jobs.authentication.get.GetAppPasswordJob;
import com.belsavik.justride.sdk.jobs.authentication.get.GetDeviceAccountJob;
import com.belsavik.justride.sdk.jobs.authentication.save.SaveAppIdAndPasswordJob;
import com.belsavik.justride.sdk.helpers.LocaleProvider;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.platform.network.PlatformHttpClient;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;
import com.belsavik.justride.sdk.jobs.network.broker.PasswordGenerator;
import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * The device's own account at the backend: its app id and password, and the job that installs
 * and logs the device in. Those two calls go out without a token, since they are how the device
 * gets one.
 */
public class DeviceAuthenticationJobsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // Fetched once and reused by every credential job and by the token repository below.
        final PlatformCredentialStorage credentialStorage = serviceLocator.get(PlatformCredentialStorage.class);
        final JsonConverter jsonConverter = serviceLocator.get(JsonConverter.class);
        final GetAppIdJob getAppIdJob = new GetAppIdJob(credentialStorage);
        final GetAppPasswordJob getAppPasswordJob = new GetAppPasswordJob(credentialStorage);
        // The device account reader combines the two get jobs above, which read the app id and
        // password keys.
        final GetDeviceAccountJob getDeviceAccountJob = new GetDeviceAccountJob(getAppIdJob, getAppPasswordJob);
        // Built once, so the repository registered here, the one other modules fetch from the
        // locator, and the one DeviceAuthenticationJob writes to are the same object.
        final AuthenticationTokenRepository authenticationTokenRepository =
                new AuthenticationTokenRepository(credentialStorage, jsonConverter);
        // Built here: the network module that binds the shared ones populates after this one.
        final BrokerHttpUseCase.Factory tokenlessBrokerFactory = new BrokerHttpUseCase.Factory(
                new PlainHttpJob.Factory(serviceLocator.get(PlatformHttpClient.class)),
                new CommonHeadersProvider(serviceLocator.get(LocaleProvider.class), serviceLocator.get(SdkConfiguration.class)),
                serviceLocator.get(SdkConfiguration.class).getHostname(),
                null);
        addToMap(dependencies, getAppIdJob);
        addToMap(dependencies, getAppPasswordJob);
        addToMap(dependencies, getDeviceAccountJob);
        addToMap(dependencies, authenticationTokenRepository);
        addToMap(dependencies, new DeleteAppIdAndPasswordJob(credentialStorage));
        // DeviceAuthenticationJob receives a new SaveAppIdAndPasswordJob.Factory and a new
        // PasswordGenerator; the reader and token repository are the shared instances built above.
        addToMap(dependencies, new DeviceAuthenticationJob(
                new DeviceInstallClient(tokenlessBrokerFactory, jsonConverter),
                new DeviceLoginClient(tokenlessBrokerFactory, jsonConverter),
                getDeviceAccountJob,
                new SaveAppIdAndPasswordJob.Factory(credentialStorage),
                authenticationTokenRepository,
                new PasswordGenerator(),
                serviceLocator.get(PlatformEventsNotifier.class)));
    }
}
