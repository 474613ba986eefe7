/*
 * Turns a ticket's usage period calculation into a UsagePeriodInfo, judged against the current
 * time. A failed calculation is passed on as the failure. A null calculation yields a placeholder
 * info whose first flag is false. Otherwise the activity, shortening and truncation flags are
 * derived from the calculated expiry timestamp and the effective and minimum durations.
 */
package com.belsavik.justride.sdk.jobs.ticket.usage_period;

import com.belsavik.justride.sdk.internal.models.ticket.Ticket;
import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo;
import com.belsavik.justride.sdk.platform.time.CurrentTimeProvider;
import com.belsavik.justride.usagePeriodCalculator.UsagePeriodCalculationResult;

import java.util.Date;

public class UsagePeriodProcessorJob {

	private final GetUsagePeriodCalculationResultJob getUsagePeriodCalculationResultJob;
	private final CurrentTimeProvider currentTimeProvider;

	public UsagePeriodProcessorJob(
			final GetUsagePeriodCalculationResultJob getUsagePeriodCalculationResultJob,
			final CurrentTimeProvider currentTimeProvider
	) {
		this.getUsagePeriodCalculationResultJob = getUsagePeriodCalculationResultJob;
		this.currentTimeProvider = currentTimeProvider;
	}

	public JobResult<UsagePeriodInfo> execute(final Ticket ticket) {

		final JobResult<UsagePeriodCalculationResult> result = getUsagePeriodCalculationResultJob.execute(ticket);
		// Only the failure is carried over; the success type differs, so a new JobResult is built.
		if (result.hasFailed()) {
			return new JobResult<>(null, result.getFailure());
		}

		final UsagePeriodCalculationResult calculationResult = result.getSuccess();
		// The placeholder uses zero duration and the epoch as its end date, with every flag false.
		if (calculationResult == null) {
			// Ticket does not have usage period info
			return new JobResult<>(new UsagePeriodInfo(
					false,
					false,
					0,
					new Date(0),
					false,
					false
			), null);
		}

		final Long now = currentTimeProvider.provide();
		final long endTimestamp = calculationResult.getCalculatedExpiryTimestamp();
		final long effectiveDurationMs = calculationResult.getEffectiveDurationMs();
		final long minActivationDurationMs = calculationResult.getMinActivationDurationMs();
		final boolean isTruncatedByExpiry = calculationResult.isTruncatedByExpiry();

		// Example: now 1000, expiry 5000, effective 3000 ms, minimum 3600 ms, not truncated gives
		// active true, shortened true, truncated-and-active false; a zero effective duration is
		// never active, whatever the time.
		final boolean isUsagePeriodActive = effectiveDurationMs > 0 && now < endTimestamp;
		// A period cut short by expiry is not reported as shortened, even when it is below the
		// minimum duration.
		final boolean isShortened = effectiveDurationMs < minActivationDurationMs && !isTruncatedByExpiry;
		final boolean isTruncatedAndStillActive = isTruncatedByExpiry && now < endTimestamp;

		final UsagePeriodInfo usagePeriodInfo = new UsagePeriodInfo(
				true,
				isUsagePeriodActive,
				effectiveDurationMs,
				new Date(endTimestamp),
				isShortened,
				isTruncatedAndStillActive
		);

		return new JobResult<>(usagePeriodInfo, null);
	}
}
