package data.keyed;

import io.reactivex.Observable;

/**
 * Adds nothing to Observable. It only gives keyed holders a shared type.
 */
public abstract class KeyedHolder<T> extends Observable<T> {

}
