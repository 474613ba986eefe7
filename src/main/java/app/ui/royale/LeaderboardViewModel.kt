/*
 * Links the leaderboard screen to its business service: the leaderboard and navigation streams
 * arrive on the main thread, and sort and filter ordinals go straight to the service.
 */
package app.ui.royale

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.calvalio.droid.royale.service.LeaderboardBusinessService
import com.calvalio.droid.shared.model.cpp.NavigationEvent
import com.calvalio.droid.shared.model.cpp.royale.Leaderboard
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class LeaderboardViewModel(
    app: Application
) : BasicViewModel<LeaderboardBusinessService>(app) {

    init {
        service = LeaderboardBusinessService(viewModelScope)
    }

    fun getLeaderboardObservable(): Observable<Leaderboard> =
        service.createLeaderboardObservable().observeOn(AndroidSchedulers.mainThread())

    fun getLeaderboardNavigationObservable(): Observable<NavigationEvent> =
        service.createNavigationObservable().observeOn(AndroidSchedulers.mainThread())

    /**
     * Sends the sort ordinal to pageDidAppear on the caller's thread, with no scheduler switch.
     */
    fun setSortOrder(sortOrdinal: Int) = service.pageDidAppear(sortOrdinal)

    /**
     * Sends the filter ordinal to pageWillAppear, also on the caller's thread.
     */
    fun setFilter(filterOrdinal: Int) = service.pageWillAppear(filterOrdinal)
}
