/*
 * Wraps a native set-destination view model behind an RxJava stream of DestinationStop values.
 * observeDestination starts a native subscription for a context and keeps the returned handle in
 * nativeHandle. chooseIndex and notifyViewAppeared act on that handle and do nothing while it is
 * 0. The handle is released either when a newer subscription replaces it or in finalize.
 */
package com.calvalio.droid.stop_dialog.service;

import com.calvalio.droid.shared.core.service.CppValueCallback;
import com.calvalio.droid.shared.model.cpp.schedule.DestinationStop;
import com.calvalio.droid.shared.util.FinalizeDispatcher;

import io.reactivex.ObservableEmitter;

import io.reactivex.Observable;

public class SetDestinationStopBusinessService {
    /**
     * 0 means there is no live native view model.
     */
    protected long nativeHandle = 0;

    private void subscribeDestination(long cppContext, ObservableEmitter<DestinationStop> emitter) {
        // Native code calls back into this to forward each value or error into the Rx emitter of
        // the current subscription.
        CppValueCallback<DestinationStop> callback = new CppValueCallback<DestinationStop>() {
            @Override
            public void onResponse(DestinationStop viewModel) {
                emitter.onNext(viewModel);
            }

            @Override
            public void onError(Throwable error) {
                emitter.onError(error);
            }
        };
        // A zero context ends the stream with an error before any native call.
        if (cppContext == 0) {
            callback.onError(new Throwable("_cppSetDestinationContext is not set"));
            return;
        }
        // Each subscription releases and replaces the stored handle; a zero result is reported as an error.
        if (nativeHandle != 0) {
            cleanUp(nativeHandle);
            FinalizeDispatcher.dispatchFinalize(nativeHandle);
            nativeHandle = 0;
        }
        nativeHandle = fetchSetDestinationViewModel(cppContext, callback);
        if (nativeHandle == 0) {
            callback.onError(new Throwable("_cppSetDestinationProtocol is not set"));
        }
    }

    public Observable<DestinationStop> observeDestination(long cppContext) {
        // Nothing native runs until someone subscribes, and each new subscription replaces the
        // handle of the previous one.
        return Observable.create(emitter -> subscribeDestination(cppContext, emitter));
    }

    public void chooseIndex(int index) {
        if (nativeHandle != 0) {
            selectDestination(nativeHandle, index);
        }
    }

    public void notifyViewAppeared() {
        if (nativeHandle != 0) {
            viewAppeared(nativeHandle);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // cleanUp runs with whatever handle is stored, and the finalize dispatch follows only when
        // it is nonzero.
        cleanUp(nativeHandle);
        try {
            if (nativeHandle != 0) {
                FinalizeDispatcher.dispatchFinalize(nativeHandle);
                nativeHandle = 0;
            }
        } finally {
            super.finalize();
        }
    }

    public native long fetchSetDestinationViewModel(long context, CppValueCallback<DestinationStop> callback);

    protected native void selectDestination(long handle, int index);

    protected native void viewAppeared(long handle);

    private native void cleanUp(long handle);
}
