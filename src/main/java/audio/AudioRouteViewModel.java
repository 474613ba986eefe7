/*
 * Reports whether wired headphones or a Bluetooth A2DP device are connected, either as a one-shot
 * check or as a stream. Each subscription to observeHeadphones builds its own HeadsetReceiver,
 * whose two BehaviorSubjects start from the current AudioManager state. The receiver is registered
 * for plug and A2DP broadcasts on subscribe and unregistered on dispose. The two flags are merged
 * into one boolean, which is also stored for isConnected.
 */
package audio;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.lifecycle.AndroidViewModel;

import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;

public class AudioRouteViewModel extends AndroidViewModel {

    /**
     * Written only by combineHeadsetState; false until a stream from observeHeadphones first
     * emits, and it keeps its last value after that stream is disposed.
     */
    private boolean connected;

    public AudioRouteViewModel(Application application) {
        super(application);
    }

    /**
     * Filled lazily by getAudioManager; HeadsetReceiver calls that method and then reads this
     * field directly.
     */
    private AudioManager audioManager;

    private AudioManager getAudioManager(Context context) {
        if (audioManager == null)
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager;
    }

    /**
     * Queries the system service on every call and skips the cached field, so it needs no view
     * model instance.
     */
    public static boolean hasHeadphonesConnected(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn() || audioManager.isWiredHeadsetOn();
    }

    private HeadsetReceiver createHeadsetReceiver() {
        return new HeadsetReceiver(getApplication());
    }

    /**
     * Runs for every combineLatest emission and records the result as a side effect: wired false
     * with Bluetooth true yields true.
     */
    private Boolean combineHeadsetState(Boolean wiredPlugged, Boolean bluetoothConnected) {
        connected = wiredPlugged || bluetoothConnected;
        return connected;
    }

    private void registerHeadsetReceiver(HeadsetReceiver headsetReceiver, Disposable disposable) {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Registered on the application context, the same one unregisterHeadsetReceiver uses.
        getApplication().registerReceiver(headsetReceiver, filter);
    }

    private void unregisterHeadsetReceiver(HeadsetReceiver headsetReceiver) {
        getApplication().unregisterReceiver(headsetReceiver);
    }

    private ObservableSource observeHeadsetChanges(HeadsetReceiver headsetReceiver) {
        // Both subjects are seeded, so combineLatest emits as soon as it is subscribed;
        // distinctUntilChanged then drops repeats, such as a Bluetooth connect while wired is
        // already plugged, which keeps true.
        return Observable.combineLatest(headsetReceiver.wiredPlugged, headsetReceiver.bluetoothConnected, this::combineHeadsetState).distinctUntilChanged()
                .doOnSubscribe(disposable -> this.registerHeadsetReceiver(headsetReceiver, disposable))
                .doOnDispose(() -> this.unregisterHeadsetReceiver(headsetReceiver));
    }

    public Observable<Boolean> observeHeadphones() {
        // fromCallable delays building the receiver until subscription, so each subscriber gets
        // its own receiver and its own registration.
        return Observable.fromCallable(this::createHeadsetReceiver)
                .switchMap(this::observeHeadsetChanges);
    }

    public boolean isConnected() {
        return connected;
    }

    public class HeadsetReceiver extends BroadcastReceiver {
        private io.reactivex.subjects.BehaviorSubject<Boolean> wiredPlugged = io.reactivex.subjects.BehaviorSubject.create();
        private io.reactivex.subjects.BehaviorSubject<Boolean> bluetoothConnected = io.reactivex.subjects.BehaviorSubject.create();

        /**
         * Seeds both subjects with the current state so the merged stream has a value before any
         * broadcast arrives.
         */
        public HeadsetReceiver(Context context) {
            getAudioManager(context);

            wiredPlugged.onNext(AudioRouteViewModel.this.audioManager.isWiredHeadsetOn());
            bluetoothConnected.onNext(AudioRouteViewModel.this.audioManager.isBluetoothA2dpOn());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG is a sticky broadcast and is replayed on registration; that
            // replay is ignored because the constructor already seeded the wired state.
            if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
                wiredPlugged.onNext(intent.getIntExtra("state", 0) != 0);
            }
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra counts as disconnected; connecting and disconnecting states
                // match no case and leave the previous value.
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                switch (state) {
                    case BluetoothProfile.STATE_CONNECTED:
                        bluetoothConnected.onNext(true);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        bluetoothConnected.onNext(false);
                        break;
                }
            }
        }
    }

}
