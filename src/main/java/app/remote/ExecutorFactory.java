package app.remote;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Makes the executors the remote-call helpers run on; the int argument is a priority hint that an
 * implementation may ignore.
 */
interface ExecutorFactory {
    ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority);

    ExecutorService newThreadPool(int threads, ThreadFactory threadFactory, int priority);
}
