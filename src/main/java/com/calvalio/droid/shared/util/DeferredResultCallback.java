/*
 * Captures the arguments of a marker batch request so the same request can be rendered once the
 * icon repository finishes loading bitmaps. The constructor stores every parameter unchanged.
 * onBitmapsLoaded forwards them, the wrapped callback and the load outcome to
 * MapMarkerRenderer.renderAndDeliver.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;

import androidx.core.util.Pair;

import java.util.List;

public final class DeferredResultCallback implements IconRepository.OnBatchLoadedListener {
    public final Context context;
    public final Pair request;
    public final int offset;
    public final int limit;
    public final int timeoutMs;
    public final boolean includeInactive;
    public final IconRepository.OnBatchLoadedListener callback;

    public DeferredResultCallback(Context context,
                                  Pair req,
                                  int offset,
                                  int limit,
                                  int timeoutMs,
                                  boolean includeInactive,
                                  IconRepository.OnBatchLoadedListener callback) {
        this.context = context;
        this.request = req;
        this.offset = offset;
        this.limit = limit;
        this.timeoutMs = timeoutMs;
        this.includeInactive = includeInactive;
        this.callback = callback;
    }

    @Override
    public final void onBitmapsLoaded(boolean success, List results) {
        // The success flag and result list pass through exactly as received, including when
        // loading failed.
        MapMarkerRenderer.renderAndDeliver(this.context, this.request,
                this.offset, this.limit, this.timeoutMs, this.includeInactive,
                this.callback, success, results);
    }
}
