package com.calvalio.droid.shared.view_model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.calvalio.droid.shared.service.BasicViewModuleProtocolService;

import k9.p_2;

/**
 * Forwards UI events to service. service is never assigned here, so a subclass must set it before
 * any method runs.
 */
public class BasicViewModel<T extends BasicViewModuleProtocolService> extends AndroidViewModel {
    protected T service;
    protected io.reactivex.subjects.a_2<Boolean> stateSubject = io.reactivex.subjects.a_2.x0();

    public BasicViewModel(Application application) {
        super(application);
    }

    public p_2<Boolean> getStateStream() {
        return stateSubject;
    }

    /**
     * Runs performAction asynchronously. The state stream emits true after the protocol is
     * created.
     */
    public void performActionAsync(Long objectId) {
        k9.a_2.g(() -> performAction(objectId))
                .n(u9.a_2.b())
                .j();
    }

    private void performAction(Long objectId) {
        service.createProtocolIfNeeded(objectId);
        stateSubject.onNext(true);
    }

    public void reload() {
        service.prepareViewAsync();
    }

    public void updateSelection(Long objectId) {
        service.dispatchUserAction(objectId);
    }

    public void reset() {
        service.dispatchViewAppeared();
    }

    @Override
    protected void onCleared() {
        // Dismisses the service before the view model is discarded.
        service.dismissInBackground();
        super.onCleared();
    }

    public void refreshData() {
        service.dispatchViewDisappeared();
    }
}
