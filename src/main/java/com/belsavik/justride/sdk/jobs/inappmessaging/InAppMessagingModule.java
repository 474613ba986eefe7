/*
 * Registers a GetMainMessageUseCase in the service locator's dependency map. populateDependencies
 * pulls four dependencies from the locator: the HTTP job factory, the wallet-id use case, the
 * login-status use case and the common headers provider. Those bindings must therefore already be
 * resolvable when this module populates. The locator objects are combined with the brand id and
 * host name given to the constructor.
 */
package com.belsavik.justride.sdk.jobs.inappmessaging;

import com.belsavik.justride.sdk.jobs.account.get.GetLoginStatusUseCase;
import com.belsavik.justride.sdk.jobs.network.CommonHeadersProvider;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.jobs.wallet.get.GetWalletIdUseCase;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

public class InAppMessagingModule extends Module {

    private final String brandId;
    private final String hostName;

    public InAppMessagingModule(final String brandId, final String hostName) {
        this.brandId = brandId;
        this.hostName = hostName;
    }

    @Override
    protected void populateDependencies(
            final ServiceLocator serviceLocator,
            final Map<Binding, Object> dependencies) {
        // The argument order differs between the two constructors. This module's constructor takes
        // the brand id before the host name, while GetMainMessageUseCase takes the host name
        // before the brand id, so the values are swapped into place here.
        GetMainMessageUseCase getMainMessageUseCase = new GetMainMessageUseCase(
                serviceLocator.get(PlainHttpJob.Factory.class),
                serviceLocator.get(GetWalletIdUseCase.class),
                serviceLocator.get(GetLoginStatusUseCase.class),
                serviceLocator.get(CommonHeadersProvider.class),
                hostName,
                brandId
        );
        addToMap(dependencies, getMainMessageUseCase);
    }
}
