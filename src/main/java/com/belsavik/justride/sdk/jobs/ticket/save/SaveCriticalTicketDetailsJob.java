/*
 * Copies the start timestamp, end timestamp and activation count out of an ActivationDetails into
 * a CriticalTicketDetails. It converts that to JSON and writes the string as one
 * credential-storage value. A storage failure is passed through as the job's failure, and a
 * JSONException from the converter becomes a JsonError carrying its message.
 */
package com.belsavik.justride.sdk.jobs.ticket.save;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.ticket.ActivationDetails;
import com.belsavik.justride.sdk.internal.models.ticket.CriticalTicketDetails;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

/**
 * Backs up a ticket's activation state in credential storage under "t-" + ticket id, the key
 * GetCriticalTicketDetailsJob reads.
 */
public class SaveCriticalTicketDetailsJob {

    private final PlatformCredentialStorage credentialStorage;
    private final JsonConverter jsonConverter;

    public SaveCriticalTicketDetailsJob(final PlatformCredentialStorage credentialStorage, final JsonConverter jsonConverter) {
        this.credentialStorage = credentialStorage;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<Void> execute(final String ticketId, final ActivationDetails activationDetails) {
        final CriticalTicketDetails details = new CriticalTicketDetails(
                activationDetails.getActivationStartTimestamp(),
                activationDetails.getActivationEndTimestamp(),
                activationDetails.getActivations());
        try {
            // The "t-" prefix is what ties this write to the reader named in the class comment; a
            // different prefix would leave entries already saved under the old key unread.
            final Result<Void> result = credentialStorage.saveValueForKey("t-" + ticketId, jsonConverter.convert(details));
            return new JobResult<>(null, result.getFailure());
        } catch (JSONException e) {
            // The converter throws before saveValueForKey is called, so on this path nothing is
            // written.
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
