/*
 * Severity levels, each with the integer index used to look it up.
 */
package com.calvalio.droid.shared.model

enum class Severity(val index: Int) {
	INFO(2),
	WARNING(3),
	SEVERE(4);

	companion object {
		@JvmStatic
		fun getSeverityByIndex(index: Int): Severity {
			val candidates = Severity.values().filter{item -> item.index == index}

			// Indexes with no match, such as 0, 1 or 5, fall back to INFO.
			val result = candidates.elementAtOrNull(0) ?: INFO

			return result
		}
	}
}
