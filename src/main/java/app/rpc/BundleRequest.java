package app.rpc;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * One request sent as a Bundle: its id, what it asks for and its data. The answer's Bundle is
 * handed to parseBundle, which completes the request's task with the parsed result.
 */
abstract class BundleRequest<T> {
    final int requestId;
    final int what;
    final Bundle data;
    private final TaskCompletionSource<T> result = new TaskCompletionSource<>();

    BundleRequest(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    Task<T> getTask() {
        return result.getTask();
    }

    void complete(T value) {
        result.setResult(value);
    }

    abstract void parseBundle(Bundle response);

    abstract boolean shouldRetry();
}
