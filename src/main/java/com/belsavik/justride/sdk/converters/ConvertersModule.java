/*
 * Builds the one JsonConverter, fills it with the converters from four providers, and only then
 * places it in the dependency map.
 */
package com.belsavik.justride.sdk.converters;

import com.belsavik.justride.sdk.converters.abt.AccountBasedTicketingConvertersProvider;
import com.belsavik.justride.sdk.converters.authentication.AuthenticationConvertersProvider;
import com.belsavik.justride.sdk.converters.brand_data.BrandDataConvertersProvider;
import com.belsavik.justride.sdk.converters.ticket_activation.TicketActivationConvertersProvider;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The one JsonConverter, with the converters of the models whose JSON differs from their fields.
 */
public class ConvertersModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        // Every provider gets this same instance, so nested models read by any converter are
        // resolved against the full registry.
        final JsonConverter jsonConverter = new JsonConverter();
        final List<BaseConverter<?>> converters = new ArrayList<>();
        converters.addAll(new AuthenticationConvertersProvider(jsonConverter).provide());
        converters.addAll(new BrandDataConvertersProvider(jsonConverter).provide());
        converters.addAll(new TicketActivationConvertersProvider(jsonConverter).provide());
        converters.addAll(new AccountBasedTicketingConvertersProvider(jsonConverter).provide());
        // Registration runs after all the converters exist. addConverters keys them by model
        // class, so a later converter for the same class would replace an earlier one.
        jsonConverter.addConverters(converters);
        // The converter is added only after it has been filled, so it is never published without
        // its converters.
        addToMap(dependencies, jsonConverter);
    }
}
