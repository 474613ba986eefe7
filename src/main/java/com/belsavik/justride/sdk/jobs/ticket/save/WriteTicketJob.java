/*
 * Writes one ticket's raw JSON string, encoded as UTF-8, to the encrypted file storage and reports
 * only the storage failure, if any.
 */
package com.belsavik.justride.sdk.jobs.ticket.save;

import com.belsavik.justride.sdk.internal.models.ticket.RawTicket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.nio.charset.StandardCharsets;

/**
 * Stores a ticket's JSON body in the tickets folder, under the ticket id.
 */
public class WriteTicketJob {

    private final PlatformEncryptedFileStorage storage;

    public WriteTicketJob(final PlatformEncryptedFileStorage storage) {
        this.storage = storage;
    }

    public JobResult<Void> execute(final RawTicket rawTicket) {
        // The body is stored as received, with no parsing or checking, and the ticket id alone
        // names the file.
        final Result<Void> result = storage.saveFileContents(Folder.getTicketsFolderName(),
                rawTicket.getTicketId(), rawTicket.getData().getBytes(StandardCharsets.UTF_8));
        return new JobResult<>(null, result.getFailure());
    }
}
