/*
 * Takes the ticket faces archive from the encrypted brand data folder and extracts it into this
 * brand's ticket faces directory under the SDK path. The steps run in a fixed order: the
 * entitlement check, reading the archive, then extracting. Only a failed read or a failed
 * extraction produces an error. A missing entitlement or a missing archive ends in an empty
 * success, the same result as a completed unzip.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.platform.events.PlatformEventsNotifier;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.PlatformZipUtils;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.io.IOException;

/**
 * Unpacks the downloaded ticket faces of the brand into the SDK's directory, where the ticket
 * screen reads them. Nothing to do without the universal ticket entitlement or a download.
 */
public class UnzipTicketFacesJob {

    private final String brandId;
    private final String pathToJustrideDirectory;
    private final PlatformZipUtils zipUtils;
    private final PlatformEncryptedFileStorage encryptedFileStorage;
    private final PlatformEventsNotifier eventsNotifier;
    private final ApiEntitlements apiEntitlements;

    public UnzipTicketFacesJob(final String brandId, final String pathToJustrideDirectory, final PlatformZipUtils zipUtils,
                               final PlatformEncryptedFileStorage encryptedFileStorage,
                               final PlatformEventsNotifier eventsNotifier, final ApiEntitlements apiEntitlements) {
        this.brandId = brandId;
        this.pathToJustrideDirectory = pathToJustrideDirectory;
        this.zipUtils = zipUtils;
        this.encryptedFileStorage = encryptedFileStorage;
        this.eventsNotifier = eventsNotifier;
        this.apiEntitlements = apiEntitlements;
    }

    public JobResult<Void> unzipTicketFaces() {
        // Checked before touching storage, so a brand without the entitlement never reads the
        // archive.
        if (!apiEntitlements.hasUniversalTicket()) {
            return new JobResult<>(null, null);
        }
        final Result<byte[]> zip = encryptedFileStorage.getFileContents(Folder.getBrandDataFolderName(),
                BrandDataFileNames.getTicketFaceZipFileName());
        // The storage failure passes through unwrapped.
        if (zip.hasFailed()) {
            return new JobResult<>(null, zip.getFailure());
        }
        // A null success means no archive has been saved yet, which is not treated as an error.
        if (zip.getSuccess() == null) {
            return new JobResult<>(null, null);
        }
        try {
            // The whole archive is handed over in memory. An IOException here becomes a
            // BrandDataError with CODE_FAILED_UPDATING_TICKET_FACES carrying the exception's
            // message.
            zipUtils.unzip(zip.getSuccess(), BrandDataFileNames.getTicketFacesDirectory(pathToJustrideDirectory, brandId));
        } catch (IOException e) {
            return new JobResult<>(null, new BrandDataError(BrandDataError.CODE_FAILED_UPDATING_TICKET_FACES, e.getMessage()));
        }
        return new JobResult<>(null, null);
    }
}
