/*
 * Builds a localized disclaimer about a ticket's effective duration and expiry. The remaining time
 * is split into days, hours, minutes and seconds, the nonzero parts are joined with ", " using
 * plural resources, and that text plus the short date and time of expiryDate fill the disclaimer
 * string.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.content.res.Resources
import com.belsavik.justride.sdk.R
import com.belsavik.justride.sdk.helpers.TimeDurationUtils
import com.belsavik.justride.sdk.models.ticket.UsagePeriodInfo
import java.text.DateFormat
import java.util.Date

private val timeDurationUtils: TimeDurationUtils = TimeDurationUtils()

private fun formatDateTime(date: Date): String = getDateTimeFormat().format(date)

/**
 * A new short date-and-time format in the default locale is made on every call.
 */
private fun getDateTimeFormat(): DateFormat {
    return DateFormat.getDateTimeInstance(
        DateFormat.SHORT,
        DateFormat.SHORT
    )
}

internal fun UsagePeriodInfo.getDurationWarningText(resources: Resources): String {
    // The same millisecond value feeds all four getters, each giving only its own part of the
    // split.
    val timeRemaining = effectiveDurationMillis
    var days = timeDurationUtils.getDaysFromMilliseconds(timeRemaining)
    var hours = timeDurationUtils.getHoursFromMillisecondsThatAreNotADay(timeRemaining)
    var minutes = timeDurationUtils.getMinutesFromMillisecondsThatAreNotAnHour(timeRemaining)
    val seconds = timeDurationUtils.getSecondsFromMillisecondsThatAreNotAMinute(timeRemaining)

    val restOfDurationBuilder = StringBuilder()
    if (days > 0) {
        restOfDurationBuilder.append(
            resources.getQuantityString(
                R.plurals.com_belsavik_justride_sdk_days,
                days,
                days
            )
        )
        // A comma goes in only if a later part follows, so 1 day, 0 hours and 5 minutes gives the
        // day text, a comma, then the minutes text, with no trailing separator.
        restOfDurationBuilder.append(if (minutes > 0 || hours > 0) ", " else "")
    }
    if (hours > 0) {
        restOfDurationBuilder.append(
            resources.getQuantityString(
                R.plurals.com_belsavik_justride_sdk_hours,
                hours,
                hours
            )
        )
        restOfDurationBuilder.append(if (minutes > 0) ", " else "")
    }
    if (minutes > 0) {
        restOfDurationBuilder.append(
            resources.getQuantityString(
                R.plurals.com_belsavik_justride_sdk_minutes,
                minutes,
                minutes
            )
        )
    }
    // Seconds are only shown as a vague phrase, and only when no larger unit is present; 45
    // seconds left yields the "a few seconds" text. If every part is zero, no duration text is
    // added.
    if (seconds > 0 && days == 0 && hours == 0 && minutes == 0) {
        restOfDurationBuilder.append(resources.getString(R.string.com_belsavik_justride_sdk_a_few_seconds))
    }

    return resources.getString(
        R.string.com_belsavik_justride_sdk_ticket_effective_duration_disclaimer,
        restOfDurationBuilder.toString(),
        formatDateTime(expiryDate)
    )
}
