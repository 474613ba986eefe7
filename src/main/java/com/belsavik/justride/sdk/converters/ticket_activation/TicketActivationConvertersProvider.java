/*
 * Creates the ticket activation model converters, bound to the JsonConverter passed in.
 * ConvertersModule registers them with the others.
 */
package com.belsavik.justride.sdk.converters.ticket_activation;

import com.belsavik.justride.sdk.converters.BaseConverter;
import com.belsavik.justride.sdk.converters.JsonConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the converters for ticket activation models, all sharing one JsonConverter.
 */
public class TicketActivationConvertersProvider {
    private final JsonConverter jsonConverter;

    public TicketActivationConvertersProvider(JsonConverter jsonConverter) {
        this.jsonConverter = jsonConverter;
    }

    public List<BaseConverter<?>> provide() {
        final List<BaseConverter<?>> converters = new ArrayList<>();
        // New instances on every call. The caller owns the mutable list.
        converters.add(new TicketActivationRecordListConverter(jsonConverter));
        return converters;
    }
}
