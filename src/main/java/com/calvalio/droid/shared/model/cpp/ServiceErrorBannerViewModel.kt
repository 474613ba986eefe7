/*
 * Carries an error banner's image, texts and colours; timestamp -1 becomes null, and any other
 * value goes to FinalizeDispatcher on finalize.
 */
package com.calvalio.droid.shared.model.cpp

import com.calvalio.droid.shared.util.FinalizeDispatcher

class ServiceErrorBannerViewModel(
    val image: ImageViewModel,
    val title: String,
    val subtitle: String,
    val textColor: Colors,
    val backgroundColor: Colors,
    timestamp: Long
) {
    var timestamp: Long? = if (timestamp != -1L) timestamp else null
        private set

    protected fun finalize() {
        timestamp?.let { FinalizeDispatcher.dispatchFinalize(it) }
        timestamp = null
    }
}
