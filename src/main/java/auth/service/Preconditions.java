/*
 * Returns its argument, and throws NullPointerException through Objects.requireNonNull when the
 * argument is null.
 */
package auth.service;

import java.util.Objects;

public final class Preconditions {
    public static <T> T checkNotNull(T reference) {
        return Objects.requireNonNull(reference);
    }
}
