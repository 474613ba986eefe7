/*
 * Callback that receives two typed values in one response, or an error; both methods carry
 * @CppReference.
 */
package com.calvalio.droid.shared.core.service;

import com.calvalio.droid.shared.util.CppReference;

public interface CppTwoValueCallback<T, U> extends ErrorCallback {
    @CppReference
    void onResponse(T first, U second);

    @Override
    @CppReference
    void onError(Throwable error);
}
