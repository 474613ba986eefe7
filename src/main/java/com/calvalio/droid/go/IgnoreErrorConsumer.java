/*
 * Singleton RxJava Consumer that casts its argument to Throwable and does nothing else, so a
 * subscriber can discard errors.
 */
package com.calvalio.droid.go;

import io.reactivex.functions.Consumer;

public final class IgnoreErrorConsumer implements Consumer {
    public static final IgnoreErrorConsumer INSTANCE;
    
    static {
        INSTANCE = new IgnoreErrorConsumer();
    }
    
    private IgnoreErrorConsumer() {
    }
    
    // Receives an error and ignores it.
    @Override
    public final void accept(final Object o) {
        // A non-Throwable argument fails this cast with a ClassCastException.
        final Throwable t = (Throwable) o;
    }
}
