/*
 * Reads the user account file from encrypted storage, decodes it as UTF-8 and converts the JSON
 * into a UserAccount. The folder and file name constants are public so that the save and delete
 * jobs use the same file.
 */
package com.belsavik.justride.sdk.jobs.account.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.jobs.Job;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.account.UserAccount;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;

/**
 * Reads the signed-in user's account. Nobody signed in reads as a success holding null.
 */
public class GetUserAccountJob implements Job<UserAccount> {

    public static final String FOLDER = "account";
    public static final String FILENAME = "user_account";

    private final PlatformEncryptedFileStorage storage;
    private final JsonConverter jsonConverter;

    public GetUserAccountJob(final PlatformEncryptedFileStorage storage, final JsonConverter jsonConverter) {
        this.storage = storage;
        this.jsonConverter = jsonConverter;
    }

    @Override
    public JobResult<UserAccount> execute() {
        final Result<byte[]> result = storage.getFileContents(FOLDER, FILENAME);
        if (result.hasFailed()) {
            return new JobResult<>(null, result.getFailure());
        }
        // No file contents means nobody is signed in, so the result is a success with a null
        // value, not an error.
        if (result.getSuccess() == null) {
            return new JobResult<>(null, null);
        }
        try {
            // Bytes are decoded as UTF-8, matching how SaveUserAccountJob encodes them.
            return new JobResult<>(jsonConverter.convert(new String(result.getSuccess(), StandardCharsets.UTF_8), UserAccount.class), null);
        } catch (JSONException e) {
            // Contents that are not valid account JSON give a JsonError with the parser's message.
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }
}
