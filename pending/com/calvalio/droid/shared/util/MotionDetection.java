package com.calvalio.droid.shared.util;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.data.TransitLib;

import io.reactivex.disposables.Disposable;

/**
 * Turns activity-recognition broadcasts into per-type confidence arrays for TransitLib, and emits
 * true for every detected activity.
 */
public class MotionDetection {
    /**
     * Static, so it applies to all instances; while true, results never reach TransitLib.
     */
    public static boolean suppressed;
    private PendingIntent transitionIntent;
    private final Application application;

    public MotionDetection(final Application application) {
        this.application = application;
    }

    private void requestTransitionUpdates(final Application application) {
        // This action must match the IntentFilter in startReceiving, or no broadcast is received.
        final Intent intent = new Intent("com.calvalio.CAL-TRANSITIONS_RECEIVER_ACTION");
        transitionIntent = PendingIntent.getBroadcast(application, 0, intent, 0);
        b3.a_2.a(application)
                .t(1000L, transitionIntent)
                .e(MotionDetection::onConnectionFailed);
    }

    private static void onConnectionFailed(Exception e) {
        new StringBuilder().append("Connection failed: ").append(e.toString());
    }

    private void startReceiving(final TransitionReceiver receiver, final Disposable disposable) {
        application.registerReceiver(
                receiver,
                new IntentFilter("com.calvalio.CAL-TRANSITIONS_RECEIVER_ACTION")
        );
        // The receiver is registered before updates are requested, so early broadcasts are not
        // missed.
        requestTransitionUpdates(application);
    }

    private void stopReceiving(final TransitionReceiver receiver) {
        application.unregisterReceiver(receiver);
    }

    /**
     * Each call creates its own receiver. It is registered on subscribe and unregistered when the
     * subscription ends.
     */
    public k9.p_2<Boolean> observeTransitions() {
        TransitionReceiver receiver = new TransitionReceiver();
        return receiver.activitySubject
                .z(disposable -> startReceiving(receiver, disposable))
                .v(() -> stopReceiving(receiver))
                .j0(u9.a_2.a())
                .W(m9.a_2.a());
    }

    public enum Type {
        UNKNOWN, STILL, WALKING, RUNNING, AUTOMOTIVE, CYCLING
    }

    public class TransitionReceiver extends BroadcastReceiver {
        private io.reactivex.subjects.a_2<Boolean> activitySubject = io.reactivex.subjects.a_2.x0();

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ActivityRecognitionResult.V(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.T(intent);
                // One slot per Type, indexed by ordinal; unmapped activities count as UNKNOWN.
                int[] arr = new int[Type.values().length];

                for (int i = 0; i < result.U().size(); ++i) {
                    DetectedActivity activity = result.U().get(i);
                    // Emits once per detected activity, not once per broadcast.
                    activitySubject.onNext(true);

                    Type type = Type.UNKNOWN;
                    switch (activity.U()) {
                        case DetectedActivity.STILL:
                            type = Type.STILL;
                            break;
                        case DetectedActivity.ON_FOOT:
                        case DetectedActivity.WALKING:
                            type = Type.WALKING;
                            break;
                        case DetectedActivity.ON_BICYCLE:
                            type = Type.CYCLING;
                            break;
                        case DetectedActivity.IN_VEHICLE:
                            type = Type.AUTOMOTIVE;
                            break;
                        case DetectedActivity.RUNNING:
                            type = Type.RUNNING;
                            break;
                    }

                    // ON_FOOT and WALKING share a slot, so a later entry overwrites an earlier
                    // one.
                    arr[type.ordinal()] = activity.T();
                }

                // The native call is scheduled off the receiver's thread.
                k9.a_2.g(() -> notifyMotionType(arr))
                        .n(u9.a_2.d())
                        .j();
            }
        }

        private void notifyMotionType(final int[] arr) {
            // Skipped while the app component is missing or detection is suppressed.
            if (TransitApp.getComponent() != null && !MotionDetection.suppressed) {
                final TransitLib instance = TransitLib.getInstance(application);
                instance.userDidChangeMotionType(arr);
            }
        }
    }
}
