/*
 * Callback that signals completion without a value, or an error; both methods carry @CppReference.
 */
package com.calvalio.droid.shared.core.service;

import com.calvalio.droid.shared.util.CppReference;

public interface CppEmptyCallback extends ErrorCallback {
    @CppReference
    void onResponse();

    @Override
    @CppReference
    void onError(Throwable error);
}
