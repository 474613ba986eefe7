/*
 * Registers the strategies that order ticket lists, plus factories for them, in the dependency map
 * that a Module fills. Each is a new instance made when populateDependencies runs. Only the
 * composite factory also carries a name.
 */
package com.belsavik.justride.sdk.helpers.comparators;

import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.ActivationStartStrategy;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.AvailableTicketsPrimaryStrategyFactory;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.CompositeStrategyFactory;
import com.belsavik.justride.sdk.jobs.ticket.filter.strategy.FinalizationTimestampStrategy;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;
import com.belsavik.justride.sdk.service_locator.module.Binding;
import com.belsavik.justride.sdk.service_locator.module.Module;

import java.util.Map;

/**
 * Shared comparators: the orderings of the ticket lists.
 */
public class ComparatorsModule extends Module {

    @Override
    protected void populateDependencies(final ServiceLocator serviceLocator, final Map<Binding, Object> dependencies) {
        addToMap(dependencies, new ActivationStartStrategy());
        addToMap(dependencies, new FinalizationTimestampStrategy());
        addToMap(dependencies, new AvailableTicketsPrimaryStrategyFactory());
        // This entry is added with the string "AvailableTicketsCompositeStrategyFactory" as well
        // as the instance, unlike the entries above. Code that looks it up by that name must use
        // exactly this string.
        addToMap(dependencies, new CompositeStrategyFactory(), "AvailableTicketsCompositeStrategyFactory");
    }
}
