/*
 * Formats dates and tests them against today in a null-tolerant way: a null date yields an empty
 * string or false. Formatting follows the device's locale and its 12/24-hour setting through the
 * platform DateFormat helpers.
 */
package app.touch

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import java.util.Date

object DateFormatUtils {
    fun formatMediumDate(date: Date?, context: Context): String {
        val date = date ?: return ""
        val format = android.text.format.DateFormat.getMediumDateFormat(context)
        return format.format(date)
    }

    fun formatTime(date: Date?, context: Context): String {
        val date = date ?: return ""
        val format = android.text.format.DateFormat.getTimeFormat(context)
        return format.format(date)
    }

    fun isToday(date: Date?): Boolean {
        val date = date ?: return false
        return DateUtils.isToday(date.time)
    }

    fun isTomorrow(date: Date?): Boolean {
        val date = date ?: return false
        // Moves back exactly 24 hours (86,400,000 ms) and asks whether that instant is today;
        // tomorrow 09:00 becomes today 09:00, giving true.
        val previousDayTimestamp = date.time - (24 * 60 * 60 * 1000)
        return DateUtils.isToday(previousDayTimestamp)
    }
}
