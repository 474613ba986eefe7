/*
 * Decides whether the wallet's tickets are due a sync by comparing the last sync timestamp from
 * LocalTicketsMetadataRepository with the current time, and passes on any ConvertedErrorException
 * from the repository.
 */
package com.belsavik.justride.sdk.jobs.wallet;

import com.belsavik.justride.sdk.error.ConvertedErrorException;
import com.belsavik.justride.sdk.jobs.ticket.LocalTicketsMetadataRepository;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

/**
 * A wallet syncs when it never did, or when its last sync is older than the sync interval.
 */
public class ShouldSyncJob {

    /**
     * 5 * 60 * 1000 = 300000 ms, computed as a long because of the L suffix.
     */
    static final long SYNC_INTERVAL_MILLIS = 5 * 60 * 1000L;

    private final LocalTicketsMetadataRepository localTicketsMetadataRepository;
    private final CurrentTimeProvider currentTimeProvider;

    public ShouldSyncJob(final LocalTicketsMetadataRepository localTicketsMetadataRepository,
                         final CurrentTimeProvider currentTimeProvider) {
        this.localTicketsMetadataRepository = localTicketsMetadataRepository;
        this.currentTimeProvider = currentTimeProvider;
    }

    public boolean shouldSync() throws ConvertedErrorException {
        final long last = localTicketsMetadataRepository.getLastSynchronisationTimestamp();
        // A timestamp of zero or below counts as never synced. Otherwise the gap must exceed the
        // interval: a last sync at 1000 and now at 301000 give exactly 300000, which is not due,
        // while 301001 is due.
        return last <= 0 || currentTimeProvider.provide() - last > SYNC_INTERVAL_MILLIS;
    }
}
