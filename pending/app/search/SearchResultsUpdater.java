package app.search;

import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection;

import functions.RxFunction;

public final class SearchResultsUpdater implements RxFunction {
    public final SearchResultsSection[] sections;

    public SearchResultsUpdater(SearchResultsSection[] sections) {
        this.sections = sections;
    }

    @Override
    public final Object apply(Object obj) {
        SearchResultsSection[] searchResultsSectionArr = this.sections;
        SearchResultsViewModel.selectSections(searchResultsSectionArr, (Long) obj);
        return searchResultsSectionArr;
    }
}
