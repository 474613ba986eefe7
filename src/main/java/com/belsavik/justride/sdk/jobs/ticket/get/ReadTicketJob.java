/*
 * Looks up the ticket file named by its id in the tickets folder of encrypted storage, decodes it
 * as UTF-8 JSON and converts it to a Ticket.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.ticket.TicketAccessError;
import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Reads a stored ticket (the file WriteTicketJob wrote). A ticket that is not stored is an error.
 */
public class ReadTicketJob {

    /**
     * The error code used for the not-found TicketAccessError below.
     */
    public static final Integer CODE_TICKET_NOT_FOUND = 102;

    private final PlatformEncryptedFileStorage storage;
    private final JsonConverter jsonConverter;

    public ReadTicketJob(final PlatformEncryptedFileStorage storage, final JsonConverter jsonConverter) {
        this.storage = storage;
        this.jsonConverter = jsonConverter;
    }

    /**
     * Failures are not wrapped in one type. Storage errors come back as given, a missing file as a
     * TicketAccessError, and a parse failure as a bare JsonError.
     */
    public JobResult<Ticket> execute(final String ticketId) {
        final Result<byte[]> result = storage.getFileContents(Folder.getTicketsFolderName(), ticketId);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        // A successful read with null contents is how a missing file shows up; the id is put into
        // the error message.
        if (result.getSuccess() == null) {
            return new JobResult<>(null, new TicketAccessError(CODE_TICKET_NOT_FOUND, "No ticket with id " + ticketId));
        }
        try {
            return new JobResult<>(jsonConverter.convert(new String(result.getSuccess(), StandardCharsets.UTF_8), Ticket.class), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
