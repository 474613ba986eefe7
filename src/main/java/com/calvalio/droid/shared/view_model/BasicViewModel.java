/*
 * Generic Android view model that forwards screen lifecycle events and user actions to a protocol
 * service of type T. performActionAsync runs protocol creation on an IO thread and then reports
 * true on a replaying state stream. service must be assigned before any method is called, since
 * every method uses it.
 */
package com.calvalio.droid.shared.view_model;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.calvalio.droid.shared.service.BasicViewModuleProtocolService;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

public class BasicViewModel<T extends BasicViewModuleProtocolService> extends AndroidViewModel {
    protected T service;
    /**
     * BehaviorSubject hands new subscribers the last emitted state, so a screen that subscribes
     * late still sees completion.
     */
    protected BehaviorSubject<Boolean> stateSubject = BehaviorSubject.create();

    public BasicViewModel(Application application) {
        super(application);
    }

    public Observable<Boolean> getStateStream() {
        return stateSubject;
    }

    /**
     * Runs off the main thread; a failure is only logged, so stateSubject then emits nothing.
     */
    public void performActionAsync(Long objectId) {
        Completable.fromAction(() -> performAction(objectId))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, throwable -> Log.e("BasicViewModel", "performAction failed", throwable));
    }

    private void performAction(Long objectId) {
        service.createProtocolIfNeeded(objectId);
        stateSubject.onNext(true);
    }

    public void reload() {
        service.prepareView();
    }

    public void updateSelection(Long objectId) {
        service.userPerformedAction(objectId);
    }

    /**
     * Calls the service's view-appeared hook, while refreshData below calls view-disappeared.
     */
    public void reset() {
        service.viewAppeared();
    }

    @Override
    protected void onCleared() {
        // Lets the service release its work off the main thread once the view model is destroyed.
        service.dismissInBackground();
        super.onCleared();
    }

    public void refreshData() {
        service.viewDisappeared();
    }
}
