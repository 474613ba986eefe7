/*
 * Starts coroutines on the calling thread with no dispatch, running the body until its first
 * suspension. If the body finishes synchronously, its result or exception goes straight to
 * completion. The Undispatched starters install the completion context's thread-context elements
 * for that first run and restore them afterwards; the Unchecked starters leave thread context as
 * it is. The ScopeCoroutine helpers instead hand the outcome back to the caller through
 * makeCompletingOnce, rethrowing failures, and one variant lets this coroutine's own timeout
 * through.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_RECEIVER_TYPE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

public fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>): Unit {
    // Debug probes learn of the coroutine before its body starts running.
    probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The previous thread-context value is kept for restoreThreadContext. The finally restores
        // it whether the body returns, suspends or throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // The early return skips the success path, so completion is resumed only once.
        completion.resumeWithException(e)
        return
    }
    // COROUTINE_SUSPENDED means the body will resume completion itself later. Any other value is
    // the finished result and is passed on here.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

public fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>): Unit {
    probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

/**
 * Same flow as startCoroutineUndispatched, but without installing or restoring thread-context
 * elements.
 */
public fun <T> (suspend () -> T).startCoroutineUnchecked(completion: Continuation<T>): Unit {
    probeCoroutineCreated(completion)
    val value = try {
        startCoroutineUninterceptedOrReturn(completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

public fun <R, T> (suspend R.() -> T).startCoroutineUncheckedWithReceiver(receiver: R, completion: Continuation<T>): Unit {
    probeCoroutineCreated(completion)
    val value = try {
        startCoroutineUninterceptedOrReturn(receiver, completion)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        completion.resume(value as T)
    }
}

public fun <T, R> ScopeCoroutine<T>.undispatchedResult(receiver: R, block: suspend R.() -> T): Any? {
    // The scope coroutine itself is the completion, so if the block suspends, its later result
    // completes this coroutine.
    val r = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A synchronous throw is wrapped so it passes through makeCompletingOnce like any other
        // final value.
        CompletedExceptionally(e)
    }
    if (r === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // The returned state can differ from r, for example if the job was cancelled meanwhile, or can
    // signal that children are still running.
    val state = makeCompletingOnce(r)
    return when {
        // Children are still active, so the caller suspends until they finish.
        state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            val cause = state.cause
            val frame = uCont
            // When stack-trace recovery is on and the caller's continuation is a stack frame, the
            // rethrown exception gains the caller's frames.
            throw if (RECOVER_STACK_TRACES && frame is CoroutineStackFrame) recoverFromStackFrame(cause, frame) else cause
        }
        else -> state.unboxState()
    }
}

public fun <T, R> ScopeCoroutine<T>.undispatchedResultCatchingTimeout(receiver: R, block: suspend R.() -> T): Any? {
    val r = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (r === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state = makeCompletingOnce(r)
    return when {
        state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            val cause = state.cause
            // Only a timeout raised by this very coroutine is swallowed; the block's own result is returned then
            if (cause !is TimeoutCancellationException || cause.coroutine !== this) {
                val frame = uCont
                throw if (RECOVER_STACK_TRACES && frame is CoroutineStackFrame) recoverFromStackFrame(cause, frame) else cause
            }
            // Even with the timeout let through, an exception thrown by the block itself is
            // rethrown rather than returned.
            if (r is CompletedExceptionally) {
                val frame = uCont
                throw if (RECOVER_STACK_TRACES && frame is CoroutineStackFrame) recoverFromStackFrame(r.cause, frame) else r.cause
            }
            // r is the block's own value, returned in place of the timeout.
            r
        }
        else -> state.unboxState()
    }
}
