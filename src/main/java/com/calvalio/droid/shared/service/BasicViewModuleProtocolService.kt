/*
 * Wraps a native protocol handle for one view module. createProtocolIfNeeded sets the handle once,
 * and it must run before the lifecycle and action calls. Those calls are launched on the given
 * scope and dispatcher, and each runs under a mutex only while the handle is nonzero.
 * dismissInBackground takes the same mutex on an RxJava io thread, tears the protocol down and
 * resets the handle to 0. Any action queued after that fails through its error callback, or is
 * dropped if it has none.
 */
package com.calvalio.droid.shared.service

import com.calvalio.droid.shared.core.service.ErrorCallback
import com.calvalio.droid.shared.util.FinalizeDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class BasicViewModuleProtocolService(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * 0 means no native protocol; every guard in this class compares against 0L.
     */
    open var protocolHandle: Long = 0

    /**
     * Launched actions hold this lock while their block runs, so dismissInBackground waits for a
     * running action to finish before releasing the handle.
     */
    private val protocolMutex = Mutex()

    abstract fun createProtocolWithContext(context: Long): Long

    open external fun prepareView(protocol: Long)

    abstract fun cleanUp(protocol: Long)

    open external fun viewWillDismiss(protocol: Long)

    open external fun userPerformedAction(protocol: Long, action: Long)

    open fun prepareView() {
        executeActionWithValidProtocol { prepareView(protocolHandle) }
    }

    fun createProtocolIfNeeded(applicationContext: Long) {
        // This check is not under the mutex. While a handle is set, a repeat call keeps the
        // existing one; after dismissal has reset it to 0, a new handle is created.
        if (protocolHandle == 0L) {
            protocolHandle = createProtocolWithContext(applicationContext)
        }
    }

    fun executeActionWithValidProtocol(
        callback: ErrorCallback? = null,
        f: suspend () -> Unit
    ) {
        scope.launch(dispatcher) {
            protocolMutex.withLock {
                if (protocolHandle != 0L) {
                    f.invoke()
                } else {
                    // With the default null callback, the action is silently dropped.
                    callback?.onError(Throwable("_cppProtocol was not set"))
                }
            }
        }
    }

    /**
     * Runs the block in the service's scope on its dispatcher, without waiting for a valid
     * protocol: the handle may still be 0.
     */
    fun execute(f: suspend () -> Unit) {
        scope.launch(dispatcher) { f.invoke() }
    }

    fun addObserverToValidProtocol(
        callback: ErrorCallback? = null,
        f: () -> Unit
    ) {
        // Runs at once on the caller's thread and without the mutex, unlike
        // executeActionWithValidProtocol.
        if (protocolHandle != 0L) {
            f.invoke()
        } else {
            callback?.onError(Throwable("_cppProtocol was not set"))
        }
    }

    fun viewAppeared() {
        executeActionWithValidProtocol {
            this.viewAppeared(protocolHandle)
        }
    }

    fun viewDisappeared() {
        executeActionWithValidProtocol {
            this.viewDisappeared(protocolHandle)
        }
    }

    open external fun viewAppeared(protocol: Long)

    open external fun viewDisappeared(protocol: Long)

    fun userPerformedAction(cppAction: Long) {
        executeActionWithValidProtocol { this.userPerformedAction(protocolHandle, cppAction) }
    }

    // Dismisses and releases the native protocol on a background scheduler.
    fun dismissInBackground() {
        io.reactivex.Completable.fromAction {
            // runBlocking is needed because withLock suspends while fromAction takes a plain
            // function; it blocks the io thread until running actions release the lock.
            runBlocking {
                protocolMutex.withLock {
                    if (protocolHandle != 0L) {
                        // viewWillDismiss comes before cleanUp, and the handle is zeroed last
                        // inside the lock, so queued actions then see 0 and take the error path.
                        viewWillDismiss(protocolHandle)
                        cleanUp(protocolHandle)
                        FinalizeDispatcher.dispatchFinalize(protocolHandle)
                        protocolHandle = 0L
                    }
                }
            }
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe()
    }
}
