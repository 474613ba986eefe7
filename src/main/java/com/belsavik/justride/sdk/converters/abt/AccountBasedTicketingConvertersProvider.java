/*
 * Builds the list of converters for account-based ticketing models, giving each one the
 * JsonConverter passed to the constructor.
 */
package com.belsavik.justride.sdk.converters.abt;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;

import java.util.ArrayList;
import java.util.List;

public class AccountBasedTicketingConvertersProvider {
    private final JsonConverter jsonConverter;

    public AccountBasedTicketingConvertersProvider(JsonConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    /**
     * Each call creates a new list and new converter instances, so a caller may change the
     * returned list without affecting later calls.
     */
    public List<BaseConverter<?>> provide() {
        final List<BaseConverter<?>> converters = new ArrayList<>();
        converters.add(new BarcodeTokenInternalConverter(jsonConverter));
        converters.add(new AccountTokenInternalConverter(jsonConverter));
        converters.add(new GetAllAccountTokensResponseConverter(jsonConverter));
        converters.add(new AssociateSmartCardRequestConverter(jsonConverter));
        return converters;
    }
}
