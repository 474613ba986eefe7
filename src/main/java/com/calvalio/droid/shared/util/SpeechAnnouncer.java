/*
 * Speaks announcement text aloud through one shared TextToSpeech engine, pausing other audio while
 * it talks. getInstance builds the engine, whose onInit marks it ready, checks the spoken language
 * and drains queued text. speak and flushPending share pendingSpeeches under its lock: text that
 * cannot be spoken yet is queued, and any queue is spoken ahead of the next request. Each
 * announcement ends with a silent utterance whose completion releases audio focus. stopSpeaking,
 * or a permanent focus loss, clears the queue and cuts the engine off.
 */
package com.calvalio.droid.shared.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.LocalNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton that speaks text through TextToSpeech while holding transient audio focus that lets
 * other audio duck. Text that arrives before the engine is initialised or during a call is queued
 * and spoken after init, or ahead of the next announcement once the call has ended.
 */
public class SpeechAnnouncer implements TextToSpeech.OnInitListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Utterance id put on every spoken part and pause, which onDone ignores.
     */
    static private String playUtteranceId = "default_play";
    /**
     * Utterance id of the final short silence; when onDone reports it, audio focus is released.
     */
    static private String dismissFocusUtteranceId = "dismiss_focus";
    private static SpeechAnnouncer instance;
    /**
     * Formatted text waiting for the engine to be ready or for a call to end; it also serves as
     * the lock for queue and engine work.
     */
    private final List<String> pendingSpeeches = new ArrayList<>();
    /**
     * Held weakly, so a collected context makes speak return false and skips the locale dialog.
     */
    private WeakReference<Context> contextRef;
    private AudioManager audioManager;
    private TextToSpeech tts;
    /**
     * Set only after a successful onInit; while false, speak queues everything and stopSpeaking
     * does nothing.
     */
    private boolean ready = false;

    private SpeechAnnouncer(final Context context) {
        contextRef = new WeakReference<>(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        tts = new TextToSpeech(context, this);
    }

    private static void onDialogCancel(DialogInterface dialog, int which) {

    }

    /**
     * Always stores the application context, so the singleton never keeps an activity alive; the
     * first caller's context is used until shutdown clears the instance.
     */
    public static synchronized SpeechAnnouncer getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechAnnouncer(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        shutdown();
        super.finalize();
    }

    public void speakNotification(LocalNotification notification) {
        speak(notification.getSpeechString());
    }

    /**
     * Clearing the instance makes the next getInstance build a fresh engine, because this one can
     * no longer speak.
     */
    public void shutdown() {
        tts.shutdown();
        instance = null;
    }

    /**
     * The queue is always emptied, but focus is released and playback stopped only once the engine
     * is ready.
     */
    public void stopSpeaking() {
        synchronized (pendingSpeeches) {
            pendingSpeeches.clear();
            if (tts != null && ready) {
                try {
                    audioManager.abandonAudioFocus(this);
                    tts.stop();
                } catch (IllegalArgumentException e) {
                    // pass
                }
            }
        }
    }

    /**
     * Queued last, so its onDone fires only after every earlier part and pause has played, and
     * only then is focus given up.
     */
    private void playDismissSilence() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, dismissFocusUtteranceId);
        tts.playSilentUtterance(100, TextToSpeech.QUEUE_ADD, dismissFocusUtteranceId);
    }

    /**
     * Runs after init and before the next announcement. Loops over a copy because speak adds text
     * back to pendingSpeeches when it cannot play, and the loop must not modify the list it
     * iterates.
     */
    private void flushPending() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playUtteranceId);
        synchronized (pendingSpeeches) {
            // When not ready or still in a call, nothing happens and the queue is kept for a later
            // try.
            if (ready && !isInCall()) {
                List<String> duplicate = new ArrayList<>(pendingSpeeches);
                pendingSpeeches.clear();
                for (String text : duplicate) {
                    // speak itself does not flush again here, since the queue was just cleared;
                    // text whose focus request fails is dropped, not requeued.
                    boolean success = speak(text);
                    if (success) {
                        // Adds a 250 ms gap between separate queued announcements.
                        tts.playSilentUtterance(250, TextToSpeech.QUEUE_ADD, playUtteranceId);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the text was handed to the engine; empty text or a collected context
     * returns false without queueing anything.
     */
    private boolean speak(String text) {
        Context context = contextRef.get();
        if (context == null || TextUtils.isEmpty(text)) {
            return false;
        }
        synchronized (pendingSpeeches) {
            String spokenText = SmartStringFormatter.getContentDescription(text, context);
            if (ready && !isInCall()) {
                // Older queued text is spoken first, so announcements keep the order they arrived
                // in; the lock is reentrant, so flushPending can take it again.
                if (!pendingSpeeches.isEmpty()) {
                    flushPending();
                }
                if (!requestFocus()) {
                    return false;
                }
                // Each underscore marks a pause: "Next stop_Main Street" plays "Next stop", 250 ms
                // of silence, "Main Street", 250 ms, then the 100 ms dismiss silence.
                String[] parts = spokenText.split("_");
                Map<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playUtteranceId);
                Bundle params2 = new Bundle();
                params2.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playUtteranceId);
                for (String part : parts) {
                    // Empty parts from consecutive underscores speak nothing but still add their
                    // 250 ms pause, so "a__b" leaves 500 ms between a and b.
                    if (part.length() > 0) {
                        tts.speak(part, TextToSpeech.QUEUE_ADD, params2, playUtteranceId);
                    }
                    tts.playSilentUtterance(250, TextToSpeech.QUEUE_ADD, playUtteranceId);
                }
                playDismissSilence();

                return true;
            } else {
                // The formatted text is queued, so flushPending later passes it through speak and
                // the formatter once more.
                pendingSpeeches.add(spokenText);
                return false;
            }
        }
    }

    private boolean requestFocus() {
        // Transient focus that lets other players duck; only a granted request lets speak
        // continue.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == 1;
    }

    /**
     * Only a normal phone call counts; other audio modes do not hold announcements back.
     */
    private boolean isInCall() {
        return audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    private void checkLocaleSettings() {
        try {
            Locale current = Locale.getDefault();
            tts.setLanguage(current);
            int result = tts.isLanguageAvailable(current);

            // LANG_AVAILABLE and every higher result mean the engine can speak the device
            // language, so no prompt is needed.
            if (result >= TextToSpeech.LANG_AVAILABLE) {
                return;
            }

            Locale locale;
            try {
                // Works out what the engine will actually speak, preferring its default voice's
                // locale, to compare with the device locale.
                locale = tts.getDefaultVoice() != null ? tts.getDefaultVoice().getLocale() : tts.getDefaultLanguage();
            } catch (IllegalArgumentException e) {
                locale = tts.getLanguage();
            }

            if (current.equals(locale)) {
                return;
            }

            final Context context = contextRef.get();
            if (context == null) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("Transit", Context.MODE_PRIVATE);
            // The flag is written before the dialog is shown, so the prompt appears at most once,
            // even if showing it throws.
            if (sp.contains("asked_to_change_locale")) {
                return;
            }
            sp.edit().putBoolean("asked_to_change_locale", true).apply();
            try {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.DialogStyle);
                dialog.setTitle(R.string.error);
                dialog.setMessage(R.string.speech_locale_settings_android);
                dialog.setPositiveButton(R.string.settings, (dialog1, which) -> {
                    try {
                        // The button opens the system input and language settings, where the
                        // speech language can be changed.
                        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // pass
                    }
                });
                dialog.setNegativeButton(R.string.cancel, SpeechAnnouncer::onDialogCancel);
                dialog.show();
            } catch (Exception e) {
                // pass
            }
        } catch (IllegalArgumentException e) {
            // pass
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss stops speech; transient losses and ducking requests are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stopSpeaking();
        }
    }

    @Override
    public void onInit(final int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Registered before ready is set, so the dismiss silence from the first flushed
            // announcement already reaches onDone.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override // unused, needed to override abstract method
                public void onStart(final String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    if (utteranceId.equals(dismissFocusUtteranceId)) {
                        audioManager.abandonAudioFocus(SpeechAnnouncer.this);
                    }
                }

                @Override // unused, needed to override abstract method
                public void onError(String utteranceId) {
                }
            });
            checkLocaleSettings();
            // Set after the locale check, then the queue built up before init is spoken; if init
            // fails, ready stays false and text keeps piling up in the queue.
            ready = true;
            flushPending();
        }
    }
}
