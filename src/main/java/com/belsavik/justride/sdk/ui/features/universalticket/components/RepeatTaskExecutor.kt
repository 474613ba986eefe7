/*
 * Runs a Runnable on the main thread at once and then every delayMillis for as long as it is
 * running. It does this by sending a message to a main-looper Handler, and that Handler resends
 * the message after each run. startRunning starts the loop and stopRunning ends it.
 */
package com.belsavik.justride.sdk.ui.features.universalticket.components

import android.os.Handler
import android.os.Looper

class RepeatTaskExecutor(private val runnable: Runnable, private val delayMillis: Long) {

    private var running = false

    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper(), Handler.Callback { message ->
            if (message.what == MESSAGE_ID) {
                if (running) {
                    runnable.run()
                    handler.sendEmptyMessageDelayed(MESSAGE_ID, delayMillis)
                }
                true
            } else {
                // Other message ids return false, so the Handler goes on to its own default
                // handling.
                false
            }
        })
    }

    fun startRunning() {
        // The guard stops a second call from starting a second message chain, which would double
        // the rate.
        if (!running) {
            running = true
            handler.sendEmptyMessage(MESSAGE_ID)
        }
    }

    fun stopRunning() {
        running = false
        handler.removeMessages(MESSAGE_ID)
    }

    companion object {

        private const val MESSAGE_ID = 0
    }
}
