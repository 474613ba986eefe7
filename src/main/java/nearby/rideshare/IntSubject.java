/*
 * Contract for publishing int values and observing them as a stream.
 */
package nearby.rideshare;

import io.reactivex.Observable;

public interface IntSubject {

    Observable<Integer> observe();

    void emit(int value);
}
