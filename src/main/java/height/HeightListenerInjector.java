/*
 * Sets the IntSubject that a HeightListener's onHeightChanged emits to.
 */
package height;

import nearby.rideshare.IntSubject;

public final class HeightListenerInjector {
    public static void setSubject(HeightListener instance, IntSubject subject) {
        instance.subject = subject;
    }
}
