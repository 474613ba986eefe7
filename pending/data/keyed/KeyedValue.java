package data.keyed;

import observable.ItemObservable;

public abstract class KeyedValue<K, T> extends ItemObservable<T> {
    /**
     * Set once at construction and never checked. It may be null.
     */
    final K key;
    
    protected KeyedValue(K key) {
        this.key = key;
    }
}
