package com.belsavik.justride.sdk.jobs.account

import com.belsavik.justride.sdk.jobs.JobResult
import com.belsavik.justride.sdk.jobs.UseCase

/**
 * Use cases queued in [LoginSerialQueue] are executed one at a time.
 */
internal object LoginSerialQueue {

    fun <T> queueUseCase(useCase: UseCase<T>): JobResult<T> {
        // Locks on the shared object, so use cases from every caller run one at a time.
        return synchronized(this) {
            useCase.execute()
        }
    }
}
