/*
 * Wraps an RxJava Subject so that it can also be disposed. Subscriptions, emitted values and
 * terminal-state queries are forwarded to the wrapped subject. Each upstream Disposable passed to
 * onSubscribe is collected so that dispose can cancel all of them at once.
 */
package com.calvalio.droid.shared.core;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.Subject;

public class DisposableSubject<T> extends Subject<T> implements Disposable {
    private Subject<T> subject;
    private CompositeDisposable disposables;

    private DisposableSubject(Subject<T> subject) {
        this.subject = subject;
        this.disposables = new CompositeDisposable();
    }

    public static <T> DisposableSubject<T> wrap(Subject<T> subject) {
        return new DisposableSubject<>(subject);
    }

    @Override
    public void dispose() {
        // clear disposes every held upstream and empties the container, but the container stays
        // usable. Later onSubscribe calls are still tracked, and the size check in isDisposed then
        // reports true until one arrives.
        disposables.clear();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        subject.subscribe(observer);
    }

    // Also counts as disposed while no upstream subscription is held
    @Override
    public boolean isDisposed() {
        return disposables.isDisposed() || disposables.size() == 0;
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }

    @Override
    public boolean hasThrowable() {
        return subject.hasThrowable();
    }

    @Override
    public boolean hasComplete() {
        return subject.hasComplete();
    }

    @Override
    public Throwable getThrowable() {
        return subject.getThrowable();
    }

    @Override
    public void onComplete() {
        subject.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        subject.onError(e);
    }

    @Override
    public void onNext(T t) {
        subject.onNext(t);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        // The upstream is recorded before it is forwarded, so a dispose call made during the
        // wrapped subject's onSubscribe already finds it in the container.
        disposables.add(disposable);
        subject.onSubscribe(disposable);
    }
}
