/*
 * Holds the pages and colors of a leaderboard, an optional service and banner, and an expiry whose
 * -1 sentinel becomes null. A non-null expiry goes to FinalizeDispatcher on finalization, and is
 * then cleared.
 */
package com.calvalio.droid.shared.model.cpp.royale

import com.calvalio.droid.shared.model.cpp.Banner
import com.calvalio.droid.shared.model.cpp.Colors
import com.calvalio.droid.shared.model.cpp.ServiceName
import com.calvalio.droid.shared.util.FinalizeDispatcher

class Leaderboard(
    val pages: Array<LeaderboardPage>,
    val backgroundColor: Colors,
    val foregroundColor: Colors,
    val service: ServiceName?,
    val banner: Banner?,
    expiry: Long
) {
    var expiry: Long? = if (expiry != -1L) expiry else null
        private set
    protected fun finalize() {
        expiry?.let { FinalizeDispatcher.dispatchFinalize(it) }
        expiry = null
    }

    override fun toString(): String {
        // With two pages the result is "2 pages  A  B ", where each page's text is wrapped in
        // spaces.
        var ret = "${pages.size} pages "
        for (page in pages) ret += " $page "
        return ret
    }
}
