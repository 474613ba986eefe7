package stubs;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libtransitBgtfs behind com.calvalio.droid.searchResults.service.SearchResultsBusinessService's
 * natives: the result list of the search its context came from (Searches); a tap on a result is an
 * action of that search.
 */
@Implements(className = "com.calvalio.droid.searchResults.service.SearchResultsBusinessService", isInAndroidSdk = false)
public class ShadowSearchResultsBusinessService extends ShadowBasicViewModuleProtocolService {

    @Implementation
    protected long createSearchResultsProtocolFromContext(long context, int flags) {
        Searches.Session s = Searches.of(context);
        long handle = ShadowBasicViewModuleProtocolService.newHandle();
        Searches.alias(handle, s);
        ShadowBasicViewModuleProtocolService.register(handle, s.screen(s::pushResults));
        return handle;
    }

    @Implementation
    protected void createSearchObservable(long protocolHandle, CppValueCallback<SearchResultsSection[]> callback) {
        Searches.Session s = Searches.of(protocolHandle);
        s.results = callback;
        s.pushResults();
    }

    @Implementation
    protected void createDidSelectRideshareDestinationObservable(long protocolHandle, CppValueCallback<Placemark> callback) {
        Searches.of(protocolHandle).rideshareDestination = callback;
    }

    @Implementation
    protected void cleanUp(long protocolHandle) {
    }
}
