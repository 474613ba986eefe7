/*
 * Routes finalisation of native handles to the single static listener last set through
 * setListener. A call is dropped when no listener is set or the handle is 0.
 */
package com.calvalio.droid.shared.util;

public class FinalizeDispatcher {
    private static FinalizeListener listener;

    public static void dispatchFinalize(long nativeHandle) {
        if (listener != null && nativeHandle != 0) {
            listener.onFinalize(nativeHandle);
        }
    }

    public static void setListener(FinalizeListener listener) {
        FinalizeDispatcher.listener = listener;
    }

    public interface FinalizeListener {
        void onFinalize(long nativePointer);
    }
}
