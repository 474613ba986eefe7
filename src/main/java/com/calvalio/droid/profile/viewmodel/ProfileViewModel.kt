/*
 * Loads the profile id and turns that profile's sections into one flat list of mixed row models
 * for the profile screen to observe. loadUserId clears earlier state, fetches the id on an IO
 * thread and stores it on the main thread. It then subscribes to section updates, and every update
 * or error reloads the cached sections through loadSections and buildSections. Those publish
 * sectionItems and, when present, transitAccountItemData. userId is shared by all calls and 0
 * means no profile, so refreshSections does nothing until an id arrives.
 */
package com.calvalio.droid.profile.viewmodel

import androidx.core.util.forEach
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.profile.ProfileTicketItem
import app.profile.TransitLinesEmptyState
import com.calvalio.droid.profile.service.ProfileBusinessService
import com.calvalio.droid.profile.viewmodel.UserProfileSectionTitleModel.SectionTitleType
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.model.cpp.TransitAccountSectionItem
import com.calvalio.droid.shared.model.cpp.UserProfileSection
import com.calvalio.droid.shared.model.cpp.UserProfileSectionAbroadLines
import com.calvalio.droid.shared.model.cpp.UserProfileSectionBalance
import com.calvalio.droid.shared.model.cpp.UserProfileSectionHelpedRiders
import com.calvalio.droid.shared.model.cpp.UserProfileSectionMemberships
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRoutes
import com.calvalio.droid.shared.model.cpp.UserProfileSectionRoyale
import com.calvalio.droid.shared.model.cpp.UserProfileSectionTickets
import com.calvalio.droid.shared.model.cpp.UserProfileShowMoreItem
import com.calvalio.droid.shared.service.UserAccountBusinessService
import com.calvalio.droid.shared.util.FinalizeDispatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import io.reactivex.schedulers.Schedulers

class ProfileViewModel : ViewModel() {

    @Inject
    lateinit var service: ProfileBusinessService

    @Inject
    lateinit var firestoreService: UserAccountBusinessService

    enum class ShowLinesState { COMPACT, EXPANDED }

    /**
     * Profile id passed to every service call; it is 0 until loadUserId succeeds and again after
     * clearDisposables.
     */
    private var userId: Long = 0
    private var loadDisposable: Disposable? = null
    private var observeDisposable: Disposable? = null

    /**
     * Records whether the last build expanded the abroad lines; only buildSections writes it, and
     * toggleLinesState reads it to pick the opposite value.
     */
    private var showLinesState = ShowLinesState.COMPACT

    /**
     * Rows in display order: title models, section objects, ticket items, route items, empty
     * states and show-more items.
     */
    val sectionItems: MutableLiveData<ArrayList<Any>> = MutableLiveData()

    val transitAccountItemData: MutableLiveData<TransitAccountSectionItem> = MutableLiveData()

    init {
        TransitApp.getComponent().inject(this)
    }

    /**
     * Walks the sections in order and appends rows by section type; types not matched add nothing.
     * The finished list replaces sectionItems in one assignment.
     */
    private fun buildSections(activity: TransitActivity, sections: Array<UserProfileSection>, monthSwitcherMode: SectionMode) {
        val listItems = ArrayList<Any>()
        for (section in sections) {
            when (section) {
                is UserProfileSectionHelpedRiders -> {
                    listItems.add(section)
                }
                is UserProfileSectionTickets -> {
                    // The header checks all tickets, but the rows below skip tickets whose title
                    // is empty.
                    if (section.tickets.isNotEmpty()) {
                        listItems.add(UserProfileSectionTitleModel(section.label, UserProfileSectionTitleModel.SectionTitleType.SECTION))
                    }
                    section.tickets.filter { it.title.isNotEmpty() }.map { ticket ->
                        listItems.add(ProfileTicketItem(ticket))
                    }
                }
                is UserProfileSectionBalance -> {
                    if (!section.label.isNullOrEmpty()) {
                        listItems.add(UserProfileSectionTitleModel(section.label, UserProfileSectionTitleModel.SectionTitleType.SECTION))
                    }
                    listItems.add(section)
                }
                is UserProfileSectionMemberships -> {
                    if (section.sectionItems.isNotEmpty()) {
                        val signedInItems = section.filterSignedInItems(activity)
                        // Holds every item not equal to one in signedInItems, so no item appears
                        // under both headers.
                        val signedOutItems = section.sectionItems.filter { it !in signedInItems }
                        when {
                            signedInItems.isEmpty() && signedOutItems.isNotEmpty() -> {
                                listItems.add(UserProfileSectionTitleModel(section.serviceHolderTitle, SectionTitleType.SECTION))
                                listItems.addAll(signedOutItems)
                            }
                            signedInItems.isNotEmpty() && signedOutItems.isEmpty() -> {
                                listItems.add(UserProfileSectionTitleModel(section.label, SectionTitleType.SECTION))
                                listItems.addAll(signedInItems)
                            }
                            signedInItems.isNotEmpty() && signedOutItems.isNotEmpty() -> {
                                listItems.add(UserProfileSectionTitleModel(section.label, SectionTitleType.SECTION))
                                listItems.addAll(signedInItems)
                                listItems.add(UserProfileSectionTitleModel(section.otherServiceHolderTitle, SectionTitleType.SUBSECTION))
                                listItems.addAll(signedOutItems)
                            }
                        }
                    }
                }
                is UserProfileSectionAbroadLines -> {
                    // Groups whose visible flag is false switch the section to the expanded
                    // layout. With none, only the featured group, when non-null, is shown with the
                    // month mode.
                    val groupRoutes = section.routeGroups.filter { !it.visible }
                    if (groupRoutes.isNotEmpty()) {
                        showLinesState = ShowLinesState.EXPANDED
                        // The last group is a full section with the mode, the others are subsections
                        groupRoutes.forEach { routeGroup ->
                            if (routeGroup == groupRoutes.last()) {
                                addRouteItems(routeGroup, listItems, monthSwitcherMode, UserProfileSectionTitleModel.SectionTitleType.SECTION)
                            } else {
                                addRouteItems(routeGroup, listItems, SectionMode.NONE, UserProfileSectionTitleModel.SectionTitleType.SUBSECTION)
                            }
                        }
                    } else {
                        showLinesState = ShowLinesState.COMPACT
                        section.featured?.let {
                            addRouteItems(it, listItems, monthSwitcherMode, UserProfileSectionTitleModel.SectionTitleType.SECTION)
                        }
                    }
                }
                is UserProfileSectionRoyale -> {
                    listItems.add(section)
                }
            }
        }
        // Rows are published before the transit account item; a null account item leaves the
        // previous value in place.
        sectionItems.value = listItems
        service.getTransitAccountItem(userId)?.let {
            transitAccountItemData.value = it
        }
    }

    private fun clearDisposables() {
        loadDisposable?.dispose()
        observeDisposable?.dispose()
        // Finalize gets the old id before userId is reset, so later refreshSections calls do
        // nothing until a new id loads.
        FinalizeDispatcher.dispatchFinalize(userId)
        userId = 0
    }

    private fun addRouteItems(
        routes: UserProfileSectionRoutes,
        listItems: ArrayList<Any>,
        mode: SectionMode,
        type: UserProfileSectionTitleModel.SectionTitleType
    ) {
        // An empty group gets its header with mode NONE plus an empty-state row, so no mode is
        // attached over zero routes.
        if (routes.items.size() == 0) {
            listItems.add(UserProfileSectionTitleModel(routes.label, type, SectionMode.NONE))
            listItems.add(TransitLinesEmptyState())
        } else {
            listItems.add(UserProfileSectionTitleModel(routes.label, type, mode))
            // The subtitle row is added only when it is non-empty and differs from the label, so
            // the same heading never shows twice.
            if (routes.subtitle.isNotEmpty() && routes.label != routes.subtitle) {
                listItems.add(UserProfileSectionTitleModel(routes.subtitle, UserProfileSectionTitleModel.SectionTitleType.SUBSECTION))
            }
            // Each route item is changed in place to carry the header's mode, so rebuilding with
            // another mode rewrites the same objects.
            routes.items.forEach { _, item ->
                item.mode = mode
                listItems.add(item)
            }
            if (!routes.link.isNullOrEmpty()) {
                listItems.add(UserProfileShowMoreItem(routes.link))
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        clearDisposables()
    }

    fun refreshSections(context: TransitActivity, mode: SectionMode) {
        if (userId != 0L) {
            loadSections(context, mode)
        }
    }

    /**
     * Keyed by this instance's hash code, with results delivered on the main thread.
     */
    fun observeDocumentLoaded() = firestoreService.observeDocumentLoaded(this.hashCode()).observeOn(AndroidSchedulers.mainThread())

    fun loadUserId(context: TransitActivity) {
        // The empty error handler leaves userId at 0 after this reset, so a failed load stops all
        // later loading.
        clearDisposables()
        loadDisposable = service
                .createProfileDataSource()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ profileId ->
                    userId = profileId
                    subscribeToUpdates(context)
                }, { })
    }

    fun loadSections(context: TransitActivity, mode: SectionMode = SectionMode.MONTHLY) {
        // Reads the sections cached for userId; a null result leaves the current rows untouched.
        val profileItems = service.getUserProfileSections(userId)
        if (profileItems != null) {
            buildSections(context, profileItems, mode)
        }
    }

    private fun subscribeToUpdates(activity: TransitActivity) {
        observeDisposable?.dispose()
        // Both an emission and an error reload, always with the default MONTHLY mode rather than
        // the mode last given to refreshSections.
        observeDisposable = service.observeUserProfileSections(userId).subscribe(
            { loadSections(activity) },
            { loadSections(activity) }
        )
    }

    fun toggleLinesState() {
        // This local shadows the field, which changes only when buildSections runs again.
        val showLinesState = if (showLinesState == ShowLinesState.COMPACT) ShowLinesState.EXPANDED else ShowLinesState.COMPACT
        service.setShowLinesState(userId, showLinesState)
    }

    fun unsubscribeProfile() {
        // Forwards the current userId, which is 0 if no profile has loaded.
        service.dismissRoyaleAd(userId)
    }
}
