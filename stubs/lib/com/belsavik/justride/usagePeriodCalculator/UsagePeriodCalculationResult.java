// Stand-in for the ticketing vendor's separate usage-period module (com.belsavik.justride.usagePeriodCalculator),
// which is not in the tree and not public: the result of one calculation, with the members the SDK reads.
package com.belsavik.justride.usagePeriodCalculator;

public class UsagePeriodCalculationResult {

    private final long calculatedExpiryTimestamp;
    private final long effectiveDurationMs;
    private final long minActivationDurationMs;
    private final boolean truncatedByExpiry;

    public UsagePeriodCalculationResult(final long calculatedExpiryTimestamp,
                                        final long effectiveDurationMs,
                                        final long minActivationDurationMs,
                                        final boolean truncatedByExpiry) {
        this.calculatedExpiryTimestamp = calculatedExpiryTimestamp;
        this.effectiveDurationMs = effectiveDurationMs;
        this.minActivationDurationMs = minActivationDurationMs;
        this.truncatedByExpiry = truncatedByExpiry;
    }

    /** When the usage period ends (epoch milliseconds, exclusive). */
    public long getCalculatedExpiryTimestamp() {
        return calculatedExpiryTimestamp;
    }

    /** How long the usage period lasts from its start. */
    public long getEffectiveDurationMs() {
        return effectiveDurationMs;
    }

    /** The shortest usage period the product promises. */
    public long getMinActivationDurationMs() {
        return minActivationDurationMs;
    }

    /** Whether the ticket's own expiry cut the usage period short. */
    public boolean isTruncatedByExpiry() {
        return truncatedByExpiry;
    }
}
