/*
 * Callback that receives one boolean result or an error; both methods carry @CppReference.
 */
package com.calvalio.droid.shared.core.service;

import com.calvalio.droid.shared.util.CppReference;

public interface CppBooleanCallback extends ErrorCallback {
    @CppReference
    void onResponse(boolean result);

    @Override
    @CppReference
    void onError(Throwable error);
}
