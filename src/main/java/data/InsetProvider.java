package data;

import io.reactivex.Observable;

/**
 * Gives the height in pixels taken at the bottom of the window (NearbyScreen lays out its list
 * above it), each time it changes.
 */
public interface InsetProvider {
    Observable<Integer> observeBottomInset();
}
