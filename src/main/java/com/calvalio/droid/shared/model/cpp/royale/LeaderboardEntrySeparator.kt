/*
 * Stateless entry subtype, told apart from ranked rows only by its class.
 */
package com.calvalio.droid.shared.model.cpp.royale

class LeaderboardEntrySeparator : LeaderboardEntry()
