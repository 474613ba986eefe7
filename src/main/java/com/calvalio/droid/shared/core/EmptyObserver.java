/*
 * Base DisposableObserver whose completion and error callbacks do nothing, so subclasses supply
 * only onNext.
 */
package com.calvalio.droid.shared.core;

import io.reactivex.observers.DisposableObserver;

public abstract class EmptyObserver<T> extends DisposableObserver<T> {
    @Override
    public void onComplete() {}

    @Override
    public void onError(Throwable e) {

    }
}
