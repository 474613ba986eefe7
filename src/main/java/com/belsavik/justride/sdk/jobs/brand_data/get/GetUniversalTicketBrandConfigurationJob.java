/*
 * Reads configuration.json from this brand's ticket faces directory under the SDK path and parses
 * it into a raw JSONObject. Both a read error and a parse error become a BrandDataError with
 * CODE_FAILED_UPDATING_TICKET_FACES carrying the exception's message.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.FileStorageException;
import com.belsavik.justride.sdk.platform.storage.PlatformPlainFileStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The brand's ticket screen configuration, "configuration.json" of the unpacked ticket faces: an
 * object with "presets" keyed by layout preset. No faces unpacked gives null (the defaults apply).
 */
public class GetUniversalTicketBrandConfigurationJob {

    private final PlatformPlainFileStorage plainFileStorage;
    private final JsonConverter jsonConverter;
    private final String pathToJustrideDirectory;
    private final String brandId;

    public GetUniversalTicketBrandConfigurationJob(final PlatformPlainFileStorage plainFileStorage, final JsonConverter jsonConverter,
                                                   final String pathToJustrideDirectory, final String brandId) {
        this.plainFileStorage = plainFileStorage;
        this.jsonConverter = jsonConverter;
        this.pathToJustrideDirectory = pathToJustrideDirectory;
        this.brandId = brandId;
    }

    public JobResult<JSONObject> getBrandConfiguration() {
        // The directory comes from BrandDataFileNames for this brand, the same directory that
        // UnzipTicketFacesJob extracts the archive into.
        final String file = BrandDataFileNames.getTicketFacesDirectory(pathToJustrideDirectory, brandId) + "/configuration.json";
        // Checked first, so an absent file is a success with a null value instead of a read error.
        if (!plainFileStorage.containsFile(file)) {
            return new JobResult<>(null, null);
        }
        try {
            // Bytes are decoded as UTF-8 before parsing. Content whose top level is not a JSON
            // object throws JSONException and is reported as an error below.
            return new JobResult<>(new JSONObject(new String(plainFileStorage.getFileContents(file), StandardCharsets.UTF_8)), null);
        } catch (FileStorageException | JSONException e) {
            return new JobResult<>(null, new BrandDataError(BrandDataError.CODE_FAILED_UPDATING_TICKET_FACES, e.getMessage()));
        }
    }
}
