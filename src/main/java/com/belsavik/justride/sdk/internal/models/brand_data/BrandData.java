/*
 * Pairs a brand data string with the Date on which it was downloaded. Equality and hashing use
 * both fields. The date getter returns the result of CopyUtils.copyOf instead of the stored field.
 */
package com.belsavik.justride.sdk.internal.models.brand_data;

import com.belsavik.justride.sdk.helpers.CopyUtils;

import java.util.Date;

/**
 * Holds the brand data together with the date it was downloaded.
 */
public class BrandData {

    private final String data;
    private final Date downloadDate;

    public BrandData(String data, Date downloadDate) {
        this.data = data;
        this.downloadDate = downloadDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BrandData brandData = (BrandData) o;
        // Both fields are dereferenced directly, so data and downloadDate must be non-null on this
        // instance.
        if (!data.equals(brandData.data)) {
            return false;
        }
        return downloadDate.equals(brandData.downloadDate);
    }

    public String getData() {
        return data;
    }

    public Date getDownloadDate() {
        return CopyUtils.copyOf(downloadDate);
    }

    @Override
    public int hashCode() {
        // Standard 31-based combination of the two field hashes, which matches the two fields
        // compared in equals.
        int result = data.hashCode();
        result = 31 * result + downloadDate.hashCode();
        return result;
    }
}
