// Stand-in for com.google.firebase.database.collection.ImmutableSortedMap (firebase-database-collection, not
// served here). The code only implements Builder.KeyTranslator (collection/IdentityTransformer) and calls the
// identity translator.
package com.google.firebase.database.collection;

public abstract class ImmutableSortedMap<K, V> {
    public static class Builder {
        public interface KeyTranslator<C, D> {
            D translate(C key);
        }

        private static final KeyTranslator<Object, Object> IDENTITY_TRANSLATOR = key -> key;

        @SuppressWarnings("unchecked")
        public static <A> KeyTranslator<A, A> identityTranslator() {
            return (KeyTranslator<A, A>) IDENTITY_TRANSLATOR;
        }
    }
}
