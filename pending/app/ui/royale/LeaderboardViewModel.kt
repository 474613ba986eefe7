package app.ui.royale

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.royale.service.LeaderboardBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.Leaderboard
import com.calvalio.droid.shared.view_model.BasicViewModel
import k9.p_2

class LeaderboardViewModel(
    app: Application
) : BasicViewModel<LeaderboardBusinessService>(app) {

    init {
        service = LeaderboardBusinessService(viewModelScope)
    }

    fun getLeaderboardObservable(): p_2<Leaderboard> =
        service.createLeaderboardObservable().W(m9.a_2.a())

    fun getLeaderboardNavigationObservable(): p_2<NavigationEvent> =
        service.createNavigationObservable().W(m9.a_2.a())

    /**
     * Forwards sortOrdinal to pageDidAppear, and setFilter forwards to pageWillAppear. Both take
     * ordinals, so constant order must stay stable.
     */
    fun setSortOrder(sortOrdinal: Int) = service.pageDidAppear(sortOrdinal)

    fun setFilter(filterOrdinal: Int) = service.pageWillAppear(filterOrdinal)
}
