/*
 * Downloads the brand's universal ticket faces zip over HTTPS at most once per 24 hours and stores
 * it in encrypted file storage. It records the time of the last check and the server's
 * Last-Modified value in TicketFaceMetadataStore. updateTicketFaces reads that metadata first and
 * uses it to decide whether to fetch and whether to send a conditional If-Modified-Since request.
 * It writes new metadata after a 304 or after saving a new body, while a failure from the request
 * or either save is wrapped by notifyError and ends the method before any later write. Apps
 * without the universal ticket entitlement get an empty success with no work done.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.error.Error;
import com.belsavik.justride.sdk.error.brand_data.BrandDataError;
import com.belsavik.justride.sdk.internal.models.brand_data.TicketFaceMetadata;
import com.belsavik.justride.sdk.internal.models.network.HttpMethod;
import com.belsavik.justride.sdk.internal.models.network.HttpResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.config.ApiEntitlements;
import com.belsavik.justride.sdk.jobs.network.PlainHttpJob;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UpdateTicketFacesJob {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, the minimum gap between two server checks.
     */
    private static final long MILLIS_PER_24_HOURS = 24L * 60L * 60L * 1000L;

    private final PlainHttpJob.Factory plainHttpJobFactory;
    private final String hostname;
    private final String brandId;
    private final TicketFaceMetadataStore ticketFaceMetadataStore;
    private final PlatformEncryptedFileStorage platformEncryptedFileStorage;
    private final ApiEntitlements apiEntitlements;
    private final CurrentTimeProvider currentTimeProvider;

    public UpdateTicketFacesJob(
            PlainHttpJob.Factory plainHttpJobFactory,
            String hostname,
            String brandId,
            TicketFaceMetadataStore ticketFaceMetadataStore,
            PlatformEncryptedFileStorage platformEncryptedFileStorage,
            ApiEntitlements apiEntitlements,
            CurrentTimeProvider currentTimeProvider
    ) {
        this.plainHttpJobFactory = plainHttpJobFactory;
        this.hostname = hostname;
        this.brandId = brandId;
        this.ticketFaceMetadataStore = ticketFaceMetadataStore;
        this.platformEncryptedFileStorage = platformEncryptedFileStorage;
        this.apiEntitlements = apiEntitlements;
        this.currentTimeProvider = currentTimeProvider;
    }

    /**
     * Wraps a lower-level failure as the cause of a BrandDataError with the ticket-face update
     * code, so callers see one error kind whichever step failed.
     */
    private JobResult<Void> notifyError(Error error) {
        BrandDataError brandDataError =
            new BrandDataError(BrandDataError.CODE_FAILED_UPDATING_TICKET_FACES, error);
        return new JobResult<>(null, brandDataError);
    }

    public JobResult<Void> updateTicketFaces() {
        if (apiEntitlements.hasUniversalTicket() == false) {
            return new JobResult<>(null, null);
        }

        // A failed read is not treated as an error here: the defaults below then apply, so no
        // If-Modified-Since header is sent and the last check counts as 0.
        JobResult<TicketFaceMetadata> getMetadataResult = ticketFaceMetadataStore.getTicketFaceMetadata();

        long currentTime = currentTimeProvider.provide();

        String ticketFacesLocalLastModifed = null;
        long lastTicketFacesCheck = 0L;

        if (getMetadataResult.hasFailed() == false) {
            ticketFacesLocalLastModifed = getMetadataResult.getSuccess().getLastModified();
            lastTicketFacesCheck = getMetadataResult.getSuccess().getLastChecked();
        }

        // The comparison is strict: with lastChecked 1,000 and now 86,401,000 the gap is exactly
        // 24 hours and nothing is fetched, but one millisecond later it is. A missing record (0)
        // leads to a fetch whenever the current time is past 86,400,000.
        if (lastTicketFacesCheck < currentTime - MILLIS_PER_24_HOURS) {

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/zip");

            // Sent only when a Last-Modified value was stored earlier, which lets the server
            // answer 304 instead of resending the zip.
            if (ticketFacesLocalLastModifed != null) {
                headers.put("If-Modified-Since", ticketFacesLocalLastModifed);
            }

            JobResult<HttpResponse> getTicketFacesResult =
                plainHttpJobFactory.create(
                    "https://" + hostname + "/edge/universal-tickets/" + brandId + ".zip",
                    HttpMethod.GET,
                    headers,
                    Collections.emptyMap(),
                    new byte[]{}
                ).execute();

            // On a request failure the metadata is left as it was, so the next call retries right
            // away rather than waiting 24 hours.
            if (getTicketFacesResult.hasFailed()) {
                return notifyError(getTicketFacesResult.getFailure());
            }

            // A 304 means the stored zip is current, so only the check time moves forward. The
            // earlier Last-Modified value is kept, so the next conditional request is the same.
            if (getTicketFacesResult.getSuccess().getStatusCode() == 304) {

                TicketFaceMetadata metadata = new TicketFaceMetadata(
                        ticketFacesLocalLastModifed,
                        currentTime
                );

                JobResult<Void> saveMetadataResult =
                    ticketFaceMetadataStore.saveTicketFaceMetadata(metadata);

                if (saveMetadataResult.hasFailed()) {
                    return notifyError(saveMetadataResult.getFailure());
                }
            } else {
                // Every other status comes here, and its body is written over the stored zip
                // before the metadata. Metadata is therefore never updated for a zip that failed
                // to save.
                Result<Void> saveTicketFacesResult =
                    platformEncryptedFileStorage.saveFileContents(
                            Folder.getBrandDataFolderName(),
                        BrandDataFileNames.getTicketFaceZipFileName(),
                            getTicketFacesResult.getSuccess().getResponseBody()
                    );

                if (saveTicketFacesResult.hasFailed()) {
                    return notifyError(saveTicketFacesResult.getFailure());
                }

                // Falls back to the previous value, possibly null, when the response has no
                // Last-Modified header; a null means no If-Modified-Since on the next check.
                String ticketFacesLastModifed = ticketFacesLocalLastModifed;

                if (getTicketFacesResult.getSuccess().getResponseHeaders()
                        .containsKey("Last-Modified")) {

                    ticketFacesLastModifed = getTicketFacesResult.getSuccess()
                            .getResponseHeaders().get("Last-Modified");
                }

                TicketFaceMetadata metadata = new TicketFaceMetadata(
                        ticketFacesLastModifed,
                        currentTime
                );

                JobResult<Void> saveMetadataResult =
                    ticketFaceMetadataStore.saveTicketFaceMetadata(metadata);

                if (saveMetadataResult.hasFailed()) {
                    return notifyError(saveMetadataResult.getFailure());
                }
            }
        }

        // Reached both when the check was skipped inside the 24-hour window and after a successful
        // update.
        return new JobResult<>(null, null);
    }
}
