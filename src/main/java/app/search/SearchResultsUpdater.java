/*
 * An Rx Function that takes a Long, passes it with the held sections to
 * SearchResultsViewModel.selectSections, and returns the same sections array.
 */
package app.search;

import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection;

import io.reactivex.functions.Function;

public final class SearchResultsUpdater implements Function {
    public final SearchResultsSection[] sections;

    public SearchResultsUpdater(SearchResultsSection[] sections) {
        this.sections = sections;
    }

    @Override
    public final Object apply(Object obj) {
        SearchResultsSection[] searchResultsSectionArr = this.sections;
        // The cast throws ClassCastException for any input that is not a Long.
        SearchResultsViewModel.selectSections(searchResultsSectionArr, (Long) obj);
        return searchResultsSectionArr;
    }
}
