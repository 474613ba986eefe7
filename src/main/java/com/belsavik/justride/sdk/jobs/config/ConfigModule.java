package com.belsavik.justride.sdk.jobs.config;

import com.belsavik.justride.sdk.internal.models.config.SdkConfiguration;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the brand's configuration decides: the brand prefix of stored names, the purchase mode,
 * the API entitlements, the ticket features this SDK supports and its ticket storage version.
 */
public class ConfigModule extends Module {

    /** Version of the ticket files this SDK reads and writes. */
    static final int SUPPORTED_TICKET_STORAGE_VERSION = 1;

    private final SdkConfiguration configuration;

    public ConfigModule(final SdkConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        addToMap(dependencies, configuration);
        addToMap(dependencies, new PrependBrandFunction(configuration.getBrandId()));
        // The configuration file carries no switches, so the brand gets every purchase and API
        // feature; the backend still refuses what the account may not use.
        addToMap(dependencies, new PurchaseModes(true));
        addToMap(dependencies, new ApiEntitlements(true, true, true, true, true));
        final List<String> supportedFeatures = new ArrayList<>();
        supportedFeatures.add("universalTicket");
        supportedFeatures.add("storedValue");
        supportedFeatures.add("accountBasedTicketing");
        addToMap(dependencies, supportedFeatures, "supportedFeatureList");
        addToMap(dependencies, Integer.valueOf(SUPPORTED_TICKET_STORAGE_VERSION), "supportedTicketStorageVersion");
    }
}
