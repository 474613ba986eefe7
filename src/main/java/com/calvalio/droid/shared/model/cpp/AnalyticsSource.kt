/*
 * Namespaces two enums, Source and TripPlanner; the class holds no state and only groups them.
 */
package com.calvalio.droid.shared.model.cpp

@Suppress("unused")
class AnalyticsSource {
	enum class Source {
		SEARCH, PROFILE, WIDGET, UPSELL, MANAGE_ROYALE, NEARBY, NEARBY_MAP
	}

	enum class TripPlanner {
		SEARCH, SWITCH_DIRECTIONS, ORIGIN, REFRESH, DESTINATION, WIDGET, SHORTCUT, MAP_ACTION, GEO_INTENT, URL_SCHEME, INSTANT_ETA, SIRI, TIME_PICKER, APPLE_MAPS, DEBUG, SETTINGS
	}
}
