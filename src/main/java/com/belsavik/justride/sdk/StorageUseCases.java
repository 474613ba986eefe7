package com.belsavik.justride.sdk;

import com.belsavik.justride.sdk.service_locator.ServiceLocator;

/**
 * Guest data kept by the SDK for the client app. The app calls none of its use cases.
 */
public class StorageUseCases {

    private final ServiceLocator serviceLocator;
    private final UseCaseExecutor useCaseExecutor;

    StorageUseCases(final ServiceLocator serviceLocator, final UseCaseExecutor useCaseExecutor) {
        this.serviceLocator = serviceLocator;
        this.useCaseExecutor = useCaseExecutor;
    }
}
