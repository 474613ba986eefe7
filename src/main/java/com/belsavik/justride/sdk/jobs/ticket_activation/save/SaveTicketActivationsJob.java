/*
 * Writes a ticket's full list of activation records to credential storage, replacing whatever was
 * kept under its key. The list is converted to JSON as a TicketActivationRecordList, and only the
 * array under its root field is stored. GetTicketActivationsJob wraps that array again when
 * reading. Factory holds the storage and the converter and makes one job per ticket id and list;
 * SaveTicketActivationJob and DeleteTicketActivationsJob both write through it.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.save;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.ticket_activation.TicketActivationRecordList;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket_activation.get.GetTicketActivationsJob;
import com.belsavik.justride.sdk.models.ticket_activation.TicketActivationRecord;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;

import org.json.JSONException;

import java.util.List;

/**
 * Replaces a ticket's kept unsynced activations.
 */
public class SaveTicketActivationsJob {

    private final PlatformCredentialStorage credentialStorage;
    private final JsonConverter jsonConverter;
    private final String ticketId;
    /**
     * The list reference is held as given and converted only when execute runs, so changes made to
     * the list before then are written.
     */
    private final List<TicketActivationRecord> records;

    private SaveTicketActivationsJob(final PlatformCredentialStorage credentialStorage, final JsonConverter jsonConverter,
                                     final String ticketId, final List<TicketActivationRecord> records) {
        this.credentialStorage = credentialStorage;
        this.jsonConverter = jsonConverter;
        this.ticketId = ticketId;
        this.records = records;
    }

    public JobResult<Void> execute() {
        try {
            // An empty list is stored as an empty JSON array rather than null; only the delete-all
            // path of DeleteTicketActivationsJob writes null.
            final String json = jsonConverter.convertModelToJSONObject(new TicketActivationRecordList(records))
                    .getJSONArray("root").toString();
            // Success carries no value; only a storage failure is passed on.
            return new JobResult<>(null, credentialStorage.saveValueForKey(GetTicketActivationsJob.keyFor(ticketId), json).getFailure());
        } catch (JSONException e) {
            // A conversion error is reported as a JsonError, and nothing is written.
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }

    public static class Factory {
        private final PlatformCredentialStorage credentialStorage;
        private final JsonConverter jsonConverter;

        public Factory(final PlatformCredentialStorage credentialStorage, final JsonConverter jsonConverter) {
            this.credentialStorage = credentialStorage;
            this.jsonConverter = jsonConverter;
        }

        public SaveTicketActivationsJob create(final String ticketId, final List<TicketActivationRecord> records) {
            return new SaveTicketActivationsJob(credentialStorage, jsonConverter, ticketId, records);
        }
    }
}
