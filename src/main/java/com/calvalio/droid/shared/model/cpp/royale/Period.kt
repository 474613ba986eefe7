/*
 * Parses ISO-8601 date periods made of years, months, weeks and days into a Period. parse returns
 * null for text that does not match or has no component.
 */
package com.calvalio.droid.shared.model.cpp.royale

import java.util.regex.Pattern

/**
 * ISO-8601 duration
 */
data class Period(val years: Int = 0, val months: Int = 0, val weeks: Int = 0, val days: Int = 0) {

	companion object {
		/**
		 * Components must appear in Y, M, W, D order, letters are case-insensitive, and no time
		 * part is accepted.
		 */
		private val PERIOD_PATTERN = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE)

		fun parse(text: CharSequence): Period? {
			val matcher = PERIOD_PATTERN.matcher(text)
			if (matcher.matches()) {
				// A leading minus negates every component, and each component may carry its own
				// sign, so -P1Y-2D gives years -1 and days 2.
				val sign = if ("-" == matcher.group(1)) -1 else 1
				val yearMatch = matcher.group(2)
				val monthMatch = matcher.group(3)
				val weekMatch = matcher.group(4)
				val dayMatch = matcher.group(5)
				// "P" alone matches the pattern but has no component, so it falls through to null.
				if (yearMatch != null || monthMatch != null || dayMatch != null || weekMatch != null) {
					try {
						return Period(parseComponent(yearMatch, sign), parseComponent(monthMatch, sign), parseComponent(weekMatch, sign), parseComponent(dayMatch, sign))
					} catch (ex: NumberFormatException) {
						// A component too large for Int fails parseInt and surfaces as a
						// RuntimeException that names the text.
						throw RuntimeException("Text cannot be parsed to a Period: $text", ex)
					}
				}
			}
			return null
		}

		private fun parseComponent(value: String?, sign: Int): Int {
			return if (value == null) 0 else Integer.parseInt(value) * sign
		}
	}
}
