/*
 * Single-method callback interface that receives a Throwable through onError.
 */
package com.calvalio.droid.shared.core.service;

import com.calvalio.droid.shared.util.CppReference;

public interface ErrorCallback {
    @CppReference
    void onError(Throwable error);
}
