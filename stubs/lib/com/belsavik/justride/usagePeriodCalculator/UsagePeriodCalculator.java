// Stand-in for the ticketing vendor's separate usage-period module (com.belsavik.justride.usagePeriodCalculator),
// which is not in the tree and not public. Plain form of the calculation: a usage period starts at
// activation and lasts a duration, or a number of calendar days ending at local midnight; it never
// runs past the ticket's own expiry.
package com.belsavik.justride.usagePeriodCalculator;

import java.util.Calendar;
import java.util.TimeZone;

public class UsagePeriodCalculator {

    /**
     * @param activationStartTimestamp when the usage period started (epoch milliseconds)
     * @param durationMs               its length, used when calendarDays is null
     * @param calendarDays             if set, it ends at the midnight that begins the day
     *                                 calendarDays after the start day, in timeZone
     * @param minActivationDurationMs  the shortest period the product promises
     * @param ticketExpiryTimestamp    when the ticket stops being valid, or null
     */
    public UsagePeriodCalculationResult calculate(final long activationStartTimestamp,
                                                  final long durationMs,
                                                  final Integer calendarDays,
                                                  final long minActivationDurationMs,
                                                  final Long ticketExpiryTimestamp,
                                                  final TimeZone timeZone) {
        long end;
        if (calendarDays != null) {
            final Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(activationStartTimestamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_MONTH, calendarDays);
            end = calendar.getTimeInMillis();
        } else {
            end = activationStartTimestamp + durationMs;
        }
        boolean truncated = false;
        if (ticketExpiryTimestamp != null && ticketExpiryTimestamp < end) {
            end = ticketExpiryTimestamp;
            truncated = true;
        }
        final long effective = Math.max(0L, end - activationStartTimestamp);
        return new UsagePeriodCalculationResult(end, effective, minActivationDurationMs, truncated);
    }
}
