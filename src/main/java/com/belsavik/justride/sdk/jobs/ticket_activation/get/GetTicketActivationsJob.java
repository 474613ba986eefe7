/*
 * Reads a ticket's activation records from credential storage, where they are kept as a bare JSON
 * array under the key prefix plus the ticket id. A missing value gives an empty list rather than
 * an error. Storage failures and JSON parse errors come back as failures. SaveTicketActivationsJob
 * and DeleteTicketActivationsJob call keyFor, so all three jobs share one key per ticket.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.ticket_activation.TicketActivationRecordList;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket's unsynced activations, oldest first; none when nothing is kept.
 */
public class GetTicketActivationsJob {

    static final String KEY_PREFIX = "ticket_activations_";

    private final PlatformCredentialStorage credentialStorage;
    private final JsonConverter jsonConverter;

    public GetTicketActivationsJob(final PlatformCredentialStorage credentialStorage, final JsonConverter jsonConverter) {
        this.credentialStorage = credentialStorage;
        this.jsonConverter = jsonConverter;
    }

    public static String keyFor(final String ticketId) {
        // A null ticket id gives the prefix followed by "null", by string concatenation.
        return KEY_PREFIX + ticketId;
    }

    public JobResult<List<TicketActivationRecord>> execute(final String ticketId) {
        final Result<String> stored = credentialStorage.getValueForKey(keyFor(ticketId));
        if (stored.hasFailed()) {
            return new JobResult<>(null, stored.getFailure());
        }
        if (stored.getSuccess() == null) {
            // No stored value, as after a delete of all records, means no records; each call
            // returns a new list.
            return new JobResult<List<TicketActivationRecord>>(new ArrayList<TicketActivationRecord>(), null);
        }
        try {
            return new JobResult<List<TicketActivationRecord>>(
                    jsonConverter.convert("{\"root\":" + stored.getSuccess() + "}", TicketActivationRecordList.class), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
