package com.belsavik.justride.sdk.jobs.brand_data;

import com.belsavik.justride.sdk.converters.JsonConverter;
import com.belsavik.justride.sdk.error.json.JsonError;
import com.belsavik.justride.sdk.internal.models.brand_data.BrandData;
import com.belsavik.justride.sdk.internal.models.brand_data.StationInternal;
import com.belsavik.justride.sdk.internal.models.brand_data.StationsResponse;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetBrandDataFromNetworkJob;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetBrandDataFromNetworkJobExecutor;
import com.belsavik.justride.sdk.jobs.brand_data.get.GetBrandDataFromStorageJob;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;

import org.json.JSONException;

import java.util.Date;

/**
 * The brand's stations and lines: kept in memory once read, read from the device when saved
 * there, downloaded otherwise. Data older than a day is downloaded again in the background.
 */
public class StationsRepository {

    static final long MAX_AGE_MS = 24L * 60L * 60L * 1000L;

    private final GetBrandDataFromStorageJob getBrandDataFromStorageJob;
    private final GetBrandDataFromNetworkJob.Factory getBrandDataFromNetworkJobFactory;
    private final GetBrandDataFromNetworkJobExecutor.Factory getBrandDataFromNetworkJobExecutorFactory;
    private final JsonConverter jsonConverter;
    private final CurrentTimeProvider currentTimeProvider;

    private StationsResponse stations;
    private Date downloadDate;
    private boolean refreshing;

    public StationsRepository(final GetBrandDataFromStorageJob getBrandDataFromStorageJob,
                              final GetBrandDataFromNetworkJob.Factory getBrandDataFromNetworkJobFactory,
                              final GetBrandDataFromNetworkJobExecutor.Factory getBrandDataFromNetworkJobExecutorFactory,
                              final JsonConverter jsonConverter,
                              final CurrentTimeProvider currentTimeProvider) {
        this.getBrandDataFromStorageJob = getBrandDataFromStorageJob;
        this.getBrandDataFromNetworkJobFactory = getBrandDataFromNetworkJobFactory;
        this.getBrandDataFromNetworkJobExecutorFactory = getBrandDataFromNetworkJobExecutorFactory;
        this.jsonConverter = jsonConverter;
        this.currentTimeProvider = currentTimeProvider;
    }

    private synchronized JobResult<Void> use(final BrandData brandData) {
        try {
            stations = jsonConverter.convert(brandData.getData(), StationsResponse.class);
            downloadDate = brandData.getDownloadDate();
            return new JobResult<>(null, null);
        } catch (JSONException e) {
            return new JobResult<>(null, new JsonError(e.getMessage()));
        }
    }

    /**
     * The stations held in memory or saved on the device, without downloading; a success holding
     * null when there are none yet.
     */
    private synchronized JobResult<StationsResponse> getLocalStations() {
        if (stations == null) {
            final JobResult<BrandData> saved = getBrandDataFromStorageJob.execute();
            if (saved.hasFailed()) {
                return new JobResult<>(null, saved.getFailure());
            }
            if (saved.getSuccess() != null) {
                final JobResult<Void> used = use(saved.getSuccess());
                if (used.hasFailed()) {
                    return new JobResult<>(null, used.getFailure());
                }
            }
        }
        return new JobResult<>(stations, null);
    }

    /**
     * The stations and lines, downloading them first when the device has none.
     */
    public JobResult<StationsResponse> getStations() {
        final JobResult<StationsResponse> local = getLocalStations();
        if (local.hasFailed() || local.getSuccess() != null) {
            return local;
        }
        final JobResult<BrandData> downloaded = getBrandDataFromNetworkJobFactory.create().execute();
        if (downloaded.hasFailed()) {
            return new JobResult<>(null, downloaded.getFailure());
        }
        final JobResult<Void> used = use(downloaded.getSuccess());
        if (used.hasFailed()) {
            return new JobResult<>(null, used.getFailure());
        }
        return new JobResult<>(stations, null);
    }

    /**
     * A station by id from the data already on the device; a success holding null when unknown.
     */
    public JobResult<StationInternal> getStationInstantly(final Integer stationId) {
        final JobResult<StationsResponse> local = getLocalStations();
        if (local.hasFailed()) {
            return new JobResult<>(null, local.getFailure());
        }
        if (local.getSuccess() != null && local.getSuccess().getStations() != null && stationId != null) {
            for (final StationInternal station : local.getSuccess().getStations()) {
                if (stationId.equals(station.getStationId())) {
                    return new JobResult<>(station, null);
                }
            }
        }
        return new JobResult<>(null, null);
    }

    /**
     * Starts a background download when there is no data or it is more than a day old. The
     * result only reports a failure to read the stored stations; the download's outcome comes later.
     */
    public JobResult<Void> refreshStationsIfOld() {
        final JobResult<StationsResponse> local;
        synchronized (this) {
            local = getLocalStations();
            final boolean fresh = downloadDate != null
                    && currentTimeProvider.provide() - downloadDate.getTime() < MAX_AGE_MS;
            if (fresh || refreshing) {
                return new JobResult<>(null, local.getFailure());
            }
            refreshing = true;
        }
        getBrandDataFromNetworkJobExecutorFactory.create(getBrandDataFromNetworkJobFactory.create(), result -> {
            synchronized (StationsRepository.this) {
                refreshing = false;
            }
            if (!result.hasFailed() && result.getSuccess() != null) {
                use(result.getSuccess());
            }
        }).execute();
        return new JobResult<>(null, local.getFailure());
    }

    /**
     * Takes stations data the app ships with. It counts as old, so the next refresh downloads.
     */
    public JobResult<Void> setStationsData(final String data) {
        final JobResult<BrandData> built = getBrandDataFromStorageJob.save(data, new Date(0));
        if (built.hasFailed()) {
            return new JobResult<>(null, built.getFailure());
        }
        return use(built.getSuccess());
    }
}
