/*
 * An Observable that carries a key of type K, set once by the subclass and readable within the
 * package.
 */
package data.keyed;

import io.reactivex.Observable;

public abstract class KeyedValue<K, T> extends Observable<T> {
    final K key;
    
    protected KeyedValue(K key) {
        this.key = key;
    }
}
