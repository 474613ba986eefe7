package com.belsavik.justride.sdk.platform;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;

/**
 * Platform-neutral base of an SDK instance: it holds the service locator every use-case group
 * resolves its services from.
 */
public abstract class PlatformJustRideSdk {

    protected final ServiceLocator serviceLocator;

    protected PlatformJustRideSdk(final ServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * @return the platform context the SDK was built with (the Application on Android)
     */
    protected abstract Object getTargetContext();
}
