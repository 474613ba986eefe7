/*
 * Shows search results as one vertical list driven by SearchResultsViewModel. The search context
 * Long stored by newInstance starts a scheduled update in setUpViews, and onViewModelLoaded
 * subscribes to the sections, action-sheet, rideshare and loading streams, adding each
 * subscription to disposables. Sections are flattened into one list for SearchResultsAdapter. The
 * height from the activity-scoped AppViewModel decides whether a trailing spacer row is added.
 * Touches on the list are published through actionSubject, and taps inside cells come back through
 * userPerformedAction.
 */
package com.calvalio.droid.searchResults

import bottomsheets.TransitBottomSheet
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.CAL.R
import com.calvalio.droid.nearby.service.PredictionBusinessService
import com.calvalio.droid.searchResults.adapter.SearchResultsAdapter
import com.calvalio.droid.shared.TransitApp
import com.calvalio.droid.shared.activity.AppViewModel
import com.calvalio.droid.shared.activity.TransitActivity
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection
import com.calvalio.droid.shared.screen.BasicViewModuleBaseScreen
import androidx.core.content.ContextCompat
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import app.search.SearchResultsViewModel
import app.touch.ViewUtils.hideLoading
import app.touch.ViewUtils.showLoading
import java.util.ArrayList
import javax.inject.Inject

class SearchResultsFragment : BasicViewModuleBaseScreen<SearchResultsViewModel>(R.layout.simple_recycler_view, 0, SearchResultsViewModel::class.java) {
    @Inject
    lateinit var predictionBusinessService: PredictionBusinessService
    /**
     * Last sections received from the view model, kept so that a later height change can rebuild
     * the list; null until the first emission.
     */
    private var sections: Array<SearchResultsSection>? = null
    /**
     * Spacer height taken from AppViewModel; zero means the rebuilt list gets no spacer row.
     */
    private var height = 0
    private var itemCount = 0
    /**
     * Set from outside through setRideshareDestinationHandler; until then, rideshare destinations
     * from the view model are dropped.
     */
    private lateinit var rideshareDestination: (Placemark) -> Unit

    /**
     * Scoped to the hosting activity, so this is the same AppViewModel instance the activity hands
     * to any other owner using it; the cast fails if the host is not a TransitActivity.
     */
    private val floatingSpaceViewModel: AppViewModel by lazy {
        ViewModelProvider(activity as TransitActivity).get(AppViewModel::class.java)
    }

    /**
     * A BehaviorSubject replays its latest value, so a subscriber to actionSubject that arrives
     * after a touch still receives true.
     */
    private val subject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    val actionSubject: Observable<Boolean> get() = subject

    /**
     * The fragment itself is passed as the LifecycleOwner, which the adapter hands on to its
     * actionable holders.
     */
    private val adapter = SearchResultsAdapter({ userPerformedAction(it) }, this)

    enum class Source { SEARCH, PROFILE, WIDGET }

    override fun setUpViews() {
        // Without PARAM_CONTEXT, for example when the fragment was not built through newInstance,
        // no update is scheduled.
        arguments?.apply {
            if (containsKey(PARAM_CONTEXT)) {
                viewModel.scheduleUpdate(getLong(PARAM_CONTEXT))
            }
        }
    }

    override fun onViewModelLoaded() {
        disposables.add(viewModel.observeSearchResults().subscribe({ sections: Array<SearchResultsSection> -> onSectionsChanged(sections) }))
        disposables.add(viewModel.observePresentActionSheet().subscribe({ actionSheetContext: Long -> showActionSheet(actionSheetContext) }))
        disposables.add(viewModel.observeRideshareDestination().subscribe({ placemark: Placemark -> onRideshareDestinationSelected(placemark) }))
        disposables.add(viewModel.observeLoading().subscribe({ showLoading: Boolean -> onLoadingChanged(showLoading) }))
    }

    /**
     * Given to the adapter, which passes it to message and actionable holders; the Long they
     * report is forwarded to viewModel.updateSelection.
     */
    fun userPerformedAction(context: Long) {
        viewModel.updateSelection(context)
        requireView().findViewById<RecyclerView>(R.id.simple_recycler_view).scrollTo(0, 0)
    }

    fun setAnimateEntries(animateEntries: Boolean) {
        adapter.setAnimateEntries(animateEntries)
    }

    fun setRideshareDestinationHandler(setRideshareDestination: (Placemark) -> Unit) {
        rideshareDestination = setRideshareDestination
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so the injected fields are set before the base
        // class's attach code runs.
        TransitApp.getComponent().inject(this)
        super.onAttach(context)
    }


    override fun onResume() {
        super.onResume()
        context?.let(::calculateColumnCount)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.simple_recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.simple_recycler_view).adapter = adapter
        // With no item animator, the only row motion is the adapter's own entry animation.
        requireView().findViewById<RecyclerView>(R.id.simple_recycler_view).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.simple_recycler_view).setBackgroundColor(ContextCompat.getColor(view.context, R.color.transparent))
        requireView().findViewById<RecyclerView>(R.id.simple_recycler_view).addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Fires for every touch event the list sees, moves included. Returning false lets
                // the list and its rows handle the event as usual.
                subject.onNext(true)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // A null height becomes 0, so the next rebuild leaves out the spacer.
        floatingSpaceViewModel.billing.observe(viewLifecycleOwner) { height: Int? -> onHeightChanged(height ?: 0) }
    }

    private fun onHeightChanged(height: Int) {
        this.height = height
        adapter.setSpacerHeight(height)
        // Before the first sections arrive, only the adapter's height is updated;
        // onSectionsChanged applies the stored height later.
        if (sections != null) {
            updateSections(sections!!, height != 0)
        }
    }

    /**
     * Example: section A with title and 2 cells, section B without title and 1 cell, and spacing
     * on gives [A, c1, c2, c3, null], with itemCount 3.
     */
    private fun updateSections(sections: Array<SearchResultsSection>, addSpacing: Boolean) {
        val items: MutableList<Any?> = ArrayList()
        itemCount = 0
        for (section in sections) {
            if (section.title != null) {
                items.add(section)
            }
            items.addAll(section.cells)
            itemCount += section.cells.size
        }
        // A null item is shown by the adapter as the bottom spacer
        if (addSpacing) {
            items.add(null)
        }
        // The null spacer makes the list nullable, and the unchecked cast lets it pass as
        // List<Any>.
        @Suppress("UNCHECKED_CAST")
        adapter.submitList(items as List<Any>)
    }

    private fun onSectionsChanged(sections: Array<SearchResultsSection>) {
        this.sections = sections
        updateSections(sections, height != 0)
    }

    private fun showActionSheet(actionSheetContext: Long) {
        context?.let { TransitBottomSheet(it).init(actionSheetContext) }
    }

    private fun onRideshareDestinationSelected(placemark: Placemark) {
        if (this::rideshareDestination.isInitialized) {
            rideshareDestination.invoke(placemark)
        }
    }

    private fun onLoadingChanged(showLoading: Boolean) {
        if (showLoading) {
            // Looks up the ImageView with id cell in the fragment's view; nothing happens if the
            // view is gone or holds no such ImageView.
            view?.apply { findViewById<ImageView>(R.id.cell)?.showLoading() }
        } else {
            view?.apply { findViewById<ImageView>(R.id.cell)?.hideLoading() }
        }
    }

    private fun calculateColumnCount(context: Context): Int {
        val res = context.resources
        return (res.displayMetrics.widthPixels -
                res.getDimensionPixelOffset(R.dimen.cell_icon_and_padding) -
                res.getDimensionPixelOffset(R.dimen.cell_content_padding)) / 16
    }

    companion object {
        /**
         * Bundle key shared by newInstance, which writes it, and setUpViews, which reads it.
         */
        private const val PARAM_CONTEXT = "com.calvalio.droid.search.SearchFragment.search_context"

        fun newInstance(searchContext: Long): SearchResultsFragment {
            val args = Bundle()
            args.putLong(PARAM_CONTEXT, searchContext)
            val fragment = SearchResultsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
