/*
 * Holds the title and avatar shown for the current user of a leaderboard page.
 */
package com.calvalio.droid.shared.model.cpp.royale

class CurrentUserEntry(val title: String, val avatar: Avatar)
