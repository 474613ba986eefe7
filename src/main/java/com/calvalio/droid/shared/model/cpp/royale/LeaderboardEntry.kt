/*
 * Open base type extended by both ranked leaderboard rows and separators.
 */
package com.calvalio.droid.shared.model.cpp.royale

open class LeaderboardEntry
