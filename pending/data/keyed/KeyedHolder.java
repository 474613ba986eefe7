package data.keyed;

import observable.ItemObservable;

/**
 * Adds nothing to ItemObservable. It only gives keyed holders a shared type.
 */
public abstract class KeyedHolder<T> extends ItemObservable<T> {

}
