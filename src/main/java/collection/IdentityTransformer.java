/*
 * A single shared key translator for ImmutableSortedMap.Builder that returns each key unchanged
 * after passing it to the builder's identity translator.
 */
package collection;

import com.google.firebase.database.collection.ImmutableSortedMap;

public final class IdentityTransformer implements ImmutableSortedMap.Builder.KeyTranslator {
    public static final  IdentityTransformer INSTANCE = new IdentityTransformer();

    private IdentityTransformer() {
    }

    @Override
    public final Object translate(Object object) {
        ImmutableSortedMap.Builder.identityTranslator().translate(object);
        return object;
    }
}
