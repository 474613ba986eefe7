package app.remote;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class FixedExecutorFactory implements ExecutorFactory {
    @Override
    public final ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int unused) {
        return newThreadPool(1, threadFactory, unused);
    }

    /**
     * Core and max are both threads with an unbounded queue, so it never exceeds that many. Idle
     * threads, core included, exit after 60 seconds. The last argument is ignored.
     */
    @Override
    public final ExecutorService newThreadPool(int threads, ThreadFactory threadFactory, int unused) {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }
}
