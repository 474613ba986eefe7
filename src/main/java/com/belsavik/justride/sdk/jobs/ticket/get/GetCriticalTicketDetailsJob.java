/*
 * Reads a ticket's stored JSON from credential storage, under a key built from the ticket id, and
 * converts it into CriticalTicketDetails. Factory holds the storage and converter so callers
 * create one job per ticket id. execute does a single lookup. It returns a JobResult holding
 * either the details or a TicketAccessError that wraps the storage or JSON failure.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.error.ticket.TicketAccessError;
import com.belsavik.justride.sdk.internal.models.ticket.CriticalTicketDetails;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

public class GetCriticalTicketDetailsJob implements Job<CriticalTicketDetails> {

    private final PlatformCredentialStorage credentialStorage;
    private final JsonConverter jsonConverter;
    private final String ticketId;

    GetCriticalTicketDetailsJob(
        final PlatformCredentialStorage credentialStorage,
        final JsonConverter jsonConverter,
        final String ticketId
    ) {
        this.credentialStorage = credentialStorage;
        this.jsonConverter = jsonConverter;
        this.ticketId = ticketId;
    }

    /**
     * Wraps a lower-level failure in TicketAccessError so callers see one error type whether
     * storage or parsing failed; the success slot is left null.
     */
    private JobResult<CriticalTicketDetails> notifyError(Integer code, String errorMessage, Error failure) {
        final TicketAccessError ticketAccessError = new TicketAccessError(code, errorMessage, failure);
        return new JobResult<>(null, ticketAccessError);
    }

    @Override
    public JobResult<CriticalTicketDetails> execute() {
        // The key is the ticket id prefixed with "t-", so id "abc" gives "t-abc"; whatever writes
        // these entries must use the same format.
        final String storageKey = "t-" + this.ticketId;
        final Result<String> result = credentialStorage.getValueForKey(storageKey);

        if (result.hasFailed()) {
            // Every storage failure is reported with the no-item code whatever its real cause,
            // with the original failure kept nested inside.
            return notifyError(StorageError.CODE_NO_ITEM_FOR_KEY, "No item was found for the provided key", result.getFailure());
        }

        final String stringJson = result.getSuccess();

        try {
            CriticalTicketDetails details = jsonConverter.convert(stringJson, CriticalTicketDetails.class);
            // A null conversion result is replaced by details whose three constructor arguments
            // are all null, so a successful result from this job never holds null.
            if (details == null) {
                details = new CriticalTicketDetails(null, null, null);
            }
            return new JobResult<>(details, null);
        } catch (JSONException exception) {
            final JsonError jsonError = new JsonError(exception.getMessage());
            // The parser's message survives inside a JsonError nested in the TicketAccessError.
            return notifyError(TicketAccessError.CODE_FAILED_READING_BACKUP_DATA, "Failed reading backup data", jsonError);
        }
    }

    /**
     * Binds the shared storage and converter once, so only the ticket id varies between created
     * jobs.
     */
    public static class Factory {
        private final PlatformCredentialStorage credentialStorage;
        private final JsonConverter jsonConverter;

        public Factory(final PlatformCredentialStorage credentialStorage, final JsonConverter jsonConverter) {
            this.credentialStorage = credentialStorage;
            this.jsonConverter = jsonConverter;
        }

        public GetCriticalTicketDetailsJob create(final String ticketId) {
            return new GetCriticalTicketDetailsJob(credentialStorage, jsonConverter, ticketId);
        }
    }

}
