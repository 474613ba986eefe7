// Stand-in for the FlexiTicket schema library's schema registry (not served): schema 1 appends
// the generation time (epoch seconds) and the ticket state code to a dynamic barcode.
package com.belsavik.ticket.flexitikt.schema;

import java.util.Arrays;

public final class FlexiTicketSchemaMaster {

    private FlexiTicketSchemaMaster() {
    }

    /**
     * @throws IllegalArgumentException for a schema id the library doesn't know
     */
    public static ExtraFieldSchema getExtraFieldSchemaForSchemaId(final int schemaId) {
        if (schemaId == 1) {
            return new ExtraFieldSchema(1, Arrays.asList("generatedAt", "ticketState"));
        }
        throw new IllegalArgumentException("Unknown extra field schema " + schemaId);
    }
}
