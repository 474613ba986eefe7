/*
 * Loads the tickets metadata file from encrypted storage, decodes it as UTF-8 JSON and converts it
 * to LocalTicketsMetadata. Storage failures and JSON parse failures both come back as a
 * TicketAccessError with the metadata-read code, carrying the underlying error as its cause.
 */
package com.belsavik.justride.sdk.jobs.ticket.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.error.ticket.TicketAccessError;
import com.belsavik.justride.sdk.internal.models.ticket.LocalTicketsMetadata;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the tickets metadata. With none saved yet, it is empty: no tickets, version 0, never synced.
 */
public class GetTicketsMetadataJob implements Job<LocalTicketsMetadata> {

    /**
     * A fixed file name inside the tickets folder; it is package-visible, so code in this package
     * can refer to the same file.
     */
    static final String METADATA_FILENAME = "metadata";

    private final PlatformEncryptedFileStorage storage;
    private final JsonConverter jsonConverter;

    public GetTicketsMetadataJob(final PlatformEncryptedFileStorage storage, final JsonConverter jsonConverter) {
        this.storage = storage;
        this.jsonConverter = jsonConverter;
    }

    private JobResult<LocalTicketsMetadata> notifyError(final com.belsavik.justride.sdk.error.Error cause) {
        return new JobResult<>(null, new TicketAccessError(
                TicketAccessError.CODE_FAILED_READING_METADATA, "Failed reading tickets metadata", cause));
    }

    @Override
    public JobResult<LocalTicketsMetadata> execute() {
        final Result<byte[]> result = storage.getFileContents(Folder.getTicketsFolderName(), METADATA_FILENAME);
        if (result.hasFailed()) {
            return notifyError(result.getFailure());
        }
        // A successful read with null contents means no file is stored; this is not an error here,
        // unlike the not-found case in ReadTicketJob.
        if (result.getSuccess() == null) {
            return new JobResult<>(new LocalTicketsMetadata(new ArrayList<String>(), 0, null, 0L), null);
        }
        try {
            return new JobResult<>(jsonConverter.convert(
                    new String(result.getSuccess(), StandardCharsets.UTF_8), LocalTicketsMetadata.class), null);
        } catch (JSONException e) {
            // The parse error's message is kept in a JsonError, which is then wrapped the same way
            // as a storage failure.
            return notifyError(new JsonError(e.getMessage()));
        }
    }
}
