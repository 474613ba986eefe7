package nearby.rideshare;

import observable.ItemObservable;

/**
 * A stream of int values; emit pushes one value to the current observers.
 */
public interface IntSubject {

    ItemObservable<Integer> observe();

    void emit(int value);
}
