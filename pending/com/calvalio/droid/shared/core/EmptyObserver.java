package com.calvalio.droid.shared.core;

import io.reactivex.observers.c_2;

/**
 * Completion and errors are ignored here; subclasses supply the remaining callbacks.
 */
public abstract class EmptyObserver<T> extends c_2<T> {
    @Override
    public void onComplete() {}

    @Override
    public void onError(Throwable e) {

    }
}
