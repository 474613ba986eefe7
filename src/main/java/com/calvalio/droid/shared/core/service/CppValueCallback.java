/*
 * Callback that receives one typed value or an error; both methods carry @CppReference.
 */
package com.calvalio.droid.shared.core.service;

import com.calvalio.droid.shared.util.CppReference;

public interface CppValueCallback<T> extends ErrorCallback {
    @CppReference
    void onResponse(T value);

    @Override
    @CppReference
    void onError(Throwable error);
}
