/*
 * Sends activity-recognition results to TransitLib while someone observes transitions.
 * observeTransitions gives each caller a new receiver. Subscribing registers the receiver and asks
 * Play Services for updates every 1000 ms through a PendingIntent. When the stream ends or is
 * disposed, the receiver is unregistered and the updates are removed. Each broadcast builds the
 * highest confidence for each Type and passes it to TransitLib on a new thread, unless suppression
 * is on or the app component is missing.
 */
package com.calvalio.droid.shared.util;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.calvalio.droid.shared.TransitApp;
import com.calvalio.droid.shared.data.TransitLib;

import io.reactivex.disposables.Disposable;

public class MotionDetection {
    /**
     * Static, so it applies to every instance; it is checked on each broadcast, not at
     * subscription.
     */
    public static boolean suppressed;
    /**
     * Kept so stopReceiving can cancel the same request that was started.
     */
    private PendingIntent transitionIntent;
    private final Application application;

    public MotionDetection(final Application application) {
        this.application = application;
    }

    private void requestTransitionUpdates(final Application application) {
        // This action must match the IntentFilter in startReceiving, or broadcasts never reach the
        // receiver.
        final Intent intent = new Intent("com.calvalio.CAL-TRANSITIONS_RECEIVER_ACTION");
        transitionIntent = PendingIntent.getBroadcast(application, 0, intent, 0);
        // A failed request is only logged, and the stream keeps running without emitting.
        com.google.android.gms.location.ActivityRecognition.getClient(application)
                .requestActivityUpdates(1000L, transitionIntent)
                .addOnFailureListener(MotionDetection::onConnectionFailed);
    }

    private static void onConnectionFailed(Exception e) {
        Log.e("MotionDetection", new StringBuilder().append("Connection failed: ").append(e.toString()).toString());
    }

    private void startReceiving(final TransitionReceiver receiver, final Disposable disposable) {
        application.registerReceiver(
                receiver,
                new IntentFilter("com.calvalio.CAL-TRANSITIONS_RECEIVER_ACTION")
        );
        requestTransitionUpdates(application);
    }

    private void stopReceiving(final TransitionReceiver receiver) {
        application.unregisterReceiver(receiver);
        if (transitionIntent != null) {
            com.google.android.gms.location.ActivityRecognition.getClient(application)
                    .removeActivityUpdates(transitionIntent);
        }
    }

    /**
     * The subject emits true for each probable activity in a broadcast; the confidence array goes
     * to TransitLib, not to subscribers.
     */
    public io.reactivex.Observable<Boolean> observeTransitions() {
        TransitionReceiver receiver = new TransitionReceiver();
        return receiver.activitySubject
                .doOnSubscribe(disposable -> startReceiving(receiver, disposable))
                .doFinally(() -> stopReceiving(receiver))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public enum Type {
        UNKNOWN, STILL, WALKING, RUNNING, AUTOMOTIVE, CYCLING
    }

    public class TransitionReceiver extends BroadcastReceiver {
        private io.reactivex.subjects.BehaviorSubject<Boolean> activitySubject = io.reactivex.subjects.BehaviorSubject.create();

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ActivityRecognitionResult.hasResult(intent)) {
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                // Indexed by Type ordinal; slots for activities that are not detected stay 0.
                int[] arr = new int[Type.values().length];

                for (int i = 0; i < result.getProbableActivities().size(); ++i) {
                    DetectedActivity activity = result.getProbableActivities().get(i);
                    activitySubject.onNext(true);

                    // Activity types not listed below, such as TILTING, are counted in the UNKNOWN
                    // slot.
                    Type type = Type.UNKNOWN;
                    switch (activity.getType()) {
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

                    // ON_FOOT and WALKING share a slot, so the highest confidence is kept.
                    arr[type.ordinal()] = Math.max(arr[type.ordinal()], activity.getConfidence());
                }

                // Moves the TransitLib call off the thread that received the broadcast.
                io.reactivex.Completable.fromAction(() -> notifyMotionType(arr))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .subscribe();
            }
        }

        private void notifyMotionType(final int[] arr) {
            // Skipped when the app component is not yet available or motion reporting is
            // suppressed.
            if (TransitApp.getComponent() != null && !MotionDetection.suppressed) {
                final TransitLib instance = TransitLib.getInstance(application);
                instance.userDidChangeMotionType(arr);
            }
        }
    }
}
