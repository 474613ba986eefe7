/*
 * Keeps the locally stored ticket metadata (ticket ids, storage version, last synchronisation
 * session token and timestamp) and turns job failures into thrown exceptions. Every read goes
 * through getLocalTicketsMetadata, which runs the get job afresh on each call, so no value is
 * cached here. Each update method reads the current metadata, builds a new LocalTicketsMetadata
 * that copies the untouched fields and replaces the changed ones, then writes it back through the
 * save job.
 */
package com.belsavik.justride.sdk.jobs.ticket;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.helpers.ExceptionToErrorConverter;
import com.belsavik.justride.sdk.internal.models.ticket.LocalTicketsMetadata;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.ticket.get.GetTicketsMetadataJob;
import com.belsavik.justride.sdk.jobs.ticket.save.SaveTicketsMetadataJob;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

import java.util.Date;
import java.util.List;

public class LocalTicketsMetadataRepository {

    private final GetTicketsMetadataJob getTicketsMetadataJob;
    private final SaveTicketsMetadataJob saveTicketsMetadataJob;
    private final CurrentTimeProvider currentTimeProvider;
    private final ExceptionToErrorConverter errorConverter;

    LocalTicketsMetadataRepository(GetTicketsMetadataJob getTicketsMetadataJob, SaveTicketsMetadataJob saveTicketsMetadataJob,
        CurrentTimeProvider currentTimeProvider, ExceptionToErrorConverter errorConverter) {
        this.getTicketsMetadataJob = getTicketsMetadataJob;
        this.saveTicketsMetadataJob = saveTicketsMetadataJob;
        this.currentTimeProvider = currentTimeProvider;
        this.errorConverter = errorConverter;
    }

    /**
     * The stored timestamp is passed straight to the Date(long) constructor, so it is read as
     * milliseconds since the epoch; a stored 0 gives the epoch itself.
     */
    public Date getLastSynchronisationDate() throws ConvertedErrorException {
        return new Date(getLastSynchronisationTimestamp());
    }

    public String getLastSynchronisationSessionToken() throws ConvertedErrorException {
        return getLocalTicketsMetadata().getLastSynchronisationSessionToken();
    }

    public long getLastSynchronisationTimestamp() throws ConvertedErrorException {
        return getLocalTicketsMetadata().getLastSynchronisationTimestamp();
    }

    /**
     * Every getter in this class runs through here, so each call runs the get job once. A failed
     * job result is passed to the converter, and the exception it returns is thrown rather than
     * returning null.
     */
    public LocalTicketsMetadata getLocalTicketsMetadata() throws ConvertedErrorException {
        JobResult<LocalTicketsMetadata> jobResult = getTicketsMetadataJob.execute();

        if (jobResult.hasFailed()) {
            throw errorConverter.convertErrorToException(jobResult.getFailure());
        }

        return jobResult.getSuccess();
    }

    public List<String> getTicketIds() throws ConvertedErrorException {
        return getLocalTicketsMetadata().getTicketIds();
    }

    public int getTicketStorageVersion() throws ConvertedErrorException {
        return getLocalTicketsMetadata().getTicketStorageVersion();
    }

    /**
     * The read comes first so the ticket ids and storage version carry over unchanged into the
     * saved metadata. The timestamp is taken from currentTimeProvider at save time, not passed in
     * by the caller.
     */
    public void updateLastSynchronisationSessionTokenAndTimestamp(String token) throws ConvertedErrorException {
        LocalTicketsMetadata oldTicketsMetadata = getLocalTicketsMetadata();
        LocalTicketsMetadata newTicketsMetadata = new LocalTicketsMetadata(
            oldTicketsMetadata.getTicketIds(),
            oldTicketsMetadata.getTicketStorageVersion(),
            token,
            currentTimeProvider.provide());
        // A save failure is converted and thrown in the same way as a read failure, so callers see
        // a single exception type for both.
        JobResult<Void> jobResult = saveTicketsMetadataJob.execute(newTicketsMetadata);

        if (jobResult.hasFailed()) {
            throw errorConverter.convertErrorToException(jobResult.getFailure());
        }
    }

    /**
     * Only the id list changes here. The storage version, session token and timestamp are copied
     * from the metadata just read, so syncing the ids does not move the last synchronisation date.
     */
    public void updateTicketIds(List<String> newIds) throws ConvertedErrorException {
        LocalTicketsMetadata oldTicketsMetadata = getLocalTicketsMetadata();
        LocalTicketsMetadata newTicketsMetadata = new LocalTicketsMetadata(
            newIds,
            oldTicketsMetadata.getTicketStorageVersion(),
            oldTicketsMetadata.getLastSynchronisationSessionToken(),
            oldTicketsMetadata.getLastSynchronisationTimestamp());
        JobResult<Void> jobResult = saveTicketsMetadataJob.execute(newTicketsMetadata);

        if (jobResult.hasFailed()) {
            throw errorConverter.convertErrorToException(jobResult.getFailure());
        }
    }

    /**
     * This works like the single-argument overload, except that the storage version is also
     * replaced by the caller's value instead of being kept.
     */
    public void updateTicketIds(List<String> newIds, int newTicketStorageVersion) throws ConvertedErrorException {
        LocalTicketsMetadata oldTicketsMetadata = getLocalTicketsMetadata();
        LocalTicketsMetadata newTicketsMetadata = new LocalTicketsMetadata(
            newIds,
            newTicketStorageVersion,
            oldTicketsMetadata.getLastSynchronisationSessionToken(),
            oldTicketsMetadata.getLastSynchronisationTimestamp());
        JobResult<Void> jobResult = saveTicketsMetadataJob.execute(newTicketsMetadata);

        if (jobResult.hasFailed()) {
            throw errorConverter.convertErrorToException(jobResult.getFailure());
        }
    }
}
