/*
 * Turns a usage period calculation result into its public summary, converting the calculated
 * expiry timestamp to a date through SafeConversionUtils.
 */
package com.belsavik.justride.sdk.jobs.ticket_activation.activate;

import com.belsavik.justride.sdk.helpers.SafeConversionUtils;
import com.belsavik.justride.sdk.models.ticket_activation.UsagePeriodSummary;
import com.belsavik.justride.usagePeriodCalculator.UsagePeriodCalculationResult;

/**
 * The public summary of a usage period calculation; null when there is none.
 */
public class UsagePeriodSummaryFactory {

    private final SafeConversionUtils safeConversionUtils;

    public UsagePeriodSummaryFactory(final SafeConversionUtils safeConversionUtils) {
        this.safeConversionUtils = safeConversionUtils;
    }

    public UsagePeriodSummary create(final UsagePeriodCalculationResult result) {
        if (result == null) {
            return null;
        }
        // Only the expiry goes through the conversion helper; the effective duration in
        // milliseconds and the truncated-by-expiry flag pass through unchanged.
        return new UsagePeriodSummary(result.getEffectiveDurationMs(),
                safeConversionUtils.toDate(result.getCalculatedExpiryTimestamp()), result.isTruncatedByExpiry());
    }
}
