// Stand-in for the FlexiTicket schema library's extra-field schema (not served): the fields a
// dynamic barcode appends to a ticket's static payload, in their order.
package com.belsavik.ticket.flexitikt.schema;

import java.util.List;

public class ExtraFieldSchema {

    private final int schemaId;
    private final List<String> fieldNames;

    public ExtraFieldSchema(final int schemaId, final List<String> fieldNames) {
        this.schemaId = schemaId;
        this.fieldNames = fieldNames;
    }

    public int getSchemaId() {
        return schemaId;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }
}
