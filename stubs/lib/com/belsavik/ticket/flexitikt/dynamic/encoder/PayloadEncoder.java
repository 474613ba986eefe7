// Stand-in for the FlexiTicket dynamic payload encoder (not served): appends the schema's extra
// fields to a ticket's static payload as one record (marker 0xEF, schema id, then each field as an
// 8-byte big-endian number in the schema's order) and gives the result as Base64 text.
package com.belsavik.ticket.flexitikt.dynamic.encoder;

import com.belsavik.ticket.flexitikt.schema.ExtraFieldSchema;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Map;

public class PayloadEncoder {

    private final ExtraFieldSchema schema;

    PayloadEncoder(final ExtraFieldSchema schema) {
        this.schema = schema;
    }

    /**
     * @throws IllegalArgumentException when a field of the schema has no value
     */
    public String encode(final byte[] staticPayload, final Map<String, Long> extraFields) {
        final ByteBuffer buffer = ByteBuffer.allocate(staticPayload.length + 2 + 8 * schema.getFieldNames().size());
        buffer.put(staticPayload);
        buffer.put((byte) 0xEF);
        buffer.put((byte) schema.getSchemaId());
        for (final String field : schema.getFieldNames()) {
            final Long value = extraFields.get(field);
            if (value == null) {
                throw new IllegalArgumentException("No value for extra field " + field);
            }
            buffer.putLong(value);
        }
        return Base64.getEncoder().encodeToString(buffer.array());
    }

    public static class Provider {
        public PayloadEncoder get(final ExtraFieldSchema schema) {
            return new PayloadEncoder(schema);
        }
    }
}
