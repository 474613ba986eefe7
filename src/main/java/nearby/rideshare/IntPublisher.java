/*
 * Pushes ints through a PublishSubject, so observers receive only values emitted after they
 * subscribe.
 */
package nearby.rideshare;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Observable;

public class IntPublisher implements IntSubject {

    private PublishSubject<Integer> subject = PublishSubject.create();

    @Override
    public Observable<Integer> observe() {
        return subject;
    }

    @Override
    public void emit(int state) {
        subject.onNext(state);
    }
}
