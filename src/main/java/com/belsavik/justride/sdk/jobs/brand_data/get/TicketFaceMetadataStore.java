/*
 * Reads and writes one ticket face metadata record as JSON in a fixed file of the encrypted brand
 * data folder. getTicketFaceMetadata decodes the stored bytes as UTF-8 and converts them to
 * TicketFaceMetadata. saveTicketFaceMetadata serialises the record and writes it under the same
 * folder and name that the read uses. Storage failures pass through unchanged, while JSON problems
 * become a JsonError.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.brand_data.TicketFaceMetadata;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the ticket faces' download metadata in the brand data folder. Reading fails when none was
 * saved yet.
 */
public class TicketFaceMetadataStore {

    private final PlatformEncryptedFileStorage storage;
    private final JsonConverter jsonConverter;

    public TicketFaceMetadataStore(final PlatformEncryptedFileStorage storage, final JsonConverter jsonConverter) {
        this.storage = storage;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<TicketFaceMetadata> getTicketFaceMetadata() {
        final Result<byte[]> read = storage.getFileContents(Folder.getBrandDataFolderName(),
                BrandDataFileNames.getTicketFaceMetadataFileName());
        // The storage failure is returned as it is, not wrapped, so its own domain and code reach
        // the caller.
        if (read.hasFailed()) {
            return new JobResult<>(null, read.getFailure());
        }
        // A null success means nothing was stored yet. This is reported as a BrandDataError with
        // CODE_FAILED_UPDATING_TICKET_FACES rather than as an empty value.
        if (read.getSuccess() == null) {
            return new JobResult<>(null, new BrandDataError(BrandDataError.CODE_FAILED_UPDATING_TICKET_FACES, "No ticket face metadata"));
        }
        try {
            return new JobResult<>(jsonConverter.convert(new String(read.getSuccess(), StandardCharsets.UTF_8), TicketFaceMetadata.class), null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }

    /**
     * Succeeds exactly when the storage write succeeds, because saved.getFailure() is then null.
     * Serialising the record can throw JSONException, which is caught below as a JsonError.
     */
    public JobResult<Void> saveTicketFaceMetadata(final TicketFaceMetadata metadata) {
        try {
            final Result<Void> saved = storage.saveFileContents(Folder.getBrandDataFolderName(),
                    BrandDataFileNames.getTicketFaceMetadataFileName(),
                    jsonConverter.convert(metadata).getBytes(StandardCharsets.UTF_8));
            return new JobResult<>(null, saved.getFailure());
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
