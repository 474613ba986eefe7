/*
 * Runs each use case on a cached thread pool and passes its JobResult to the callback through a
 * Handler on the main looper. The callback gets onError when the result has failed and onResponse
 * otherwise. The class-based overload also moves the ServiceLocator lookup onto the worker thread.
 */
package com.belsavik.justride.sdk;

import android.os.Handler;
import android.os.Looper;

import com.belsavik.justride.sdk.jobs.JobResult;
import com.belsavik.justride.sdk.jobs.UseCase;
import com.belsavik.justride.sdk.service_locator.ServiceLocator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs use cases off the caller's thread and hands their result to the callback on the main thread.
 */
class UseCaseExecutor {

    private final ServiceLocator serviceLocator;
    /**
     * Cached pool: threads are made on demand and reused, so use cases that overlap do not wait
     * for each other.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Tied to the main looper, so callbacks run on the main thread whichever thread queued the
     * work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    UseCaseExecutor(final ServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    <T> void execute(final UseCase<T> useCase, final UseCaseCallback<T> callback) {
        executorService.execute(() -> {
            final JobResult<T> result = useCase.execute();
            mainHandler.post(() -> {
                // If a result carries both values, only onError is called.
                if (result.hasFailed()) {
                    callback.onError(result.getFailure());
                } else {
                    callback.onResponse(result.getSuccess());
                }
            });
        });
    }

    /**
     * Looks the use case up when it runs.
     */
    <T> void execute(final Class<? extends UseCase<T>> useCaseClass, final UseCaseCallback<T> callback) {
        execute((UseCase<T>) () -> serviceLocator.get(useCaseClass).execute(), callback);
    }
}
