/*
 * Binds the broker path "device/login" to a BrokerClient that sends a DeviceAuthenticationRequest
 * and expects a DeviceAuthenticationResponse. The base class does all of the sending and reading.
 */
package com.belsavik.justride.sdk.api.broker.authentication.authenticate;

import com.belsavik.justride.sdk.api.broker.BrokerClient;
import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.internal.models.authentication.DeviceAuthenticationRequest;
import com.belsavik.justride.sdk.internal.models.authentication.DeviceAuthenticationResponse;
import com.belsavik.justride.sdk.jobs.network.broker.BrokerHttpUseCase;

/**
 * Opens a session for a registered device (the session-less broker factory must be used).
 */
public class DeviceLoginClient extends BrokerClient<DeviceAuthenticationRequest, DeviceAuthenticationResponse> {
    public DeviceLoginClient(final BrokerHttpUseCase.Factory brokerHttpUseCaseFactory, final JsonConverter jsonConverter) {
        // Install and login share both model types, so this path string is the only thing that
        // tells the two calls apart.
        super(brokerHttpUseCaseFactory, jsonConverter, "device/login", DeviceAuthenticationResponse.class);
    }
}
