/*
 * Produces dynamic barcode payloads for ticket and account barcodes through one shared path,
 * generate, which decodes the stored Base64 payload and has the FlexiTicket encoder append the
 * generation time in seconds and a state code. Results are cached per key in two maps holding the
 * last payload and the time it was made, so repeated calls within the refresh interval return the
 * same string. For ticket barcodes the ticket's state is read first and inactive tickets are
 * refused. Encoding exceptions become a validation error that carries the schema version.
 */
package com.belsavik.justride.sdk.jobs.barcode;

import com.belsavik.justride.sdk.error.ticket.TicketValidationError;
import com.belsavik.justride.sdk.helpers.Base64;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.internal.models.ticket.TicketState;
import com.belsavik.justride.sdk.internal.models.ticket.TypedPayload;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.state.GetTicketStateFunction;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.ticket.flexitikt.dynamic.encoder.PayloadEncoder;
import com.belsavik.ticket.flexitikt.schema.ExtraFieldSchema;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the payload of a dynamic barcode: the stored (Base64) payload with the generation time and
 * the ticket's current state appended by the FlexiTicket encoder. A payload made less than
 * {@link #REFRESH_INTERVAL_MS} ago is given again unless a new one is forced.
 */
public class GenerateDynamicPayloadJob {

    static final long REFRESH_INTERVAL_MS = 10_000L;

    private final CurrentTimeProvider currentTimeProvider;
    private final Base64.Decoder base64Decoder;
    private final PayloadEncoder.Provider payloadEncoderProvider;
    private final ExtraFieldSchema extraFieldSchema;
    private final GetTicketStateFunction getTicketStateFunction;
    private final ExceptionToErrorConverter exceptionToErrorConverter;
    private final int extraFieldSchemaVersion;
    /**
     * Last payload per key, where the key is "ticketId/payloadName" or "account/tokenId"; it is
     * written together with lastTimes, only after a successful encode.
     */
    private final Map<String, String> lastPayloads = new HashMap<>();
    private final Map<String, Long> lastTimes = new HashMap<>();

    public GenerateDynamicPayloadJob(final CurrentTimeProvider currentTimeProvider,
                                     final Base64.Decoder base64Decoder,
                                     final PayloadEncoder.Provider payloadEncoderProvider,
                                     final ExtraFieldSchema extraFieldSchema,
                                     final GetTicketStateFunction getTicketStateFunction,
                                     final ExceptionToErrorConverter exceptionToErrorConverter,
                                     final int extraFieldSchemaVersion) {
        this.currentTimeProvider = currentTimeProvider;
        this.base64Decoder = base64Decoder;
        this.payloadEncoderProvider = payloadEncoderProvider;
        this.extraFieldSchema = extraFieldSchema;
        this.getTicketStateFunction = getTicketStateFunction;
        this.exceptionToErrorConverter = exceptionToErrorConverter;
        this.extraFieldSchemaVersion = extraFieldSchemaVersion;
    }

    public JobResult<String> generatePayload(final TypedPayload typedPayload, final Ticket ticket, final boolean forceGenerate) {
        // The state is read on every call, before the cache is checked, so a ticket that has gone
        // inactive is refused even when a cached payload exists.
        final TicketState state = getTicketStateFunction.apply(ticket);
        if (!state.isActive()) {
            return new JobResult<>(null, new TicketValidationError(101, "Ticket is not active"));
        }
        // A ticket "T1" with payload "main" uses key "T1/main"; the state's enum ordinal is sent
        // as the state code.
        return generate(ticket.getId() + "/" + typedPayload.getName(), typedPayload.getPayload(), state.ordinal(), forceGenerate);
    }

    /**
     * An account barcode: the token's payload data with the generation time; its state code is 0.
     */
    public JobResult<String> generateAccountPayload(final String tokenId, final String payloadData) {
        return generate("account/" + tokenId, payloadData, 0, false);
    }

    /**
     * Synchronized because the two cache maps are plain HashMaps shared by every caller of this
     * job.
     */
    private synchronized JobResult<String> generate(final String key, final String storedPayload, final long stateCode,
                                                    final boolean forceGenerate) {
        final long now = currentTimeProvider.provide();
        final Long last = lastTimes.get(key);
        // The cached payload is reused when none is forced and the last one is under 10 s old.
        // With last = 1000 ms, now = 9000 reuses it; now = 11000 makes a new one; now = 500, a
        // clock that went back, also makes a new one.
        if (!forceGenerate && last != null && now - last < REFRESH_INTERVAL_MS && now >= last) {
            return new JobResult<>(lastPayloads.get(key), null);
        }
        try {
            final Map<String, Long> fields = new HashMap<>();
            // Milliseconds are divided down to whole seconds, so 12345678 ms gives 12345.
            fields.put("generatedAt", now / 1000L);
            fields.put("ticketState", stateCode);
            final String payload = payloadEncoderProvider.get(extraFieldSchema)
                    .encode(base64Decoder.decode(storedPayload), fields);
            // On an exception the catch returns before these writes, so the previous cached
            // payload and time stay as they were.
            lastPayloads.put(key, payload);
            lastTimes.put(key, now);
            return new JobResult<>(payload, null);
        } catch (RuntimeException e) {
            // Any RuntimeException from decoding or encoding is returned as error 104, with the
            // schema version in its message and the converted exception attached.
            return new JobResult<>(null, new TicketValidationError(104, "Schema " + extraFieldSchemaVersion,
                    exceptionToErrorConverter.convertExceptionToError(e)));
        }
    }
}
