/*
 * Serializes a LocalTicketsMetadata to JSON and writes it as UTF-8 bytes to the file named
 * "metadata" in the tickets folder of the encrypted file storage. A storage failure is passed
 * through, and a JSON error becomes a JsonError.
 */
package com.belsavik.justride.sdk.jobs.ticket.save;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.ticket.LocalTicketsMetadata;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Replaces the saved tickets metadata (the file GetTicketsMetadataJob reads).
 */
public class SaveTicketsMetadataJob {

    private final PlatformEncryptedFileStorage storage;
    private final JsonConverter jsonConverter;

    public SaveTicketsMetadataJob(final PlatformEncryptedFileStorage storage, final JsonConverter jsonConverter) {
        this.storage = storage;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<Void> execute(final LocalTicketsMetadata metadata) {
        try {
            // This is the same folder where WriteTicketJob stores each ticket under its id, so
            // this file is told apart from ticket files only by its fixed name.
            final Result<Void> result = storage.saveFileContents(Folder.getTicketsFolderName(), "metadata",
                    jsonConverter.convert(metadata).getBytes(StandardCharsets.UTF_8));
            return new JobResult<>(null, result.getFailure());
        } catch (JSONException e) {
            // The conversion runs before saveFileContents, so on this path nothing is written.
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
