/*
 * Turns native document-loaded notifications into an RxJava Observable. Each subscription
 * registers a new native observer for the key: each response emits true and an error ends the
 * stream. Disposing calls cleanUp with the same key.
 */
package com.calvalio.droid.shared.service

import com.calvalio.droid.shared.core.service.CppEmptyCallback
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class UserAccountBusinessService {
    private external fun cleanUp(cppContainer: Long)

    private external fun addDocumentLoadedObserver(observer: CppEmptyCallback, cppContainer: Long)

    fun observeDocumentLoaded(key: Int) = Observable.create { emitter: ObservableEmitter<Boolean> ->
        this.addDocumentLoadedObserver(object : CppEmptyCallback {
            override fun onResponse() {
                emitter.onNext(true)
            }

            override fun onError(error: Throwable) {
                emitter.onError(error)
            }
        }, key.toLong())
    }.doOnDispose {
        cleanUp(key.toLong())
    }
}
