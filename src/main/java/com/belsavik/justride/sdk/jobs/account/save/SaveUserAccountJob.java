/*
 * Converts a UserAccount to JSON, encodes it as UTF-8 and writes it to the encrypted file that
 * GetUserAccountJob reads. It uses that job's folder and file name constants.
 */
package com.belsavik.justride.sdk.jobs.account.save;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.account.get.GetUserAccountJob;
import com.belsavik.justride.sdk.models.account.UserAccount;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Keeps the signed-in account where {@link GetUserAccountJob} reads it.
 */
public class SaveUserAccountJob {

    private final PlatformEncryptedFileStorage storage;
    private final JsonConverter jsonConverter;

    public SaveUserAccountJob(final PlatformEncryptedFileStorage storage, final JsonConverter jsonConverter) {
        this.storage = storage;
        this.jsonConverter = jsonConverter;
    }

    public JobResult<Void> saveUserAccount(final UserAccount userAccount) {
        try {
            // Encoding as UTF-8 here pairs with the UTF-8 decoding on read.
            final byte[] contents = jsonConverter.convert(userAccount).getBytes(StandardCharsets.UTF_8);
            // Only the storage failure is returned; success has no value.
            return new JobResult<>(null, storage.saveFileContents(GetUserAccountJob.FOLDER, GetUserAccountJob.FILENAME, contents).getFailure());
        } catch (JSONException e) {
            // A conversion failure becomes a JsonError, and nothing is written.
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
