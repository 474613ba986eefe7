/*
 * Stores the brand's stations data and its download time as two files in the encrypted brand data
 * folder, and reads them back into a BrandData. Data is written before the date and read before
 * it.
 */
package com.belsavik.justride.sdk.jobs.brand_data.get;

import com.belsavik.justride.sdk.internal.models.brand_data.BrandData;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.platform.storage.Folder;
import com.belsavik.justride.sdk.platform.storage.PlatformEncryptedFileStorage;
import com.belsavik.justride.sdk.platform.storage.Result;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Keeps the brand's stations data with the time it was downloaded, and reads it back.
 */
public class BuildBrandDataJob {

    /**
     * The date file holds the download time as decimal milliseconds in UTF-8 text.
     */
    static final String DATA_FILENAME = "stations";
    static final String DATE_FILENAME = "stations_date";

    private final PlatformEncryptedFileStorage storage;

    public BuildBrandDataJob(final PlatformEncryptedFileStorage storage) {
        this.storage = storage;
    }

    /**
     * Saves the data and its download date, and gives them back as BrandData.
     */
    public JobResult<BrandData> build(final String data, final Date downloadDate) {
        // If writing the data succeeds but writing the date then fails, the new data stays on disk
        // next to the older date.
        final Result<Void> saveData = storage.saveFileContents(Folder.getBrandDataFolderName(), DATA_FILENAME,
                data.getBytes(StandardCharsets.UTF_8));
        if (saveData.hasFailed()) {
            return new JobResult<>(null, saveData.getFailure());
        }
        final Result<Void> saveDate = storage.saveFileContents(Folder.getBrandDataFolderName(), DATE_FILENAME,
                Long.toString(downloadDate.getTime()).getBytes(StandardCharsets.UTF_8));
        if (saveDate.hasFailed()) {
            return new JobResult<>(null, saveDate.getFailure());
        }
        return new JobResult<>(new BrandData(data, downloadDate), null);
    }

    /**
     * The saved data, or a success holding null when none is saved.
     */
    public JobResult<BrandData> read() {
        // Both files are read before anything is checked, so a failure reading the date is
        // returned even when no data file exists.
        final Result<byte[]> data = storage.getFileContents(Folder.getBrandDataFolderName(), DATA_FILENAME);
        if (data.hasFailed()) {
            return new JobResult<>(null, data.getFailure());
        }
        final Result<byte[]> date = storage.getFileContents(Folder.getBrandDataFolderName(), DATE_FILENAME);
        if (date.hasFailed()) {
            return new JobResult<>(null, date.getFailure());
        }
        // No data means nothing is saved, and a date file is then ignored.
        if (data.getSuccess() == null) {
            return new JobResult<>(null, null);
        }
        // A missing date file gives time 0, the epoch. The text is trimmed first, so "1700\n"
        // parses as 1700; text that isn't a decimal long makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        final long time = date.getSuccess() == null ? 0L
                : Long.parseLong(new String(date.getSuccess(), StandardCharsets.UTF_8).trim());
        return new JobResult<>(new BrandData(new String(data.getSuccess(), StandardCharsets.UTF_8), new Date(time)), null);
    }
}
