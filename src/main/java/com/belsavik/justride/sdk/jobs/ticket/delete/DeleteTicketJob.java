/*
 * Deletes one ticket's file, named by the ticket id, from the tickets folder of the encrypted file
 * storage and turns the storage result into a JobResult.
 */
package com.belsavik.justride.sdk.jobs.ticket.delete;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

/**
 * Removes a stored ticket file.
 */
public class DeleteTicketJob {

    private final PlatformEncryptedFileStorage storage;

    public DeleteTicketJob(final PlatformEncryptedFileStorage storage) {
        this.storage = storage;
    }

    public JobResult<Void> execute(final String ticketId) {
        final Result<Void> result = storage.deleteFile(Folder.getTicketsFolderName(), ticketId);
        // The storage failure is passed on as it is; a null failure means the delete succeeded.
        return new JobResult<>(null, result.getFailure());
    }
}
