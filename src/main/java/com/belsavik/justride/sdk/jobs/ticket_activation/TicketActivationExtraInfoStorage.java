/*
 * Stores only the geolocation string of a TicketActivationExtraInfo, as one credential-storage
 * value per ticket and activation start. A null geolocation is saved as an empty string and read
 * back as null. A missing entry is reported as StorageError 404, and deleting saves null under the
 * key.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation;

import com.belsavik.justride.sdk.error.storage.StorageError;
import com.belsavik.justride.sdk.internal.models.ticket_activation.TicketActivationExtraInfo;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.PlatformCredentialStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * Keeps the extra info of each unsynced activation, keyed by ticket and activation start.
 */
public class TicketActivationExtraInfoStorage {

    private final PlatformCredentialStorage credentialStorage;

    public TicketActivationExtraInfoStorage(final PlatformCredentialStorage credentialStorage) {
        this.credentialStorage = credentialStorage;
    }

    private static String key(final String ticketId, final long activationStart) {
        // Reads must use exactly the activation start given when saving, since any other
        // millisecond value makes a different key; e.g. ticket abc at 5000 gives
        // ticket_activation_extra_abc_5000.
        return "ticket_activation_extra_" + ticketId + "_" + activationStart;
    }

    public JobResult<Void> saveTicketActivationExtraInfo(final String ticketId, final long activationStart,
                                                         final TicketActivationExtraInfo extraInfo) {
        // The empty string marks a saved entry without a location, so a read can tell it apart
        // from no entry, which yields the 404 below.
        final String value = extraInfo.getGeolocationData() == null ? "" : extraInfo.getGeolocationData();
        return new JobResult<>(null, credentialStorage.saveValueForKey(key(ticketId, activationStart), value).getFailure());
    }

    public JobResult<TicketActivationExtraInfo> getTicketActivationExtraInfo(final String ticketId, final long activationStart) {
        final Result<String> stored = credentialStorage.getValueForKey(key(ticketId, activationStart));
        if (stored.hasFailed()) {
            return new JobResult<>(null, stored.getFailure());
        }
        if (stored.getSuccess() == null) {
            return new JobResult<>(null, new StorageError(404, "No extra info for this activation"));
        }
        return new JobResult<>(new TicketActivationExtraInfo(stored.getSuccess().isEmpty() ? null : stored.getSuccess()), null);
    }

    public JobResult<Void> deleteTicketActivationExtraInfo(final String ticketId, final long activationStart) {
        // Uses saveValueForKey with null rather than a separate remove call.
        return new JobResult<>(null, credentialStorage.saveValueForKey(key(ticketId, activationStart), null).getFailure());
    }
}
