package com.calvalio.droid.searchResults.service

import com.calvalio.droid.shared.core.service.CppValueCallback
import com.calvalio.droid.shared.model.cpp.Placemark
import com.calvalio.droid.shared.model.cpp.search.SearchResultsSection
import com.calvalio.droid.shared.service.BasicViewModuleProtocolService
import io.reactivex.ObservableEmitter
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import io.reactivex.Observable

class SearchResultsBusinessService(
  scope: CoroutineScope,
  dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BasicViewModuleProtocolService(scope, dispatcher) {
  override external fun cleanUp(protocolHandle: Long)
  /**
   * The search protocol needs flags, so it is built in ensureSearchResultsProtocol instead of
   * here.
   */
  override fun createProtocolWithContext(context: Long): Long = 0
  private external fun createSearchResultsProtocolFromContext(context: Long, flags: Int): Long

  // Creates the native protocol only once
  fun ensureSearchResultsProtocol(context: Long, flags: Int) {
    // A handle of 0 means no protocol exists yet. Later calls keep the first handle and ignore any
    // new flags.
    if (protocolHandle == 0L) protocolHandle = createSearchResultsProtocolFromContext(context, flags)
  }

  private external fun createSearchObservable(protocolHandle: Long, callback: CppValueCallback<Array<SearchResultsSection>>)
  private external fun createDidSelectRideshareDestinationObservable(protocolHandle: Long, callback: CppValueCallback<Placemark>)
  private external fun createLoadingVisibilityObservable(protocolHandle: Long, callback: CppValueCallback<Boolean>)
  private external fun createPresentActionSheetObservable(protocolHandle: Long, callback: CppValueCallback<Long?>)

  /**
   * Every caller of createSearchResultsViewModelObservable gets this same instance, fed by the
   * native callback below.
   */
  val subject: BehaviorSubject<Array<SearchResultsSection>> = BehaviorSubject.create()

  fun createSearchResultsViewModelObservable(): Observable<Array<SearchResultsSection>> {
    // The native callback is registered when this method is called, not when someone subscribes.
    // The observe methods below instead register one per subscriber.
    addObserverToValidProtocol { createSearchObservable(protocolHandle, object : CppValueCallback<Array<SearchResultsSection>> {
        override fun onResponse(response: Array<SearchResultsSection>) {
          subject.onNext(response)
        }

        override fun onError(error: Throwable) {
          subject.onError(error)
        }
      })
    }

    return subject
  }

  fun observeDidSelectRideshareDestination(): Observable<Placemark> {
    // The native callback is registered once for each subscription to the returned observable.
    return Observable.create { emitter -> subscribeDidSelectRideshareDestination(emitter) }
  }

  fun observeLoadingVisibility(): Observable<Boolean> {
    return Observable.create { emitter -> subscribeLoadingVisibility(emitter) }
  }

  fun observePresentActionSheet(): Observable<Long> {
    return Observable.create { emitter -> subscribePresentActionSheet(emitter) }
  }

  private fun subscribeDidSelectRideshareDestination(emitter: ObservableEmitter<Placemark>) {
    addObserverToValidProtocol {
      createDidSelectRideshareDestinationObservable(protocolHandle, object : CppValueCallback<Placemark> {
          override fun onResponse(response: Placemark) {
            // The native side can still call back after the subscriber is gone, so events for a
            // disposed emitter are dropped.
            if (!emitter.isDisposed) emitter.onNext(response)
          }

          override fun onError(error: Throwable) {
            if (!emitter.isDisposed) emitter.onError(error)
          }
        })
    }
  }

  private fun subscribeLoadingVisibility(emitter: ObservableEmitter<Boolean>) {
    addObserverToValidProtocol {
      createLoadingVisibilityObservable(protocolHandle, object : CppValueCallback<Boolean> {
          override fun onResponse(response: Boolean) {
            if (!emitter.isDisposed) emitter.onNext(response)
          }

          override fun onError(error: Throwable) {
            if (!emitter.isDisposed) emitter.onError(error)
          }
        })
    }
  }

  private fun subscribePresentActionSheet(emitter: ObservableEmitter<Long>) {
    addObserverToValidProtocol {
      createPresentActionSheetObservable(protocolHandle, object : CppValueCallback<Long?> {
          override fun onResponse(context: Long?) {
            // A null context is skipped because the emitter carries non-null Long values.
            if (!emitter.isDisposed) context?.let { emitter.onNext(it) }
          }

          override fun onError(error: Throwable) {
            if (!emitter.isDisposed) emitter.onError(error)
          }
        })
    }
  }
}
